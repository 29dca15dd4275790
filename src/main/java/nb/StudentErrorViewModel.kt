/*
 * Sends a batch's corrected bulk-upload contacts back to the server and publishes the request's
 * state as a Resource in LiveData. The state goes to loading when the request is sent, then to
 * success with the response or to error with the throwable. setBatchCode comes first, since
 * updateContacts reads the stored code; without it the request carries a null code.
 */
package nb

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import mvp.MvpView
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The bulk-upload error list: sends the corrected contacts of a batch's upload again.
 */
class StudentErrorViewModel @Inject constructor(
    val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val store: BasePresenter<MvpView>
) : ViewModel() {

    /**
     * Holds every request in flight so onCleared can dispose of them together.
     */
    private val disposables = CompositeDisposable()
    private var batchCode: String? = null
    private val updateContactsLiveData = MutableLiveData<Resource<*>>()

    val updateContactsState: LiveData<Resource<*>>
        get() = updateContactsLiveData

    val organizationDetails: OrganizationDetails?
        get() = dataManager.organization()

    val currentUser: UserBaseModel
        get() = store.currentUser

    fun setBatchCode(batchCode: String?) {
        this.batchCode = batchCode
    }

    fun updateContacts(contacts: ArrayList<ContactErrorModel>) {
        val params = JsonObject()
        // Gson turns the list into a JSON array under the key contacts.
        params.add("contacts", Gson().toJsonTree(contacts))
        // Set before subscribing, so observers see loading first. observeOn ui keeps the later
        // setValue calls on the main thread, which setValue requires.
        updateContactsLiveData.value = Resource.loading<Any>()
        disposables.add(
            dataManager.updateBulkContacts(dataManager.accessToken, batchCode, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ updateContactsLiveData.value = Resource.success(it) },
                    { updateContactsLiveData.value = Resource.error<Any>(it) })
        )
    }

    /**
     * Disposing stops pending requests from writing to LiveData after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
