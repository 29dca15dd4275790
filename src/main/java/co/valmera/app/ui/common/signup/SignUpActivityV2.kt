/*
 * Finishes registration for a user whose mobile number or email was already entered, by collecting
 * a name plus the other identifier and submitting it through SignUpViewModel. onCreate reads the
 * launch extras and finishes at once if a required one is missing; setupViewModel then wires the
 * sign-up state observer and the fingerprinter, and setupViews builds the form before prefilling
 * it. Continue validates the input and either submits directly or first opens a login bottom sheet
 * for OTP verification, whose token and session id come back through onActivityResult and trigger
 * a resubmission. Each submission waits for a device fingerprint before calling signUp. A SUCCESS
 * state either opens verification or navigates to a home screen and logs analytics.
 */
package co.valmera.app.ui.common.signup

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.OnboardingUtils
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.signal_providers.StabilityLevel
import com.truecaller.android.sdk.TrueProfile
import databinding.ActivitySignupV2Binding
import dialogs.CountryPickerDialog
import events.AppEventType
import extensions.isNullOrInvalid
import extensions.isTrue
import extensions.isValid
import extensions.isValidMobile
import extensions.highlight
import extensions.toVisibility
import helpers.DeeplinkNavigator
import helpers.FingerprinterProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tracking.EventLogger
import viewmodels.SignUpViewModel
import java.util.Locale

class SignUpActivityV2 : BaseActivity(), CountryPickerDialog.OnCountrySelectedListener {
    /**
     * Details passed at launch. A valid type on it fixes the submitted role and hides the
     * parent-login option, and its name, mobile and email lock the matching fields.
     */
    private var userModel: UserBaseModel? = null
    private var countryCode: String? = null
    private var trueProfile: TrueProfile? = null
    private var whatsappId: String? = null
    private var selectedCountry: CountryResponse? = null
    /**
     * True from the start when loginType is 0, and cleared whenever a country is picked. While
     * true, a valid mobile number is submitted without the OTP verification step.
     */
    private var parentLoginSelected = false
    /**
     * TriState value. Only YES routes a valid mobile number through the login bottom sheet before
     * sign-up.
     */
    private var mobileVerificationRequired = OnboardingUtils.TriState.NO.value
    /**
     * TriState value. When true, back restarts the splash screen instead of returning a result.
     */
    private var startedByGuest = OnboardingUtils.TriState.NO.value
    private var parentLoginAvailable = false
    /**
     * Both are assigned in setupViewModel, which must run before submitSignUp reads fingerprinter.
     */
    lateinit var fingerprinterProvider: FingerprinterProvider
    lateinit var fingerprinter: Fingerprinter
    /**
     * 0 hides the email field and 1 hides the phone field. The -1 default from the intent leaves
     * both visible.
     */
    private var signUpInfoType: Int? = null
    /**
     * Used only when the primary field is hidden: 1 shows it anyway, 0 hides it, and any other
     * value keeps the layout's own visibility.
     */
    private var secondaryVisible: Int? = null
    private lateinit var binding: ActivitySignupV2Binding
    /**
     * Holds the grouped list with header entries, so it feeds the country picker directly.
     */
    private var countryList: ArrayList<CountryResponse>? = null
    /**
     * 0 means the passed identifier is the mobile number and the form asks for email; 1 means the
     * passed identifier is the email and the form asks for a mobile number.
     */
    private var loginType = 0
    private var mobileOrEmail: String? = null
    /**
     * Stays empty until verification returns a token or the launch extras carry one together with
     * a non-zero session id.
     */
    private var otpToken: String? = ""
    private var phoneVisible = true
    private var emailVisible = true
    private var sessionId: Long = 0
    /**
     * Makes the "set by your tutor" message show at most once per activity instance.
     */
    private var nameMessageShown = false
    private lateinit var viewModel: SignUpViewModel

    override fun onCountrySelected(countryResponse: CountryResponse) {
        // A typed number belonged to the previous country, so it is cleared; a locked prefilled
        // number is kept. Resetting parentLoginSelected sends the next submit through the
        // mobile-verification check.
        parentLoginSelected = false
        if (binding.etMobile.isFocusable) {
            binding.etMobile.setText("")
        }
        selectedCountry = countryResponse
        // The validation in setupViews compares this label with the org's country code after
        // stripping "+", so the text set here decides whether the mobile regex applies.
        binding.tvCountryCode.text = countryResponse.countryISO
    }

    // Inserts a header entry (the upper-case first letter) before each run of countries sharing a first letter
    private fun groupCountriesByLetter(list: ArrayList<CountryResponse>?): ArrayList<CountryResponse> {
        val groupedList = ArrayList<CountryResponse>()
        // Assumes the list is sorted by name, because only adjacent entries are compared. For
        // example, Algeria, Angola, Belgium becomes "A", Algeria, Angola, "B", Belgium. Each
        // countryname must be non-null and non-empty, or the !! and [0] throw. A null list yields
        // an empty result.
        list?.forEachIndexed { index, current ->
            if (index == 0) {
                val header = CountryResponse().apply {
                    countryname = current.countryname!![0].toString().uppercase(Locale.getDefault())
                    isHeader = true
                }
                groupedList.add(header)
                groupedList.add(current)
            } else {
                val previous = list[index - 1]
                val currentFirstChar = current.countryname!![0].toString().lowercase(Locale.getDefault())
                val previousFirstChar = previous.countryname!![0].toString().lowercase(Locale.getDefault())
                if (currentFirstChar == previousFirstChar) {
                    groupedList.add(current)
                } else {
                    val newHeader = CountryResponse().apply {
                        countryname = current.countryname!![0].toString().uppercase(Locale.getDefault())
                        isHeader = true
                    }
                    groupedList.add(newHeader)
                    groupedList.add(current)
                }
            }
        }
        return groupedList
    }

    /**
     * Matches courtryCode against the launch country code, ignoring case. Returns null when the
     * list is null or empty or nothing matches.
     */
    private fun findCountryByCode(): CountryResponse? {
        return if (!countryList.isNullOrEmpty()) {
            countryList?.firstOrNull { it.courtryCode.equals(countryCode, ignoreCase = true) }
        } else null
    }

    /**
     * The name is always required. Email is required only for loginType 0 with a visible email
     * field, and mobile only for loginType 1 with a visible phone field. Every text watcher calls
     * this.
     */
    private fun updateSubmitButton() {
        var isDisabled = binding.etName.text.run { isNullOrBlank() }
        if (loginType == 0 && emailVisible) {
            isDisabled = isDisabled || binding.etEmail.text.run { isNullOrBlank() }
        }
        if (loginType == 1 && phoneVisible) {
            isDisabled = isDisabled || binding.etMobile.text.run { isNullOrBlank() }
        }
        binding.btnContinue.isEnabled = isDisabled.not()
    }

    /**
     * Relies on mobileOrEmail being non-null, which onCreate guarantees by finishing when that
     * extra is absent.
     */
    private fun submitSignUp() {
        val name = binding.etName.text.toString().trim()
        val email: String
        val mobile: String

        // The passed identifier fills whichever of mobile or email the form did not ask for.
        if (loginType == 0) {
            email = binding.etEmail.text.toString().trim()
            mobile = mobileOrEmail!!
        } else {
            email = mobileOrEmail!!
            mobile = binding.etMobile.text.toString().trim()
        }

        // Falls back to the organisation's country code, or "91" when that is unset, when no
        // country is picked or its ISO text is empty. Plus signs, spaces and commas are
        // stripped, e.g. "+ 91" becomes "91".
        var code = viewModel.getDataManager().getOrgSettings()?.data?.countryISO
            ?.replace("+", "")?.trim()
            .takeUnless { it.isNullOrEmpty() } ?: "91"
        if (selectedCountry != null && !TextUtils.isEmpty(selectedCountry!!.countryISO)) {
            code = selectedCountry!!.countryISO!!.trim()
                .replace("+", "")
                .replace(" ", "")
                .replace(",", "")
        }
        // A valid type on the passed user model wins. Otherwise the parent checkbox chooses
        // between PARENT and STUDENT.
        val role: Int? = if (userModel?.type.isNullOrInvalid().not()) {
            userModel?.type
        } else {
            if (binding.cbParentLogin.isChecked) OnboardingUtils.UserRole.PARENT.value
            else OnboardingUtils.UserRole.STUDENT.value
        }

        // The fingerprint is computed asynchronously, and signUp runs only in its callback on the
        // main dispatcher. The outcome arrives through the getSignUpState observer, not as a
        // return value.
        fingerprinter.getFingerprint(StabilityLevel.STABLE) { fingerPrintResult ->
            CoroutineScope(Dispatchers.Main).launch {
                viewModel.signUp(
                    role,
                    name,
                    code,
                    mobile,
                    email,
                    otpToken,
                    sessionId,
                    trueProfile,
                    whatsappId,
                    fingerPrintResult
                )
            }
        }
    }

    /**
     * Shows a custom-layout dialog. The window background is made transparent so only the layout's
     * own background shows, and the button just dismisses the dialog.
     */
    private fun showParentLoginInfo() {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_parent_login_info, null)
        builder.setView(dialogView)
        builder.setCancelable(true)

        val dialog = builder.create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogView.findViewById<AppCompatButton>(R.id.btnUnderStood).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Launches verification. The result returns with request code 1354, which onActivityResult
     * matches.
     */
    private fun openLoginBottomSheet() {
        val deeplinkUrl = DeeplinkModel()
        deeplinkUrl.screen = "UTIL_LOGIN_REGISTRATION"
        deeplinkUrl.paramOne = "verification_only"
        // The entry point makes the login sheet hand the code back as this screen's result.
        deeplinkUrl.paramThree = "sign_up_screen"
        // Prefills the sheet with the identifier typed on this screen: mobile for loginType 1,
        // email for loginType 0 when the email field is shown, otherwise empty.
        deeplinkUrl.paramTwo = if (loginType == 1) {
            binding.etMobile.text?.toString()
        } else if (loginType == 0 && emailVisible) {
            binding.etEmail.text?.toString()
        } else {
            ""
        }
        val intent = Intent(this, LoginBottomSheetActivity::class.java)
        intent.putExtra("DEEPLINK_MODEL", deeplinkUrl)
        startActivityForResult(intent, 1354)
    }

    /**
     * Runs at the end of setupViews, after the text watchers are attached, so each setText here
     * also refreshes the continue button. A locked field is made non-focusable with TYPE_NULL
     * input and a gray background.
     */
    private fun prefillFields() {
        userModel?.let {
            if (!TextUtils.isEmpty(it.name)) {
                binding.etName.setText(it.name)
                binding.llName.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                binding.etName.isFocusable = false
                binding.etName.inputType = InputType.TYPE_NULL
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))

                binding.etName.setOnClickListener {
                    if (nameMessageShown.not()) {
                        displayMessage(
                            getString(R.string.name_has_been_set_by_your_tutor),
                            true
                        )
                        nameMessageShown = true
                    }
                }
            } else {
                // With no name on the user model, a Truecaller profile supplies "first last" and
                // the cursor moves to its end.
                trueProfile?.let {
                    val firstName = it.firstName
                    val lastName = it.lastName
                    binding.etName.setText("$firstName $lastName")
                    binding.etName.setSelection(binding.etName.length())
                }
                binding.etName.isEnabled = true
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            if (loginType == 1 && !TextUtils.isEmpty(it.mobile)) {
                val mobile = it.mobile!!

                // Strips a leading "0", "91" or "+91" from numbers longer than ten digits
                val cleanedMobile = if (mobile.length > 10) {
                    when {
                        mobile.startsWith("0") -> mobile.substring(1)
                        mobile.startsWith("91") -> mobile.substring(2)
                        mobile.startsWith("+91") -> mobile.substring(3)
                        else -> mobile
                    }
                } else {
                    mobile
                }

                binding.etMobile.setText(cleanedMobile)
                binding.etMobile.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                binding.etMobile.isFocusable = false
                binding.etMobile.inputType = InputType.TYPE_NULL
            }
            if (loginType == 0 && !TextUtils.isEmpty(it.email)) {
                binding.etEmail.setText(it.email)
                binding.etEmail.isFocusable = false
                binding.etEmail.inputType = InputType.TYPE_NULL
                binding.etEmail.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
            } else {
                // Also runs for loginType 1, where the email field is hidden.
                if (trueProfile != null && trueProfile?.email.isValid()) {
                    binding.etEmail.setText(trueProfile?.email)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the bottom sheet counts. A missing token becomes "" and a
        // missing session id becomes 0 before the sign-up is resubmitted.
        if (requestCode == 1354 && resultCode == RESULT_OK) {
            otpToken = data?.getStringExtra("param_otp_token").orEmpty()
            sessionId = data?.getLongExtra("param_session_id", 0L) ?: 0L
            submitSignUp()
        }
    }

    override fun onBackPressed() {
        // A guest-started flow restarts the splash screen in a cleared task. Otherwise the
        // identifier is handed back to the caller as the result.
        if (startedByGuest.isTrue()) {
            val intent = Intent(this, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("param_email_num", mobileOrEmail)
            setResult(RESULT_OK, intent)
            finish()
        }
        super.onBackPressed()
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignupV2Binding.inflate(layoutInflater).also { setContentView(it.root) }
        intent?.let {
            // The identifier, the user details and the country code are required; without any of
            // them the screen closes before any view is set up.
            if (it.getStringExtra("param_mobile_number_or_email") == null || it.getParcelableExtra<Parcelable>(
                    "param_details"
                ) == null || it.getStringExtra("param_country_code") == null
            ) {
                finish()
                return
            }
            if (it.getParcelableExtra<TrueProfile>("param_truecaller_profile") != null) {
                trueProfile =
                    it.getParcelableExtra<TrueProfile>("param_truecaller_profile")
            }
            // Token and session id are taken together, only when the token exists and the session
            // id is non-zero.
            if (it.getStringExtra("param_otp_token") != null && it.getLongExtra(
                    "param_session_id",
                    0
                ) != 0.toLong()
            ) {
                sessionId = it.getLongExtra("param_session_id", 0)
                otpToken = it.getStringExtra("param_otp_token") ?: ""
            }
            mobileOrEmail = it.getStringExtra("param_mobile_number_or_email")
            loginType =
                it.getIntExtra("param_login_type", 0)
            // Email-entry sign-ups skip the mobile-verification branch in the continue handler.
            if (loginType == 0) {
                parentLoginSelected = true
            }
            userModel = it.getParcelableExtra("param_details")
            countryCode =
                it.getStringExtra("param_country_code").orEmpty()
            mobileVerificationRequired = it.getIntExtra(
                "param_is_mobile_verification_required",
                OnboardingUtils.TriState.NO.value
            )
            it.getIntExtra(
                "param_is_retry_via_call_enabled",
                OnboardingUtils.TriState.YES.value
            )
            it.getParcelableArrayListExtra<CountryResponse>("param_country")?.let {
                countryList = groupCountriesByLetter(
                    it
                )
            }
            startedByGuest = it.getIntExtra(
                "param_startedby_guest",
                OnboardingUtils.TriState.NO.value
            )
            it.getIntExtra(
                "param_is_email_required",
                OnboardingUtils.TriState.NO.value
            )
            // Only an explicit YES enables parent login; any other value counts as unavailable.
            parentLoginAvailable = it.getIntExtra(
                "param_parent_login_available",
                OnboardingUtils.TriState.NO.value
            ) == OnboardingUtils.TriState.YES.value
            signUpInfoType =
                it.getIntExtra("param_sign_up_info_type", -1)
            secondaryVisible =
                it.getIntExtra("param_is_secondary_visible", -1)
            whatsappId = it.getStringExtra("param_whatsapp_id")
        }
        // setupViewModel must come first, because setupViews reads viewModel and its data manager.
        setupViewModel()
        setupViews()
    }

    private fun setupViewModel() {
        // Injection provides viewModelFactory, so it has to run before the ViewModelProvider line.
        getActivityComponent()?.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[SignUpViewModel::class.java]
        viewModel.getSignUpState().observe(this) {
            // The progress bar shows only while LOADING. The continue button is disabled then and
            // re-enabled on ERROR or after a SUCCESS is handled.
            binding.progressBar.visibility = (it.status == ResourceStatus.LOADING).toVisibility()
            when (it.status) {
                ResourceStatus.LOADING -> {
                    binding.btnContinue.isEnabled = false
                }
                ResourceStatus.ERROR -> {
                    binding.btnContinue.isEnabled = true
                }
                ResourceStatus.SUCCESS -> {
                    when (it.data) {
                        SignUpAction.OPEN_OTP -> {
                            openLoginBottomSheet()
                        }
                        // A stored deeplink is dispatched before the home screen starts.
                        SignUpAction.OPEN_HOME -> {
                            viewModel.getDataManager().getDeeplinkData()?.let {
                                DeeplinkNavigator.handleDeeplink(it)
                            }
                            navigateToHome()
                        }
                        null -> {}
                    }
                    binding.btnContinue.isEnabled = true
                }
            }
        }
        fingerprinterProvider = FingerprinterProvider(ValmeraApplication.context)
        fingerprinter = fingerprinterProvider.getFingerprinter(3)
    }

    /**
     * Reads the visibility flags, builds the form for the current loginType, and attaches the
     * continue, picker and watcher listeners. It ends by resolving the selected country and
     * prefilling fields.
     */
    private fun setupViews() {
        signUpInfoType?.let {
            if (it == 0) {
                emailVisible = false
            } else if (it == 1) {
                phoneVisible = false
            }
        }
        // Example: an org ISO of "91" shows as "+91".
        viewModel.getDataManager().getOrgSettings()?.data?.countryISO?.let {
            binding.tvCountryCode.text = "+$it"
        }
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
        // Shown only when the org allows it and the passed user has no valid type, which matches
        // when submitSignUp consults the checkbox.
        binding.groupParentLogin.visibility =
            if (parentLoginAvailable && userModel?.type.isNullOrInvalid()) View.VISIBLE else View.GONE
        if (loginType == 0) {
            binding.llMobile.visibility = View.GONE
            if (emailVisible) {
                binding.tvTitle.text = getString(R.string.almost_done)
                binding.tvSubtitle.text = getString(R.string.enter_name_and_email_address)
                binding.llEmail.visibility = View.VISIBLE
            } else {
                binding.tvTitle.text = getString(R.string.may_we_know_your_name)
                binding.tvSubtitle.text = getString(R.string.please_enter_your_name)
                when (secondaryVisible) {
                    0 -> binding.llEmail.visibility = View.GONE
                    1 -> binding.llEmail.visibility = View.VISIBLE
                }
            }
        } else if (loginType == 1) {
            binding.tvTitle.text = getString(R.string.almost_done)
            binding.tvSubtitle.text = getString(R.string.enter_name_and_mobile_number)
            binding.llEmail.visibility = View.GONE
            if (phoneVisible) {
                binding.llMobile.visibility = View.VISIBLE
            } else {
                when (secondaryVisible) {
                    1 -> binding.llMobile.visibility = View.VISIBLE
                    0 -> binding.llMobile.visibility = View.GONE
                }
            }
        }
        val mobileRegex: Regex? = viewModel.getDataManager().getOrgSettings()?.data?.mobileRegex?.let {
            Regex(it)
        }
        val orgCountryIso = viewModel.getDataManager().getOrgSettings()?.data?.countryISO
        // For loginType 0 the passed mobile number is shown with the org code, e.g. "91" and
        // "9876543210" give "+91-9876543210". An email is shown as is.
        val text = "<font color='#000000'>" +
            (if (loginType == 0) "+$orgCountryIso-$mobileOrEmail" else mobileOrEmail) +
            "</font>"
        // The flags overload of fromHtml exists from API 24. Older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            binding.tvLoggingInUsing.text = Html.fromHtml(
                getString(
                    R.string.you_are_logging_in_using, text
                ), 0
            )
        } else {
            binding.tvLoggingInUsing.text =
                Html.fromHtml(getString(R.string.you_are_logging_in_using, text))
        }
        binding.cbParentLogin.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.tvParentLoginInfo.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        binding.ivParentInfo.setOnClickListener {
            showParentLoginInfo()
        }
        // Checks in order: name, then email (loginType 0) or mobile (loginType 1) when that field
        // is visible. Each failure shows a highlighted error and stops.
        binding.btnContinue.setOnClickListener {
            if (TextUtils.isEmpty(binding.etName.text.toString())) {
                binding.tvErrorName.text = getString(R.string.fill_this_too)
                binding.tvErrorName.visibility = View.VISIBLE
                binding.tvErrorName.highlight()
                return@setOnClickListener
            }
            if (loginType == 0 && emailVisible) {
                if (TextUtils.isEmpty(binding.etEmail.text.toString())) {
                    binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                    binding.tvErrorEmail.visibility = View.VISIBLE
                    binding.tvErrorEmail.highlight()
                    return@setOnClickListener
                } else if (!TextUtils.isEmpty(binding.etEmail.text.toString()) && !viewModel.isValidEmail(
                        binding.etEmail.text.toString()
                            .trim()
                    )
                ) {
                    binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                    binding.tvErrorEmail.visibility = View.VISIBLE
                    binding.tvErrorEmail.highlight()
                    return@setOnClickListener
                }
            } else if (loginType == 1 && phoneVisible) {
                if (TextUtils.isEmpty(binding.etMobile.text.toString())) {
                    binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    binding.tvErrorPhone.highlight()
                    return@setOnClickListener
                }
            }
            // The mobile number is only checked against the org's regex when the org's own country code is selected
            if (!TextUtils.isEmpty(binding.etMobile.text.toString()) && (orgCountryIso?.replace(
                    "+",
                    ""
                ) == binding.tvCountryCode.text.toString()
                    .replace("+", ""))
            ) {
                // For loginType 0 the regex tests the passed identifier rather than the typed
                // field.
                val valid = if (loginType == 0)
                    mobileOrEmail.isValidMobile(mobileRegex)
                else binding.etMobile.text.toString().isValidMobile(mobileRegex)
                if (valid) {
                    // A valid number goes through verification only when parent login is not
                    // selected and verification is required. The OTP result then resubmits via
                    // onActivityResult.
                    if (parentLoginSelected) {
                        submitSignUp()
                    } else if (mobileVerificationRequired == OnboardingUtils.TriState.YES.value) {
                        openLoginBottomSheet()
                    } else {
                        submitSignUp()
                    }
                } else {
                    binding.tvErrorPhone.text = getString(R.string.invalid_mobile_info)
                    binding.tvErrorPhone.visibility = View.VISIBLE
                    binding.tvErrorPhone.highlight()
                }
            } else {
                // An empty mobile field or a different selected country skips the regex and
                // verification and submits directly.
                submitSignUp()
            }
        }
        // Starts disabled. updateSubmitButton enables it once the required fields have text.
        binding.btnContinue.isEnabled = false
        binding.tvCountryCode.setOnClickListener {
            // The picker gets the current selection (or an empty entry) and the grouped list, and
            // reports back through onCountrySelected.
            val dialog = CountryPickerDialog(
                this,
                selectedCountry ?: CountryResponse(),
                countryList ?: ArrayList(),
                this
            )
            dialog.setupViews()
            dialog.show()
        }
        // Each watcher hides its own error label and recomputes the button state.
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorName.visibility = View.GONE
                updateSubmitButton()
            }
        })
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorEmail.visibility = View.GONE
                updateSubmitButton()
            }
        })
        binding.etMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.tvErrorPhone.visibility = View.GONE
                updateSubmitButton()
            }
        })
        // Resolved from the launch country code before prefilling, so submitSignUp uses that
        // country's ISO unless the user picks another.
        selectedCountry = findCountryByCode()
        prefillFields()
    }

    /**
     * Chooses the destination from the view model: a student gets the APP_LAUNCH event and
     * new_user_registered before StudentHomeActivity, and others go to LoginLandingActivity or
     * HomeActivity. The new task clears the back stack.
     */
    private fun navigateToHome() {

        // Redirecting to preferable homescreen
        val intent = if (viewModel.isStudentLoggedIn()) {

            // capture app launch
            viewModel.logAppEvent(
                AppEventType.APP_LAUNCH.eventId,
                null,
                null,
                null,
                null
            )

            EventLogger
                .logEvent(
                    this@SignUpActivityV2,
                    "new_user_registered",
                    null
                )

            Intent(this@SignUpActivityV2, StudentHomeActivity::class.java)
        } else {
            if (viewModel.shouldOpenLoginLanding()) {
                Intent(this@SignUpActivityV2, LoginLandingActivity::class.java)
            } else {
                Intent(this@SignUpActivityV2, HomeActivity::class.java)
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Forwards a trial-class request from the launching intent to the home screen.
        if (getIntent().hasExtra("OPEN_TRIAL_CLASS_REQUEST")) {
            intent.putExtra(
                "OPEN_TRIAL_CLASS_REQUEST",
                getIntent().getParcelableExtra<Parcelable>("OPEN_TRIAL_CLASS_REQUEST")
            )
        }
        startActivity(intent)

        Analytics.identifyUser(
            viewModel.getDataManager().getUserName(),
            (viewModel.getDataManager().getUserId()),
            viewModel.getDataManager().getOrgCode(),
            this
        )

        val bundle = HashMap<String, Any?>()

        // Marks the source as TRUECALLER when a Truecaller profile was passed, and DEFAULT
        // otherwise. The same bundle goes with both signed_up and logged_in.
        trueProfile?.let {
            bundle["signup_source"] =
                OnboardingUtils.CallerIdProvider.TRUECALLER.value
        } ?: run {
            bundle["signup_source"] =
                OnboardingUtils.CallerIdProvider.DEFAULT.value
        }

        Analytics.logEvent(
            "signed_up",
            bundle,
            this@SignUpActivityV2
        )

        Analytics.logEvent(
            "logged_in",
            bundle,
            this@SignUpActivityV2
        )
        finish()
    }
}
