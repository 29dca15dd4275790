/*
 * Runs the launch screen: it shows the logo, checks that the running process and the configured
 * package both match a fixed name, and then chains network calls through the view model before
 * opening the login landing screen. Org settings are fetched first. For a logged-in user, each
 * success observer then starts the next fetch: user login details, then org details, then bottom
 * tabs, then the cards for the home tab. Results are kept in nullable fields and passed as extras
 * when the landing screen starts. Most errors skip ahead to the landing screen, but a failed
 * settings fetch for a logged-out user shows a retry dialog.
 */
package co.valmera.app.ui.common.splash

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import helpers.LocaleSetter
import helpers.LocaleStore
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.utils.OnboardingUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import data.DataManager
import viewmodel.SplashViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import co.valmera.app.utils.AppConstants
import databinding.ActivitySplashBinding
import java.util.Locale
import javax.inject.Inject

class KSplashActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager
    private lateinit var binding: ActivitySplashBinding
    private lateinit var viewModel: SplashViewModel
    /**
     * Kept in a field so onDestroy can cancel the delayed navigation posted in proceedAfterSplash.
     */
    private var handler: Handler? = null
    /**
     * These three strings stay null until their fetch succeeds, and launchLoginLanding passes them
     * as empty strings when they are still null.
     */
    private var orgDetailsResponse: String? = null
    private var userLoginDetailsResponse: String? = null
    private var bottomTabsResponse: String? = null
    /**
     * Set only when org settings load successfully; if it is still null, proceedAfterSplash falls
     * back to showNetworkError.
     */
    private var orgSettings: OrgSettingsResponse.OrgSettings? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()

        Glide.with(this)
            .load(R.drawable.ic_logo_full)
            .into(binding.ivLogo)

        if (shouldAbortLaunch()) return

        // An ACTION_KILL intent restarts the whole process instead of running the splash flow.
        if (intent.action == "ACTION_KILL") {
            restartApp()
            return
        }

        checkCloneSecurity()
    }

    override fun onDestroy() {
        // Removes any pending postDelayed callback, so it cannot start another screen or call
        // finish after this activity is gone.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Only continue when the current process belongs to the expected package, i.e. the app is not cloned
    private fun checkCloneSecurity() {
        // Scanning running processes happens on a background dispatcher, and the comparison moves
        // to Main because it touches the view model, shows a toast and calls finish.
        CoroutineScope(Dispatchers.Default).launch {
            val packageName = "com.example.coaching"
            val currentProcessName = findProcessNameByPid(this@KSplashActivity, android.os.Process.myPid())

            CoroutineScope(Dispatchers.Main).launch {
                if (packageName == AppConstants.getAppPackageName() && packageName == currentProcessName) {
                    // toInt throws NumberFormatException if the configured org id is not numeric.
                    viewModel.fetchOrgSettings(this@KSplashActivity, AppConstants.getOrgId().toInt(), AppConstants.getOrgCode())
                } else {
                    showToast(R.string.cloning_is_restricted)
                    finish()
                }
            }
        }

        // Observers are registered right away, before the coroutine finishes, so the settings
        // result is observed when it arrives.
        observeViewModel()
    }

    /**
     * Returns an empty string when no running process has this pid, which makes the name check in
     * checkCloneSecurity fail.
     */
    private fun findProcessNameByPid(context: Context, pid: Int): String {
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) return process.processName
        }
        return ""
    }

    private fun observeViewModel() = with(viewModel) {
        getOrgSettingsLiveData().observe(this@KSplashActivity) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    orgSettings = resource.data
                    // A logged-in user goes through the user details chain first; a logged-out
                    // user moves straight to proceedAfterSplash.
                    if (viewModel.isLoggedIn()) viewModel.fetchUserLoginDetails() else proceedAfterSplash()
                }
                ResourceStatus.ERROR -> showNetworkError()
                else -> {}
            }
        }

        getUserLoginDetailsLiveData().observe(this@KSplashActivity) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // Stored with toString rather than Gson, unlike the org details and tabs
                    // results.
                    userLoginDetailsResponse = resource.data.toString()
                    println("userLoginDetailsResponse: $userLoginDetailsResponse")
                    viewModel.fetchOrgDetails()
                }

                // A failure here still continues, and userLoginDetailsResponse stays null.
                ResourceStatus.ERROR -> proceedAfterSplash()
                else -> {}
            }
        }

        getOrgDetailsLiveData().observe(this@KSplashActivity) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    resource.data?.let {
                        // Serialised only when data is present; proceedAfterSplash runs either
                        // way.
                        orgDetailsResponse = Gson().toJson(it, OrgDetailsResponse::class.java)
                        println("orgDetailsResponse: $orgDetailsResponse")
                    }
                    proceedAfterSplash()
                }
                ResourceStatus.ERROR -> proceedAfterSplash()
                else -> {}
            }
        }

        getBottomTabsLiveData().observe(this@KSplashActivity) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // Gson turns null data into the string "null", so this field is set even when
                    // the body is empty.
                    bottomTabsResponse = Gson().toJson(resource.data, BottomTabsResponse::class.java)
                    // Missing data, inner data or tabs all end at the landing screen without
                    // fetching cards.
                    resource.data?.data?.tabs?.let {
                        processBottomTabs(it)
                    } ?: launchLoginLanding()
                }
                ResourceStatus.ERROR -> launchLoginLanding()
                else -> {}
            }
        }

        getCardsLiveData().observe(this@KSplashActivity) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // Cards are cached in dataManager before the landing screen opens.
                    dataManager.setFetchCardsResponse(resource.data)
                    launchLoginLanding()
                }
                ResourceStatus.ERROR -> launchLoginLanding()
                else -> {}
            }
        }
    }

    private fun processBottomTabs(tabs: ArrayList<BottomTabs>) {
        // Only the first tab whose screen is "SCREEN_HOME" counts; if there is none, or its query
        // is null, no cards are fetched.
        val homeTab = tabs.firstOrNull { it.screen == "SCREEN_HOME" }
        if (homeTab != null) {
            val query = homeTab.query
            if (query != null) viewModel.fetchCards(query) else launchLoginLanding()
        } else {
            launchLoginLanding()
        }
    }


    private fun showNetworkError() {
        // A logged-in user is not blocked by a network error and goes on to the landing screen.
        if (viewModel.isLoggedIn()) {
            launchLoginLanding()
        } else {
            AlertDialog.Builder(this).apply {
                setCancelable(false)
                setMessage(R.string.network_connection_failed)
                setPositiveButton(R.string.retry) { d, _ ->
                    d.dismiss()
                    // Retry repeats the settings fetch, and the observer registered earlier
                    // handles the new result.
                    viewModel.fetchOrgSettings(this@KSplashActivity, AppConstants.getOrgId().toInt(), AppConstants.getOrgCode())
                }
                setNegativeButton(R.string.exit) { d, _ ->
                    d.dismiss()
                    finish()
                }
                create().show()
            }
        }
    }



    private fun proceedAfterSplash() {
        // Example: with an animated logo and a logged-out user the wait is 3000 ms so the
        // animation can play; every other case waits 0 ms.
        val delayTime = if (isLogoGif()) {
            if (viewModel.isLoggedIn()) 0L else 3000L
        } else 0L

        orgSettings?.let { settings ->
            saveLocale(settings.defaultLanguage.lowercase(Locale.ROOT), settings.countryCode.uppercase(Locale.ROOT))

            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed({
                openLoginLandingDelayed(settings)
            }, delayTime)
        } ?: showNetworkError()
    }

    private fun openLoginLandingDelayed(settings: OrgSettingsResponse.OrgSettings) = with(settings) {
        // For a logged-in user, the chain continues through the bottom tabs observer; otherwise
        // the landing screen opens here using the org settings.
        if (viewModel.isLoggedIn()) viewModel.fetchBottomTabs() else {
           // An empty country from settings falls back to the country the view model gets from the
           // device.
           val deviceCountry =  if (TextUtils.isEmpty(deviceCountry)) {
                viewModel.getDeviceCountry(this@KSplashActivity)
            } else {
               deviceCountry
           }
            LoginLandingActivity.start(
                this@KSplashActivity,
                if (loginType == 1) 1 else 0,
                toShowAlternateOption,
                isRetryViaCallEnabled,
                isMobileVerificationRequired,
                isParentLoginAvailable,
                deviceCountry,
                isManualOTP,
                guestLoginEnabled,
                isSingleImageEnabled,
                null,
                null,
                null
            )
            finish()
        }
    }

    private fun launchLoginLanding() {
        // Unlike openLoginLandingDelayed, this path uses fixed defaults instead of org settings
        // and forwards the collected responses.
        val noValue = OnboardingUtils.TriState.NO.value
        LoginLandingActivity.start(
            this@KSplashActivity,
            0,
            noValue,
            noValue,
            noValue,
            OnboardingUtils.TriState.YES.value,
            viewModel.getDeviceCountry(this),
            yes = OnboardingUtils.TriState.YES.value,
            no = noValue,
            guestwithLogin = noValue,
            loginResponse = userLoginDetailsResponse.orEmpty(),
            data = orgDetailsResponse.orEmpty(),
            tabs = bottomTabsResponse.orEmpty()
        )
        finish()
    }

    private fun isLogoGif(): Boolean {
        // Looks the logo up by name; a result of 0 means it was not found, which gives an empty
        // MIME type and a false result.
        val drawableId = resources.getIdentifier("ic_logo_full", "drawable", packageName)
        val mimeType = if (drawableId != 0) {
            // inJustDecodeBounds reads only the image header, so outMimeType is filled in without
            // decoding the full bitmap.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeResource(resources, drawableId, options)
            options.outMimeType
        } else ""
        return mimeType?.contains("image/gif") == true
    }

    private fun restartApp() {
        showMessage(getString(R.string.attempting_restart))
        val context = this
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        val componentName = intent?.component
        // makeRestartActivityTask clears the task and starts the launcher activity, and exit(0)
        // then ends the current process.
        val restartIntent = Intent.makeRestartActivityTask(componentName)
        context.startActivity(restartIntent)
        Runtime.getRuntime().exit(0)
    }

    private fun setupViewModel() {
        // Injection fills dataManager and must run before the view model is created or any
        // observer uses dataManager.
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[SplashViewModel::class.java]
    }


    private fun saveLocale(lang: String, country: String) = with(applicationContext) {
        // The language and country are saved through LocaleSetter and then applied to the
        // application context through LocaleStore.
        LocaleSetter(this@KSplashActivity).saveLanguage(lang)
        LocaleSetter(this@KSplashActivity).saveCountry(country)
        LocaleStore.setLocale(this, lang, country)
    }

    companion object
}
