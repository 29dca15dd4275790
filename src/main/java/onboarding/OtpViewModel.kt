package onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The OTP page's requests for a code: the first one and the resends. The server sends the code
 * to the mobile number or email and answers with the session the code belongs to.
 */
class OtpViewModel @Inject constructor(
    private val manager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val response = MutableLiveData<Resource<GenerateOtpResponse?>>()
    private var appSignature: String? = null
    private var viaCall = false

    val otpResponse: LiveData<Resource<GenerateOtpResponse?>> get() = response

    fun getDataManager(): DataManager = manager

    /** True when the last code was asked for by a call instead of a message. */
    fun isAlternateLogin(): Boolean = viaCall

    /** The app's hash, sent along so that the SMS can be read by the SMS retriever. */
    fun setAppSignature(signature: String?) {
        appSignature = signature
    }

    /** otpMode: 0 sends the code by SMS, 1 by email. */
    fun generateOtp(credential: String, orgId: Int, otpMode: Int, viaCall: Boolean, eventType: String, countryIso: String) {
        request(manager.generateOtp(params(credential, orgId, otpMode, viaCall, eventType, countryIso)), viaCall)
    }

    fun regenerateOtp(credential: String, orgId: Int, otpMode: Int, viaCall: Boolean, eventType: String?,
                      retryCount: Int, countryIso: String) {
        val params = params(credential, orgId, otpMode, viaCall, eventType, countryIso)
        params.addProperty("retryCount", retryCount)
        request(manager.resendOtp(params), viaCall)
    }

    private fun params(credential: String, orgId: Int, otpMode: Int, viaCall: Boolean, eventType: String?,
                       countryIso: String) = JsonObject().apply {
        addProperty("contact", credential)
        addProperty("orgId", orgId)
        addProperty("mode", otpMode)
        addProperty("viaCall", viaCall)
        addProperty("eventType", eventType)
        addProperty("countryCode", countryIso)
        addProperty("appSignature", appSignature)
    }

    private fun request(call: Observable<GenerateOtpResponse>, viaCall: Boolean) {
        this.viaCall = viaCall
        response.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response.value = Resource.success(it) }, { response.value = Resource.error(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
