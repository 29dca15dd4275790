/*
 * Runs the one-time-password step of login. Setting receivedCredentials picks email or mobile
 * mode, then initView reads org settings and arguments and asks OtpViewModel to generate a code.
 * The view model's otpResponse feeds observeOtpResponse, which stores the session id and starts a
 * one-second countdown on a main-looper Handler; when the countdown runs out, the resend controls
 * appear. A code arrives either typed into etOtp or through a local broadcast that is registered
 * between onResume and onPause. submitOtp then either returns the code to LoginBottomSheetActivity
 * as an activity result or hands it to the host's OtpSubmitListener.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import auth.AuthPayload
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.utils.OnboardingUtils
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.truecaller.android.sdk.TrueProfile
import databinding.FragmentOtpBinding
import dialogs.AlternateLoginDialog
import dialogs.InfoDialog
import extensions.hasText
import extensions.highlight
import extensions.isPresent
import extensions.isTrue
import extensions.isValidEmail
import extensions.toVisibility
import extensions.updateEnabled
import onboarding.BackPressedListener
import onboarding.OtpViewModel
import resource.ApiErrorResource
import resource.Resource
import sms.AppSignatureHelper
import kotlin.properties.Delegates

class OtpFragment : BaseFragment(), BackPressedListener {

    /**
     * Both listeners come from the host in onAttach and stay null when the host does not implement
     * them, so calls made through them are then skipped.
     */
    private var listener: OtpActionListener? = null
    private var submitListener: OtpSubmitListener? = null
    private lateinit var viewModel: OtpViewModel
    lateinit var otpBinding: FragmentOtpBinding
    /**
     * isEmail and isSms are set only by the receivedCredentials setter, so both are false until a
     * credential arrives and initView then skips the description text.
     */
    private var isEmail = false
    private var isSms = false
    /**
     * Set in onStop so that onStart knows to repost the pending countdown tick.
     */
    private var wasStopped = false
    /**
     * 0 for mobile, 1 for e-mail; it is sent to the view model on generate and to the listener on
     * submit.
     */
    private var otpMode: Int = 0

    /**
     * credential is the value being verified; credentials is copied from LoginBottomSheetActivity
     * in submitOtp and decides which exit path runs.
     */
    private var credential: String? = null
    private var credentials: String? = null
    private var smsReceiver: SMSBroadcastReceiver? = null
    /**
     * Taken from a successful generate response and forwarded on submit; it stays 0 until one
     * arrives.
     */
    private var sessionId: Long = 0L
    /**
     * Replaced by the argument in initView and again by the response when present; verifyOtp
     * blocks mobile entry while it equals 0.
     */
    private var manualOtp: Int = OnboardingUtils.TriState.YES.value
    private var otpEventType: String? = null
    private var countryIso: String? = null
    /**
     * Seconds left before resend; startCountdown decrements before the first tick, so 46 first
     * shows as 45.
     */
    private var countdown = 46
    /**
     * Replaced by config.retryOtpCount; once retryCount reaches it, the retry-limit label is
     * shown.
     */
    private var maxRetryCount = OnboardingUtils.TriState.NO.value
    private var retryCount = 0
    /**
     * The scheduled tick is kept so onStop can cancel it and onStart can repost it; the handler is
     * created lazily by startCountdown.
     */
    private var pendingRunnable: Runnable? = null
    private var handler: Handler? = null
    private var backToLoginSelection = false
    private var otpHeading: String? = null
    private var mobileDescription: String? = null
    private var emailDescription: String? = null
    /**
     * Fixed at construction to TriState.NO's value; the call-retry controls and requestCallOtp act
     * only when it equals TriState.YES's value.
     */
    private val alternateOptionSetting = OnboardingUtils.TriState.NO.value

    companion object {
        /**
         * The argument keys are read back in initView; countryExt replaces the org country ISO
         * only when it has text.
         */
        fun newInstance(manualOtp:Int,otpEventType: OnboardingUtils.UserEvent, countryExt: String?): OtpFragment {
            val fragment = OtpFragment()
            val bundle = Bundle()
            bundle.putInt("param_manual_otp", manualOtp)
            bundle.putString("PARAM_OTP_EVENT_TYPE", otpEventType.eventType)
            bundle.putString("PARAM_COUNTRY_EXT", countryExt)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * On LOADING while offline, only a message is shown and the controls stay as they are.
     * Otherwise updateVisibility(false) hides the resend controls. An error with no
     * retrofitException shows nothing.
     */
    private fun observeOtpResponse(response: Resource<GenerateOtpResponse?>) {
        when (response.status) {
            ResourceStatus.LOADING -> {
                if (isNetworkAvailable().not()) {
                    showMessage(R.string.no_internet_error)
                    return
                }
                updateVisibility(false)
                showMessage(R.string.lbl_otp_generate_msg)
            }
            ResourceStatus.ERROR -> response.error?.let { error ->
                val apiError = error as ApiErrorResource
                apiError.retrofitException?.let { exception ->
                    if (!viewModel.isAlternateLogin()) {
                        // A 424 status outside alternate login, with the org flag
                        // toShowAlternateOption set, opens the alternate-login dialog instead of
                        // showing the error.
                        if(exception.statusCode == 424
                            && viewModel.getDataManager().getOrgSettings()?.data?.toShowAlternateOption.isTrue()) {
                            showTrueProfileDialog()
                            return
                        }
                    }
                    showError(apiError.localizedMessage)
                    showMessage(R.string.otp_generate_error)
                }
            }
            // Success resets the limit to 46 and starts the countdown with isFirstRun false, so
            // the timer uses the resend-code text.
            ResourceStatus.SUCCESS -> {
                response.data?.let { data ->
                    storeOtpResponse(data)
                }
                setCountdownLimit(resend = false)
                startCountdown(false)
            }
            else -> {}
        }
    }

    /**
     * With resend true, countdown becomes 16 and the first displayed value is 15.
     */
    fun setCountdownLimit(resend: Boolean) {
        countdown = if (resend) 16 else 46
    }

    /**
     * Enables the verify button whenever the field is non-empty; initView removes it before adding
     * it, so repeated initView calls attach only one copy.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(arg0: Editable) {
            updateVerifyButton()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OtpActionListener
        submitListener = context as? OtpSubmitListener
    }

    /**
     * Starts the Play services SMS Retriever. Its callbacks only log; the code itself reaches this
     * fragment only through SMSBroadcastReceiver.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(requireActivity())
        val task = client.startSmsRetriever()
        task.addOnSuccessListener { start: Void? ->
            onSmsRetrieverSuccess(
                start
            )
        }
        task.addOnFailureListener { it: Exception ->
            onSmsRetrieverFailure(
                it
            )
        }
    }

    private fun onSmsRetrieverSuccess(v: Void?) {
        Log.e("SMS", "success")
    }

    private fun onSmsRetrieverFailure(it: Exception) {
        Log.d("SMS", "failure")
    }

    /**
     * Injection must run before ViewModelProvider because vmFactory is injected. The observer is
     * registered before initView so that a response to any generateOtp call initView makes is
     * delivered.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        otpBinding = FragmentOtpBinding.inflate(inflater, container, false)
        val root: ScrollView = otpBinding.root
        getActivityComponent().inject(this)
        viewModel =
            ViewModelProvider(this, vmFactory).get(OtpViewModel::class.java)
        observeViewModel()
        initView(root)
        smsReceiver = SMSBroadcastReceiver()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    /**
     * The receiver is registered only while the fragment is resumed, and the retriever is
     * restarted on every resume.
     */
    override fun onPause() {
        super.onPause()
        smsReceiver?.let { receiver ->
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        }
    }

    override fun onResume() {
        super.onResume()
        smsReceiver?.let { receiver ->
            startSmsRetriever()
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("INTENT_FILTER_SMS"))
        }
    }

    /**
     * The tick is reposted one second after returning, and countdown was not decremented while
     * stopped, so the timer pauses rather than catching up.
     */
    override fun onStart() {
        super.onStart()
        if (wasStopped) {
            wasStopped = false
            pendingRunnable?.let { handler?.postDelayed(it, 1000) }
        }
    }

    override fun onStop() {
        super.onStop()
        pendingRunnable?.let { handler?.removeCallbacks(it) }
        wasStopped = true
    }

    /**
     * Runs from onCreateView and again on each receivedCredentials change. It resets the field,
     * the retry count and the verify button, and reloads settings before arguments, so
     * PARAM_COUNTRY_EXT overrides config.countryISO.
     */
    override fun initView(view: View?) {
        setClickListeners()
        viewModel.setAppSignature(generateHint())
        otpBinding.etOtp.requestFocus()
        otpBinding.etOtp.setText("")
        otpBinding.tvRetryLimit.visibility = View.GONE
        retryCount = 0
        otpBinding.llVerifyOtp.updateEnabled(false)
        otpBinding.llVerifyOtp.setButtonState(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
        // 0 for mobile, 1 for e-mail
        otpMode = if (isSms) 0 else {
            1
        }
        viewModel.getDataManager().getOrgSettings()?.data?.let { config ->
            countryIso = config.countryISO
            maxRetryCount = config.retryOtpCount
            mobileDescription = config.otpDescriptionForMobile
            emailDescription = config.otpDescriptionForEmail
            otpHeading = config.otpHeading
        }
        arguments?.let { args ->
            manualOtp = args.getInt("param_manual_otp")
            otpEventType = args.getString("PARAM_OTP_EVENT_TYPE")
            if(args.getString("PARAM_COUNTRY_EXT").hasText()) {
                countryIso = args.getString("PARAM_COUNTRY_EXT")
            }
        }

        if (isSms || isEmail) {
            // For example, countryIso "44" with credential "7000000000" displays "+44-7000000000"
            // inside the black font tag.
            var textToDisplay = if (isSms) "+$countryIso-$credential" else credential
            textToDisplay = "<font color='#000000'>$textToDisplay</font>"
            // The two-argument Html.fromHtml needs API 24; older devices use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpDescription.text = Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, textToDisplay), Html.FROM_HTML_MODE_LEGACY)
            } else {
                otpBinding.tvOtpDescription.text = Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, textToDisplay))
            }
            if(isSms){
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_mobile_number)
            }else{
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_email_address)
            }
        }

        // A code is requested only when both the credential and the event type are known; the
        // fourth argument is false here and true in requestCallOtp.
        credential?.let { cred ->
            otpEventType?.let { eventType ->
                viewModel.generateOtp(
                    cred,
                    getOrganizationId(),
                    otpMode,
                    false,
                    eventType,
                    countryIso ?: ""
                )
            }
        }

        otpBinding.etOtp.removeTextChangedListener(textWatcher)
        otpBinding.etOtp.addTextChangedListener(textWatcher)
    }

    /**
     * Uses the first app signature hash, or null when the helper returns none.
     */
    private fun generateHint() = AppSignatureHelper(requireContext()).getAppSignatures().firstOrNull()

    private fun setClickListeners() {
        otpBinding.tvResendOtp.setOnClickListener {
            resendOtp()
        }
        otpBinding.etOtp.setOnClickListener {
            it.requestFocus()
        }

        otpBinding.llVerifyOtp.setOnClickListener {
            verifyOtp()
        }

        otpBinding.tvRetryViaCall.setOnClickListener {
            requestCallOtp()
        }

        otpBinding.ivInfo.setOnClickListener { showInfoDialog() }
    }

    private fun showInfoDialog() {
        val description = if (isEmail) emailDescription else mobileDescription
        InfoDialog(requireContext(), description, otpHeading).show()
    }

    /**
     * Hides the resend link at once; it comes back through updateVisibility when the next
     * countdown ends. The response arrives through observeOtpResponse like the first request.
     */
    private fun resendOtp() {
        otpBinding.tvResendOtp.visibility = View.GONE
        credential?.let { cred ->
            viewModel.regenerateOtp(
                cred,
                getOrganizationId(),
                otpMode,
                false,
                otpEventType,
                retryCount,
                countryIso ?: ""
            )
        }
    }

    /**
     * Same request as resendOtp except that the fourth argument is true; otherwise it only shows a
     * toast.
     */
    private fun requestCallOtp(){
        if(alternateOptionSetting == OnboardingUtils.TriState.YES.value){
            credential?.let { cred ->
                viewModel.regenerateOtp(
                    cred,
                    getOrganizationId(),
                    otpMode,
                    true,
                    otpEventType,
                    retryCount,
                    countryIso ?: ""
                )
            }
        }else{
            showToast(R.string.this_feature_not_available)
        }

    }

    private fun verifyOtp() {
        // Manual entry can be disabled for mobile OTP, except for this one number
        if(credential != "5550100000" && manualOtp == 0 && otpMode == 0){
            showMessage(R.string.manual_entry_otp_has_been_disabled_by_app_owner)
            return
        }

        val otp = otpBinding.etOtp.text.toString()
        // Only exactly four characters are submitted. An empty field shows please_enter_valid_otp
        // and any other length, such as "123", shows wrong_otp.
        if (otp.isNotEmpty() && otp.length == 4) {
            // Zeroing the countdown lets showResendOptions show the resend option. submitOtp
            // removes the pending tick.
            countdown = 0
            submitOtp(otp)
        } else {
        otpBinding.tvErrorInfo.visibility = View.VISIBLE
            if (otp.isEmpty()) otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
            else otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)
            otpBinding.tvErrorInfo.highlight()
            // The resend controls are hidden under the error, and after 2 s showResendOptions
            // clears the error and restores them only if the countdown is over.
            otpBinding.tvResendOtp.visibility = View.GONE
            otpBinding.tvRetryViaCall.visibility = View.GONE
            otpBinding.viewCallSeparator.visibility = View.GONE
            val handler = Handler()
            handler.postDelayed({
                showResendOptions()
            }, 2000)
        }
    }

    /**
     * Brings the resend link, and the call option when enabled, back only after countdown has
     * reached zero or below.
     */
    private fun showResendOptions() {
        otpBinding.tvErrorInfo.visibility = View.GONE
        if (countdown <= 0) {
            if (alternateOptionSetting == OnboardingUtils.TriState.YES.value) {
                otpBinding.tvRetryViaCall.visibility = View.VISIBLE
                otpBinding.viewCallSeparator.visibility = View.VISIBLE
            }
            otpBinding.tvResendOtp.visibility = View.VISIBLE
        }
    }

    /**
     * Clearing every callback on the shared handler stops the countdown chain.
     */
    fun submitOtp(otp: String) {
        handler?.removeCallbacksAndMessages(null)
        hideKeyboard()
        val activity = activity as? LoginBottomSheetActivity
        credentials = activity?.credentials
        // When LoginBottomSheetActivity supplies credentials, the code, session id and 1/0 channel
        // flags go back as a RESULT_OK result and the activity finishes, without touching the data
        // manager.
        if (credentials != null) {
            val bundle = Bundle().apply {
                putString("param_otp_token", otp)
                putLong("param_session_id", sessionId)
                putInt("param_via_sms", if (isSms) 1 else 0)
                putInt("param_via_email", if (isEmail) 1 else 0)
            }

            val resultIntent = Intent().apply {
                putExtras(bundle)
            }
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        }
        else {
            if(isEmail) otpBinding.llVerifyOtp.showLoading(true, getString(R.string.verifying_email))
            else otpBinding.llVerifyOtp.showLoading(true, getString(R.string.verifying_mobile_no))
            // The data manager stores the credential under the matching channel and clears the
            // other one before the listener is told.
            credential?.let { cred ->
                if (isSms) {
                    viewModel.getDataManager().setMobileCredential(cred)
                    viewModel.getDataManager().setEmailCredential("")
                } else {
                    viewModel.getDataManager().setMobileCredential("")
                    viewModel.getDataManager().setEmailCredential(cred)
                }
                submitListener?.onOTPSubmit(
                    cred,
                    otp,
                    otpMode,
                    sessionId,
                    backToLoginSelection
                )
                // The button leaves its loading state 800 ms later, whatever the listener does.
                val handler = Handler()
                handler.postDelayed({
                    resetVerifyButton()
                }, 800)
            }
        }
    }

    /**
     * The delayed reset can fire after the fragment is gone, and getString and the binding need an
     * attached fragment.
     */
    private fun resetVerifyButton() {
        // Returns when the fragment is not added or not visible.
        if (!isAdded || !isVisible) {
            return
        }
        otpBinding.llVerifyOtp.setButtonState(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
    }

    /**
     * Setting the text fires the text watcher, and the code is then submitted directly, without
     * verifyOtp's length and manual-entry checks.
     */
    private fun setOtpText(otp: String) {
        otpBinding.etOtp.setText(otp)
        submitOtp(otp)
    }

    /**
     * The whole PARAM_SMS extra is used as the code; a missing or null extra only shows a toast.
     */
    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                val smsBody = intent.getStringExtra("PARAM_SMS")
                if (smsBody != null) {
                    setOtpText(smsBody)
                    return
                }
            }
            showToast(R.string.please_enter_otp)
        }
    }

    /**
     * Whether back returns to login selection or to sign-in depends on the flag set through
     * setBackToLoginSelection.
     */
    override fun onBackPressed() {
        if (backToLoginSelection) {
            listener?.onBackPressedFromFragment()
        } else {
            listener?.onSignInClicked()
        }
    }

    /**
     * manualOtp is changed only when the response carries a value, so otherwise the argument value
     * stays.
     */
    private fun storeOtpResponse(data: GenerateOtpResponse) {
        sessionId = data.sessionId
        if(data.isManualOtp.isPresent()) {
            manualOtp = data.isManualOtp
        }
    }

    /**
     * The retry-limit label is only ever shown here, never hidden; initView hides it. With
     * maxRetryCount 3, it appears when the third countdown ends. The flag goes through
     * toVisibility for the resend controls, and the timer is hidden only when the flag is true.
     */
    private fun updateVisibility(otpGenerationInProgress: Boolean) {
        if (retryCount >= maxRetryCount) {
            otpBinding.tvRetryLimit.visibility = View.VISIBLE
        }
        if(otpGenerationInProgress) {
            otpBinding.tvTimer.visibility = View.GONE
        }
        otpBinding.tvResendOtp.visibility = otpGenerationInProgress.toVisibility()
        if(alternateOptionSetting == OnboardingUtils.TriState.YES.value){
            otpBinding.tvRetryViaCall.visibility = otpGenerationInProgress.toVisibility()
            otpBinding.viewCallSeparator.visibility = otpGenerationInProgress.toVisibility()
        }
    }

    fun setBackToLoginSelection(backToLoginSelection: Boolean) {
        this.backToLoginSelection = backToLoginSelection
    }

    var receivedCredentials: String? by Delegates.observable<String?>(null) { property, oldValue, newValue ->
        if (isAdded && isVisible) {
            credential = newValue
            isEmail = isValidEmail(credential)
            if (isEmail) otpMode = 1
            isSms = isEmail.not()
            initView(null)
        }
    }

    /**
     * Every generate and regenerate response goes through observeOtpResponse for as long as the
     * view lifecycle lasts.
     */
    private fun observeViewModel() {
         viewModel.otpResponse.observe(viewLifecycleOwner, { response ->
            observeOtpResponse(response)
        })
    }

    private fun updateVerifyButton() {
        val otp = otpBinding.etOtp.text.toString()
        if (otp.isNotEmpty()) otpBinding.llVerifyOtp.updateEnabled(true)
        else otpBinding.llVerifyOtp.updateEnabled(false)
    }

    /**
     * Any earlier tick is removed first, so only one chain runs. From 46, each call decrements and
     * posts a tick that shows 45 down to 1; the tick after the value reaches 0 ends the chain.
     */
    fun startCountdown(isFirstRun: Boolean) {
        pendingRunnable?.let { handler?.removeCallbacks(it) }
        countdown--
        val tick = Runnable { onCountdownTick(isFirstRun) }
        pendingRunnable = tick
        (handler ?: Handler(Looper.getMainLooper()).also { handler = it }).postDelayed(tick, 1000)
    }

    /**
     * If the fragment is hidden or detached, the chain stops with pendingRunnable null, so onStart
     * has nothing to repost. isFirstRun true would pick the call-retry text.
     */
    private fun onCountdownTick(isFirstRun: Boolean) {
        pendingRunnable = null
        if (isAdded && isVisible) {
            if (countdown <= 0) {
                retryCount++
                updateVisibility(true)
            } else {
                otpBinding.tvTimer.visibility = View.VISIBLE
                otpBinding.tvTimer.setTextColor(resources.getColor(R.color.gray100))
                if (isFirstRun) {
                    otpBinding.tvTimer.text = getString(R.string.retry_via_call_in_seconds, countdown.toString())
                } else {
                    otpBinding.tvTimer.text = getString(R.string.resend_code_in, countdown.toString())
                }
                startCountdown(isFirstRun)
            }
        }
    }

    /**
     * The prefilled option hands the host a bundle with "param_prefilled_cred" set to "1".
     */
    fun showTrueProfileDialog() {
        val trueProfileDialog = AlternateLoginDialog(requireContext(), null, object :
            AlternateLoginDialog.Callback {
            override fun onSignInSelected() {
               listener?.onSignInClicked()
            }

            override fun onPrefilledLoginSelected() {
                listener?.let {
                    val bundle = Bundle()
                    bundle.putString("param_prefilled_cred", "1")
                    it.onPrefilledLogin(bundle)
                }
            }
        })

        if (!trueProfileDialog.isShowing) {
            trueProfileDialog.show()
        }
    }

    /**
     * submitOtp passes five arguments, so trueProfile and authPayload take their null defaults.
     */
    interface OtpSubmitListener {
        fun onOTPSubmit(
            credential: String = "",
            otp: String = "",
            otpMode: Int,
            sessionId: Long = -1L,
            backToLoginSelection: Boolean = false,
            trueProfile: TrueProfile? = null,
            authPayload: AuthPayload? = null
        )
    }

    /**
     * Callbacks to the hosting activity for leaving this step.
     */
    interface OtpActionListener {
        fun onSignInClicked()

        fun onPrefilledLogin(bundle: Bundle)

        fun onBackPressedFromFragment()
    }

}
