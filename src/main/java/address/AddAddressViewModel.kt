/*
 * Saves a shipping address on the server and publishes each step as a Resource through
 * addressLiveData: loading when the call starts, then success with the response or error with the
 * throwable. Adding and updating share the request body and the save path; only the call differs.
 */
package address

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The address form's data: adds a shipping address, or updates one by its id.
 */
class AddAddressViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val address = MutableLiveData<Resource<AddressResponse>>()

    val addressLiveData: LiveData<Resource<AddressResponse>> get() = address

    fun addAddress(request: AddShipmentAddressModel) {
        save(dataManager.addAddress(dataManager.accessToken, body(request)))
    }

    fun updateAddress(request: AddShipmentAddressModel, id: Int?) {
        // A null id is still sent, as -1, rather than skipping the call.
        save(dataManager.updateAddress(dataManager.accessToken, id ?: -1, body(request)))
    }

    /**
     * The request model becomes a JsonObject through Gson's default field mapping.
     */
    private fun body(request: AddShipmentAddressModel): JsonObject = Gson().toJsonTree(request).asJsonObject

    private fun save(call: Observable<AddressResponse>) {
        address.value = Resource.loading()
        disposables.add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ address.value = Resource.success(it) }, { address.value = Resource.error(it) }))
    }

    /**
     * Disposing here stops a pending call from writing to the LiveData after the view model is
     * gone.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
