/*
 * Runs a three-page login flow in a ViewPager on a bottom-sheet screen: a welcome page at index 0,
 * a credentials page at 1 and an OTP page at 2. onCreate sets up the view model and then loads org
 * settings, either from the view model's saved copy or by observing a fetch. Only once settings
 * are available does setupViewPager build the pages and jump to the level named by the launching
 * deeplink. Most fragment callbacks route through navigateToLevel, which switches the page and,
 * for some levels, passes data to that page 200 ms later. The Next button and system back are
 * handed to the current page when it implements LoginPage.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import auth.AuthPayload
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.utils.OnboardingUtils
import com.truecaller.android.sdk.TrueProfile
import login.CredentialsFragment
import login.LoginPage
import login.LoginViewModel
import login.OtpPresenter
import login.WelcomeFragment
import extensions.ValueUtils
import adapter.LoginPagerAdapter
import databinding.ActivityLoginBottomSheetBinding
import java.util.TimeZone

/**
 * Implements the listener interfaces of its pages, so the fragments call back into this activity
 * instead of moving the pager themselves.
 */
class LoginBottomSheetActivity : BaseActivity(), WelcomeFragment.SignInListener, CredentialsFragment.CredentialsListener, OtpFragment.OtpActionListener, OtpFragment.OtpSubmitListener {

    companion object {
        /**
         * Key of the intent extra holding a parcelable DeeplinkModel; it is read once in onCreate.
         */
        const val DEEPLINK_MODEL = "DEEPLINK_MODEL"

        //Communication to CredentialFragment
        const val param_prefilled_cred = "param_prefilled_cred"
        /**
         * Int read from navigation bundles; when absent, prefillCredentials falls back to 100 and
         * continuePrefilled to 101, and onActivityResult sets 101 explicitly.
         */
        const val param_navigation_flow = "param_navigation_flow"
    }

    /**
     * Delegates to onPrefilledCredentials, so a null email still opens the credentials page, just
     * without a prefill.
     */
    override fun onEmailEntered(email: String?) {
        onPrefilledCredentials(email)
    }

    private lateinit var binding: ActivityLoginBottomSheetBinding
    private lateinit var viewModel: LoginViewModel
    /**
     * Stays null until loadOrgSettings completes, and also after an ERROR resource that carries no
     * data; setupViewPager then builds the credentials page from defaults.
     */
    private var orgSettings: OrgSettingsResponse? = null // To check org settings
    /**
     * Assigned only by showVerificationOtp, which stores the deeplink's entry point here and not a
     * phone number or email.
     */
    var credentials: String? = null // Entry point received with a verification-only deeplink
        private set

    /**
     * Lazy so that OtpPresenter is built on first use, after onCreate has assigned viewModel;
     * building it earlier would hit an uninitialised lateinit.
     */
    private val otpListener: OtpFragment.OtpSubmitListener by lazy {
        OtpPresenter(this, viewModel, null)
    }

    override fun onOTPSubmit(
        contactNo: String,
        otp: String,
        byOtpResendType: Int,
        resendattempt: Long,
        isEmail: Boolean,
        trueProfile: TrueProfile?,
        listener: AuthPayload?
    ) {
        // The presenter receives only contact, OTP, resend type, resend attempt and email flag;
        // trueProfile and listener are not passed on.
        otpListener.onOTPSubmit(contactNo,otp,byOtpResendType,resendattempt,isEmail)
    }

    override fun onVerificationRequested(credentials: String) {
        val bundle = Bundle()
        // Level_2 reads the "received" key and hands it to the OTP page as receivedCredentials.
        bundle.putString("received", credentials)
        navigateToLevel("level_2", bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Initialization
        binding = ActivityLoginBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection runs before the view model is created on the next line, which uses
        // viewModelFactory.
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(LoginViewModel::class.java)

        //Keeping screen orientation to portrait on every API level except 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        //Bottom sheet OnClicks
        binding.btnNext.setOnClickListener {
            onNextClick(it)
        }

        binding.btnBack.setOnClickListener {
            onBackClick(it)
        }

        //Getting deeplink information from the launching intent
        val deepLinkModel = intent?.extras?.getParcelable<DeeplinkModel>(DEEPLINK_MODEL)

        //Fetching org settings
        loadOrgSettings(deepLinkModel)
    }

    private fun onNextClick(view: View) {
        val currentPage = getCurrentPage()
        // When the current page is not a LoginPage, or the pager is not built yet, Next does
        // nothing.
        currentPage?.handleNext()
    }

    private fun onBackClick(view: View) {
        closeScreen()
    }

    private fun prefillCredentials(bundle: Bundle, credentials: String?) {
        // These helpers run from delayed Handler posts, so the check skips them if the activity
        // started finishing during the 200 ms delay.
        if (isFinishing) return
        // Hand the prefilled credentials to the CredentialsFragment in ViewPager
        (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(1)?.let { fragment ->
            if (fragment is CredentialsFragment) {
                // A bundle without param_navigation_flow gives Pair(100, credentials).
                fragment.setNavigation(Pair(bundle.getInt(param_navigation_flow, 100), credentials))
            }
        }
    }

    private fun enableFirstFragment() {
        if (isFinishing) return
        (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(0)?.let { fragment ->
            if (fragment is WelcomeFragment) {
                fragment.setLoading(true)
            }
        }
    }

    private fun showVerificationOtp(number: String?, credentials: String?) {
        if (isFinishing) return

        (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(2)?.let {
            if (it is OtpFragment) {
                // Verification-only entry sets this flag to true, while continuePrefilled sets it
                // to false for the same page.
                it.setBackToLoginSelection(true)
                it.receivedCredentials = number
            }
        }
        this.credentials = credentials
    }

    private fun continuePrefilled(bundle: Bundle, number: String?) {
        if (isFinishing) return

        (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(1)?.let { credFrag ->
            if (credFrag is CredentialsFragment) {
                credFrag.setNavigation(
                    Pair(
                        bundle.getInt(param_navigation_flow, 101),
                        number
                    )
                )
            }
        }

        (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(2)?.let {
            if (it is OtpFragment) {
                it.setBackToLoginSelection(false)
                it.receivedCredentials = number
            }
        }
    }

    // Builds the login pages and moves to the requested level
    fun setupViewPager(deepLinkModel : DeeplinkModel?) {

        // Deeplink fields map as follows: paramOne is the level (level_1 if missing), paramTwo is
        // stored as "data1", paramThree as "entryPt" and paramFour as "countryExt".
        val currentLevel = deepLinkModel?.paramOne ?: "level_1"
        val number = deepLinkModel?.paramTwo
        val source = deepLinkModel?.paramThree
        val countryExt = deepLinkModel?.paramFour
        val deeplinkBundle = Bundle()
        deeplinkBundle.putString("data1", number)
        deeplinkBundle.putString("entryPt", source)
        deeplinkBundle.putString("countryExt", countryExt)

        val adapter = LoginPagerAdapter(supportFragmentManager)
        adapter.addFragment(WelcomeFragment())
        // Without org settings, the credentials page gets defaults with every TriState option set
        // to NO and loginType 0.
        adapter.addFragment(CredentialsFragment.newInstance(orgSettings?.data ?: OrgSettingsResponse.OrgSettings().apply {
            toShowAlternateOption = OnboardingUtils.TriState.NO.value
            guestLoginEnabled = OnboardingUtils.TriState.NO.value
            isParentLoginAvailable = OnboardingUtils.TriState.NO.value
            loginType = 0
            isRetryViaCallEnabled = OnboardingUtils.TriState.NO.value
            isMobileVerificationRequired = OnboardingUtils.TriState.NO.value
            deviceCountry = null
        }))
        // Only this source opens the OTP page with LINK_STUDENT_EVENT and the deeplink country
        // extension; any other source uses LOGIN_EVENT with null. isManualOTP defaults to YES when
        // settings are missing.
        if (source == "search_student_screen") {
            adapter.addFragment(
                OtpFragment.newInstance(
                    orgSettings?.data?.isManualOTP ?: OnboardingUtils.TriState.YES.value,
                    OnboardingUtils.UserEvent.LINK_STUDENT_EVENT,
                    countryExt
                )
            )
        } else {
            adapter.addFragment(
                OtpFragment.newInstance(
                    orgSettings?.data?.isManualOTP ?: OnboardingUtils.TriState.YES.value, OnboardingUtils.UserEvent.LOGIN_EVENT, null
                )
            )
        }

        // The order of addFragment fixes indices 0, 1 and 2, which every getFragment call in this
        // class depends on.
        binding.viewPager.adapter = adapter
        navigateToLevel(currentLevel, deeplinkBundle)

    }

    // Method to get the current LoginPage
    fun getCurrentPage(): LoginPage? {
        // Returns null when the adapter is not a LoginPagerAdapter (for example before
        // setupViewPager has run), when the page is not a LoginPage, or when any exception is
        // thrown.
        return try {
            val currentFragment = (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(binding.viewPager.currentItem)
            if (currentFragment is LoginPage) {
                currentFragment
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun loadOrgSettings(deepLinkModel: DeeplinkModel?) {
        // A saved copy skips the network fetch and builds the pager synchronously.
        val savedResponse = viewModel.getSavedOrgSettings()
        if (savedResponse != null) {
            Log.v(LoginBottomSheetActivity::class.java.simpleName, "OrgSettingsResponse found saved!!")
            orgSettings = savedResponse
            setupViewPager(deepLinkModel)
        } else {
            Log.v(LoginBottomSheetActivity::class.java.simpleName, "OrgSettingsResponse not found saved. Making API call!!")
            val deviceId = ValmeraApplication.getDeviceId()
            val tzone = TimeZone.getDefault().id
            // The observer is tied to this activity's lifecycle; every SUCCESS or ERROR emission
            // sets orgSettings and rebuilds the pager.
            viewModel.fetchOrgSettings(deviceId, tzone).observe(this, Observer {
                when(it.status) {
                    ResourceStatus.LOADING -> viewModel.loadingState.setLoading(true)
                    ResourceStatus.SUCCESS, ResourceStatus.ERROR -> {
                        viewModel.loadingState.setLoading(false)
                        // On ERROR, data may be null, which triggers the default settings in
                        // setupViewPager.
                        orgSettings = it.data
                        setupViewPager(deepLinkModel)
                    }
                    else -> {}
                }
            })
        }
    }

    // Moves to the credentials page
    override fun onSignInClicked() {
        navigateToLevel("level_1", Bundle())
    }

    override fun onPrefilledCredentials(credentials: String?) {
        val bundle = Bundle()
        // With null credentials the bundle stays empty, so level_1 switches page without a
        // prefill.
        credentials?.let {
            bundle.putString(param_prefilled_cred, it)
        }
        navigateToLevel("level_1", bundle)
    }

    private fun navigateToLevel(level: String, data: Bundle) {
        // An unrecognised level leaves the pager where it is.
        when (level) {
            "level_0" -> {
                binding.viewPager.currentItem = 0
                // Page updates run 200 ms after the switch on this thread's looper; the
                // isFinishing guards cover the activity closing in the meantime.
                Handler().postDelayed({
                    enableFirstFragment()
                }, 200)
            }
            "level_1" -> {
                binding.viewPager.currentItem = 1
                // The prefill key wins over "data1": a bundle holding both prefills from
                // param_prefilled_cred.
                val credentials = data.getString(param_prefilled_cred) ?: data.getString("data1")
                if (ValueUtils.isNotEmpty(credentials)) {
                    Handler().postDelayed({
                        prefillCredentials(data, credentials)
                    }, 200)
                }
            }
            "level_2" -> {
                binding.viewPager.currentItem = 2
                val number = data.getString("received")
                // Unlike the other levels, level_2 updates the OTP page immediately, without a
                // delay.
                if (ValueUtils.isNotEmpty(number)) {
                    (binding.viewPager.adapter as? LoginPagerAdapter)?.getFragment(2)?.let {
                        (it as? OtpFragment)?.receivedCredentials = number
                    }
                }
            }
            "verification_only" -> {
                // For example, paramOne "verification_only" with paramTwo set opens the OTP page
                // and, after 200 ms, marks it to return to login selection.
                binding.viewPager.currentItem = 2
                val number = data.getString("data1")
                val entryPoint = data.getString("entryPt")
                if (ValueUtils.isNotEmpty(number)) {
                    Handler().postDelayed({
                        showVerificationOtp(number, entryPoint)
                    }, 200)
                }
            }
            "continue_with_prefilled" -> {
                binding.viewPager.currentItem = 2
                val number = data.getString("data1")
                // An empty or missing "data1" only switches the page, so neither the credentials
                // page nor the OTP page receives a number.
                if (ValueUtils.isNotEmpty(number)) {
                    Handler().postDelayed({
                        continuePrefilled(data, number)
                    }, 200)
                }
            }
        }
    }

    override fun onBundleReceived(data: Bundle) {
        navigateToLevel("level_1", data)
    }

    // The alternate-login dialog's "continue with the details given": back to the credentials page,
    // which still holds what the user typed.
    override fun onPrefilledLogin(bundle: Bundle) {
        navigateToLevel("level_1", Bundle())
    }

    override fun onBackPressedFromFragment() {
        // Calls the superclass directly, bypassing this class's onBackPressed, which would
        // otherwise pass back to the current page again.
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1378 with RESULT_OK is handled here; the "param_email_num" extra
        // becomes a prefilled credential with flow 101. An OK result with no data or no extra does
        // nothing and does not reach super.
        if (requestCode == 1378 && resultCode == Activity.RESULT_OK) {
            data?.let { intent ->
                val email = intent.getStringExtra("param_email_num")
                email?.let {
                    val bundle = Bundle()
                    bundle.putString("param_prefilled_cred", it)
                    bundle.putInt("param_navigation_flow", 101)
                    navigateToLevel("level_1", bundle)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    override fun onBackPressed() {
        // When a LoginPage is showing, that page decides how to handle back; otherwise default
        // back handling applies.
        val currentPage = getCurrentPage()
        if (currentPage != null) {
            currentPage.handleBack()
        } else {
            super.onBackPressed()
        }
    }
}
