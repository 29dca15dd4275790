/*
 * Loads the splash screen's data and reports each load through its own LiveData. Every fetch hands
 * an RxJava Observable from the data manager to the private load helper. load first sets the
 * target to loading, runs the request on the io scheduler and delivers on the ui scheduler, then
 * sets success with the value or error with the throwable. All subscriptions go into one
 * CompositeDisposable, which onCleared disposes, so no callback writes after the ViewModel is
 * gone. The fetches do not depend on each other, so the caller picks their order.
 */
package viewmodel

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ValmeraApplication
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

/**
 * The splash's loads: the organisation's settings for everyone, then for a logged-in user the
 * user's details, the organisation's details, the bottom tabs and the home tab's cards.
 */
class SplashViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * Holds every subscription that load makes, so that onCleared can cancel all of them in one
     * call.
     */
    private val disposables = CompositeDisposable()
    /**
     * load moves each of these LiveData values from loading to either success or error, and each
     * one belongs to exactly one request.
     */
    private val orgSettings = MutableLiveData<Resource<OrgSettingsResponse.OrgSettings>>()
    private val userLoginDetails = MutableLiveData<Resource<JsonObject>>()
    private val orgDetails = MutableLiveData<Resource<OrgDetailsResponse>>()
    private val bottomTabs = MutableLiveData<Resource<BottomTabsResponse>>()
    private val cards = MutableLiveData<Resource<JsonObject>>()

    /**
     * The getters return the read-only LiveData type, so observers can watch a load but cannot set
     * its state.
     */
    fun getOrgSettingsLiveData(): LiveData<Resource<OrgSettingsResponse.OrgSettings>> = orgSettings
    fun getUserLoginDetailsLiveData(): LiveData<Resource<JsonObject>> = userLoginDetails
    fun getOrgDetailsLiveData(): LiveData<Resource<OrgDetailsResponse>> = orgDetails
    fun getBottomTabsLiveData(): LiveData<Resource<BottomTabsResponse>> = bottomTabs
    fun getCardsLiveData(): LiveData<Resource<JsonObject>> = cards

    fun isLoggedIn(): Boolean = dataManager.isLoggedIn

    fun fetchOrgSettings(context: Context, orgId: Int, orgCode: String) {
        // The device id and the default time zone id (for example "Asia/Kolkata") are sent along
        // with the organisation's id and code.
        load(orgSettings, dataManager.getOrgSettings(orgId, orgCode, ValmeraApplication.getDeviceId(), TimeZone.getDefault().id)
            .map { response ->
                dataManager.setOrgSettings(response)
                // The whole response is saved before the null check, so an answer with no data is
                // still stored. The exception thrown inside map reaches load's error callback and
                // becomes Resource.error.
                response.data ?: throw IllegalStateException("No settings for organisation $orgId")
            })
    }

    /**
     * Each of these fetches reads the stored access token at the moment it is called, not when the
     * ViewModel is created.
     */
    fun fetchUserLoginDetails() = load(userLoginDetails, dataManager.getUserDetails(dataManager.accessToken))

    fun fetchOrgDetails() = load(orgDetails, dataManager.getOrgDetails(dataManager.accessToken))

    fun fetchBottomTabs() = load(bottomTabs, dataManager.getBottomTabs(dataManager.accessToken))

    fun fetchCards(query: String) = load(cards, dataManager.fetchCards(dataManager.accessToken, query))

    /** The SIM's or network's country, else the device locale's. */
    fun getDeviceCountry(context: Context): String? {
        // The safe cast gives null when there is no TelephonyManager, and then both telephony
        // lookups fall through to the locale.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty ISO codes are skipped as well as null ones. With SIM "" and network "in", the
        // result is "IN". With both empty and an en_US locale, the result is "US".
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        // Locale.ROOT keeps the uppercasing the same whatever the device's language is.
        return country?.uppercase(Locale.ROOT)
    }

    private fun <T : Any> load(target: MutableLiveData<Resource<T>>, source: Observable<T>) {
        // LiveData.setValue must run on the main thread, so every fetch has to be called from the
        // main thread.
        target.value = Resource.loading()
        // The request runs on io and the callbacks run on ui, which is what lets them call
        // setValue directly.
        disposables.add(source.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(it) }, { target.value = Resource.error(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
