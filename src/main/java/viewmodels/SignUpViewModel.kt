/*
 * Runs the sign-up for the registration form and reports the next step through one LiveData.
 * signUp returns OPEN_OTP at once when there is no OTP token. Otherwise it builds a JSON request
 * with a nested contact object and sends it through the data manager on the io scheduler. The
 * answer is parsed by UserLoginDetails.parseUserDetailsV2 and saved through the injected
 * BasePresenter store before OPEN_HOME is posted. The role checks read the data manager's userType
 * at the moment they are called. The pending request is disposed in onCleared.
 */
package viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.signup.SignUpAction
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.OnboardingUtils
import com.google.gson.JsonObject
import com.truecaller.android.sdk.TrueProfile
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import mvp.MvpView
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The registration form's data: signs a new user up with a verified contact, then stores the
 * login as an OTP login does.
 */
class SignUpViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val store: BasePresenter<MvpView>
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * The screen watches this value. It is OPEN_OTP, then loading, then OPEN_HOME or an error.
     */
    private val signUpState = MutableLiveData<Resource<SignUpAction>>()

    fun getSignUpState(): LiveData<Resource<SignUpAction>> = signUpState

    /**
     * Hands out the same DataManager that this ViewModel reads its tokens and user type from.
     */
    fun getDataManager(): DataManager = dataManager

    fun isValidEmail(email: String): Boolean = extensions.isValidEmail(email)

    /**
     * Compares the stored userType with the STUDENT role's value. It gives false when no login is
     * stored or when the role is different.
     */
    fun isStudentLoggedIn(): Boolean = dataManager.userType == OnboardingUtils.UserRole.STUDENT.value

    /** A parent goes through the landing, which picks the child whose home opens. */
    fun shouldOpenLoginLanding(): Boolean = dataManager.userType == OnboardingUtils.UserRole.PARENT.value

    /**
     * Only writes a logcat line under the tag "AppEvent", with the event id, the stored user id
     * and the other values as text.
     */
    fun logAppEvent(eventId: Int, entityId: Any?, entityType: Any?, value: Any?, extra: Any?) {
        Log.i("AppEvent", "$eventId user ${dataManager.userId} $entityId $entityType $value $extra")
    }

    /**
     * Without an OTP token the contact is not verified yet: OPEN_OTP. Otherwise the server creates
     * the user; the login it answers with is stored, then OPEN_HOME.
     */
    fun signUp(
        role: Int?, name: String, code: String, mobile: String, email: String, otpToken: String?, sessionId: Long,
        trueProfile: TrueProfile?, whatsappId: String?, fingerprint: String
    ) {
        // A null or empty token gives OPEN_OTP. No request is made and no loading state is set.
        if (otpToken.isNullOrEmpty()) {
            signUpState.value = Resource.success(SignUpAction.OPEN_OTP)
            return
        }
        val contact = JsonObject().apply {
            addProperty("countryExt", code)
            addProperty("mobile", mobile.ifEmpty { null })
            addProperty("email", email.ifEmpty { null })
        }
        // A null role is written as JSON null in "type". The org id comes from AppConstants and is
        // converted with toInt.
        val params = JsonObject().apply {
            addProperty("type", role)
            addProperty("name", name)
            add("contact", contact)
            addProperty("otp", otpToken)
            addProperty("sessionId", sessionId)
            addProperty("orgId", AppConstants.getOrgId().toInt())
            addProperty("whatsappId", whatsappId)
            addProperty("fingerprintId", fingerprint)
            // Only the presence of a TrueProfile is sent, as "truecaller" or "default". None of
            // the profile's fields are sent.
            addProperty("signupSource", if (trueProfile != null) "truecaller" else "default")
        }
        // Loading is set only after the OTP check passes and the request is built.
        signUpState.value = Resource.loading()
        disposables.add(dataManager.signUp(params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ answer ->
                val details = UserLoginDetails.parseUserDetailsV2(answer)
                // If the answer cannot be parsed, the state becomes an error and nothing is saved.
                if (details == null) {
                    signUpState.value = Resource.error(IllegalStateException("Unreadable login"))
                } else {
                    // The login is saved before OPEN_HOME is posted, so whatever reacts to
                    // OPEN_HOME finds it already stored.
                    saveLogin(details)
                    signUpState.value = Resource.success(SignUpAction.OPEN_HOME)
                }
            }, { signUpState.value = Resource.error(it) }))
    }

    /**
     * The user details and tokens are saved for every role. After that, only the matching subclass
     * adds its role's details; any other class of details stops after the first two saves.
     */
    private fun saveLogin(details: UserLoginDetails) {
        store.saveUserDetails(details)
        store.saveLoginTokens(details)
        when (details) {
            is TutorLoginDetails -> store.saveTutorDetails(details)
            is StudentLoginDetails -> store.saveStudentDetails(details)
            is ParentLoginDetails -> store.saveParentDetails(details)
        }
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
