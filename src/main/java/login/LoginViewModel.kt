package login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.utils.AppConstants
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The login sheet's data: the organisation's login settings, saved by the splash or fetched here.
 */
class LoginViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /** Whether the settings are being fetched. */
    val loadingState = LoadingState()

    fun getSavedOrgSettings(): OrgSettingsResponse? = dataManager.orgSettings

    /** Fetches the settings and saves them; the answer comes as LOADING, then SUCCESS or ERROR. */
    fun fetchOrgSettings(deviceId: String, timezone: String): LiveData<Resource<OrgSettingsResponse>> {
        val result = MutableLiveData<Resource<OrgSettingsResponse>>(Resource.loading())
        disposables.add(dataManager.getOrgSettings(AppConstants.getOrgId().toInt(), AppConstants.getOrgCode(), deviceId, timezone)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                dataManager.setOrgSettings(it)
                result.value = Resource.success(it)
            }, { result.value = Resource.error(it) }))
        return result
    }

    override fun onCleared() {
        disposables.dispose()
    }

    class LoadingState : MutableLiveData<Boolean>(false) {
        fun setLoading(loading: Boolean) {
            value = loading
        }
    }
}
