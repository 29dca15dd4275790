package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.utils.AppConstants
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The view model of the live session and of the store's web view: the address a page opens with,
 * whether back may close the screen, and a fresh session token for a page that asks.
 */
class LiveSessionViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val refreshedToken = MutableLiveData<Resource<String>>()

    /** Back closes the screen once the page has no history left. */
    var closeAllowed = true

    fun isCloseAllowed() = closeAllowed

    /** The address with the user's hash in place of "{hash}". */
    fun resolveUrl(url: String?): String? = url?.replace("{hash}", dataManager.hash.orEmpty())

    fun getRefreshedTokenLiveData(): LiveData<Resource<String>> = refreshedToken

    /** Trades the refresh token for a new session token, stored as a login stores it. */
    fun refreshToken() {
        val params = JsonObject().apply {
            addProperty("refreshToken", dataManager.refreshToken)
            addProperty("orgId", AppConstants.getOrgId().toInt())
        }
        disposables.add(dataManager.refreshAuthToken(params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                dataManager.authToken = it.authToken.token
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                refreshedToken.value = Resource.success(it.authToken.token)
            }, { refreshedToken.value = Resource.error(it) }))
    }

    override fun onCleared() = disposables.dispose()
}
