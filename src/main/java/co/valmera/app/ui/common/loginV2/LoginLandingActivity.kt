/*
 * On creation it shows the organisation and the device country, then either sends a logged-in user
 * to the home of the stored role or opens the login sheet. The organisation name comes from the
 * JSON extra, then the stored organisation, then the app name. start packs the splash's login
 * settings and response strings into extras. This screen reads only the organisation, country and
 * tabs extras; the rest reach the home screen because openHome copies every extra.
 */
package co.valmera.app.ui.common.loginV2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.OnboardingUtils
import com.google.gson.Gson
import helpers.LocaleSetter
import data.DataManager
import javax.inject.Inject

/**
 * The landing after the splash: a logged-out user is offered the login, a logged-in user is sent
 * on to the home screen of the user's role with the payloads the splash collected.
 */
class LoginLandingActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first, because dataManager is lateinit and is read a few lines down.
        getActivityComponent().inject(this)
        setContentView(R.layout.activity_login_landing)

        // An empty or missing extra, or JSON that lacks any step of the path, falls through to the
        // stored organisation.
        val orgName = intent.getStringExtra(PARAM_ORG_DETAILS)?.takeIf { it.isNotEmpty() }?.let {
            Gson().fromJson(it, OrgDetailsResponse::class.java)?.orgDetailsData?.organizationDetails?.orgName
        } ?: dataManager.organization()?.orgName ?: getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_org_name).text = orgName
        findViewById<TextView>(R.id.tv_country).text =
            getString(R.string.landing_country, intent.getStringExtra(PARAM_DEVICE_COUNTRY) ?: LocaleSetter(this).getCountry().orEmpty())
        findViewById<Button>(R.id.btn_login).setOnClickListener { openLogin() }

        // The login sheet opens by itself only when savedInstanceState is null, so recreating this
        // screen does not open a second sheet; the button opens it on demand.
        if (dataManager.isLoggedIn) openHome()
        else if (savedInstanceState == null) openLogin()
    }

    /** The login sheet, on its page for the mobile number or email. */
    private fun openLogin() {
        val deeplink = DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_1"
        }
        startActivity(Intent(this, LoginBottomSheetActivity::class.java)
            .putExtra(LoginBottomSheetActivity.DEEPLINK_MODEL, deeplink))
    }

    /** Opens the home screen of the stored user's role. */
    private fun openHome() {
        // A userType that matches no role returns without finishing, which leaves the user on this
        // landing screen.
        val home: Class<*> = when (dataManager.userType) {
            OnboardingUtils.UserRole.TUTOR.value -> HomeActivity::class.java
            OnboardingUtils.UserRole.STUDENT.value -> StudentHomeActivity::class.java
            OnboardingUtils.UserRole.PARENT.value -> ParentHomeActivity::class.java
            else -> return
        }
        // putExtras copies every extra this screen received, including PARAM_TABS itself.
        val homeIntent = Intent(this, home).putExtras(intent)
        // The student home reads the tabs the splash loaded under its own name.
        intent.getStringExtra(PARAM_TABS)?.takeIf { it.isNotEmpty() }?.let { homeIntent.putExtra(PARAM_HOME_TABS, it) }
        startActivity(homeIntent)
        // Finishing keeps back from returning to the landing screen.
        finish()
    }

    companion object {
        const val PARAM_LOGIN_TYPE = "param_login_type"
        const val PARAM_ALTERNATE_OPTION = "param_to_show_alternate_option"
        const val PARAM_RETRY_VIA_CALL = "param_is_retry_via_call_enabled"
        const val PARAM_MOBILE_VERIFICATION = "param_is_mobile_verification_required"
        const val PARAM_PARENT_LOGIN = "param_is_parent_login_available"
        const val PARAM_DEVICE_COUNTRY = "param_device_country"
        const val PARAM_MANUAL_OTP = "param_is_manual_otp"
        const val PARAM_GUEST_LOGIN = "param_guest_login_enabled"
        const val PARAM_SINGLE_IMAGE = "param_is_single_image_enabled"
        const val PARAM_USER_DETAILS = "PARAM_IS_USER_DETAILS_RESPONSE"
        const val PARAM_ORG_DETAILS = "PARAM_IS_ORG_DETAILS_RESPONSE"
        const val PARAM_TABS = "PARAM_BOTTOM_TABS_RESPONSE"
        const val PARAM_HOME_TABS = "PARAM_IS_HOME_TABS_RESPONSE"

        /**
         * createIntent carries no extras. A screen started from it shows the stored organisation
         * or the app name, and the country from LocaleSetter.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, LoginLandingActivity::class.java)

        @JvmStatic
        fun start(
            context: Context,
            loginType: Int,
            toShowAlternateOption: Int,
            isRetryViaCallEnabled: Int,
            isMobileVerificationRequired: Int,
            isParentLoginAvailable: Int,
            deviceCountry: String?,
            yes: Int,
            no: Int,
            guestwithLogin: Int,
            loginResponse: String?,
            data: String?,
            tabs: String?
        ) {
            // Parameters map to keys by position, not by name: yes goes under PARAM_MANUAL_OTP, no
            // under PARAM_GUEST_LOGIN and guestwithLogin under PARAM_SINGLE_IMAGE. Null strings
            // are stored as null extras, which the reads in onCreate treat like missing ones.
            context.startActivity(createIntent(context)
                .putExtra(PARAM_LOGIN_TYPE, loginType)
                .putExtra(PARAM_ALTERNATE_OPTION, toShowAlternateOption)
                .putExtra(PARAM_RETRY_VIA_CALL, isRetryViaCallEnabled)
                .putExtra(PARAM_MOBILE_VERIFICATION, isMobileVerificationRequired)
                .putExtra(PARAM_PARENT_LOGIN, isParentLoginAvailable)
                .putExtra(PARAM_DEVICE_COUNTRY, deviceCountry)
                .putExtra(PARAM_MANUAL_OTP, yes)
                .putExtra(PARAM_GUEST_LOGIN, no)
                .putExtra(PARAM_SINGLE_IMAGE, guestwithLogin)
                .putExtra(PARAM_USER_DETAILS, loginResponse)
                .putExtra(PARAM_ORG_DETAILS, data)
                .putExtra(PARAM_TABS, tabs))
        }
    }
}
