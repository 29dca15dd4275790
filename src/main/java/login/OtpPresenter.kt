package login

import android.content.Intent
import android.content.res.Resources
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import auth.AuthPayload
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.OtpFragment
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.utils.OnboardingUtils
import com.truecaller.android.sdk.TrueProfile
import extensions.highlight
import mvp.MvpView
import signupotp.SignUpOtpMvpPresenter
import signupotp.SignUpOtpMvpView

/**
 * Verifies the code typed on the login sheet's OTP page: the login goes through the OTP login
 * presenter (null = the app's own), which stores the user's login; then the app starts again
 * logged in. A wrong code keeps the user on the OTP page.
 */
class OtpPresenter(
    private val activity: LoginBottomSheetActivity,
    private val viewModel: LoginViewModel,
    presenter: SignUpOtpMvpPresenter<SignUpOtpMvpView>?
) : OtpFragment.OtpSubmitListener, SignUpOtpMvpView, MvpView by activity {

    private val presenter: SignUpOtpMvpPresenter<SignUpOtpMvpView> =
        presenter ?: activity.activityComponent.signUpOtpPresenter()

    init {
        this.presenter.onAttach(this)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) this.presenter.onDetach()
        })
    }

    /** otpMode 1: the credential is an email, else a mobile number. */
    override fun onOTPSubmit(
        credential: String,
        otp: String,
        otpMode: Int,
        sessionId: Long,
        backToLoginSelection: Boolean,
        trueProfile: TrueProfile?,
        authPayload: AuthPayload?
    ) {
        val isEmail = otpMode == 1
        presenter.loginWithOtp(
            0,
            OnboardingUtils.TriState.INVALID.value,
            null,
            viewModel.getSavedOrgSettings()?.data?.countryISO,
            if (isEmail) null else credential,
            if (isEmail) credential else null,
            otp,
            null,
            sessionId,
            ValmeraApplication.getDeviceId()
        )
    }

    override fun showMessage(message: String?) {
        activity.showMessage(message)
    }

    override fun showMessage(resId: Int) {
        activity.showToast(resId)
    }

    override fun getResources(): Resources = activity.resources

    /** Clears the code, says it was wrong and counts down to the resend option again. */
    override fun showInvalidOtp() {
        val page = activity.supportFragmentManager.fragments.filterIsInstance<OtpFragment>().firstOrNull() ?: return
        if (!page.isAdded || page.view == null) return
        page.otpBinding.etOtp.setText("")
        page.otpBinding.tvErrorInfo.visibility = View.VISIBLE
        page.otpBinding.tvErrorInfo.setText(R.string.wrong_otp)
        page.otpBinding.tvErrorInfo.highlight()
        page.setCountdownLimit(true)
        page.startCountdown(false)
    }

    /**
     * The app starts again as for a logged-in user: the splash loads the user's details, the
     * organisation's, the tabs and the cards, and the landing sends the user to the role's home.
     */
    override fun navigateToHome() {
        activity.startActivity(Intent(activity, KSplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
