/*
 * Collects the login credential, either a mobile number or an email address depending on the
 * organisation's loginType, and checks it locally before calling the CredentialsListener. The
 * settings arrive as JSON in the arguments and are parsed in onCreateView, which also sets the
 * title, the country-code prefix and the keyboard type. handleNext validates the entry and, on
 * success, hides the keyboard and passes the trimmed value on; handleBack closes the activity. The
 * listener comes from the host context in onAttach.
 */
package login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.data.model.splash.OrgSettingsResponse
import com.google.gson.Gson
import extensions.isValidEmail

/**
 * The login sheet's page where the user gives the mobile number (or, when the organisation logs
 * in by email, the email address) that the code is sent to. Nothing is asked of the server until
 * the entry is valid.
 */
class CredentialsFragment : Fragment(), LoginPage {

    interface CredentialsListener {
        fun onPrefilledCredentials(credentials: String?)

        fun onEmailEntered(email: String?)

        fun onVerificationRequested(credentials: String)

        fun onBundleReceived(data: Bundle)
    }

    companion object {
        private const val ARG_SETTINGS = "param_org_settings"

        fun newInstance(settings: OrgSettingsResponse.OrgSettings): CredentialsFragment =
            CredentialsFragment().apply {
                arguments = Bundle().apply { putString(ARG_SETTINGS, Gson().toJson(settings)) }
            }
    }

    private var listener: CredentialsListener? = null
    /**
     * These defaults apply until onCreateView parses the arguments, so byEmail is false unless the
     * parsed loginType is 1.
     */
    private var settings = OrgSettingsResponse.OrgSettings()
    private var input: EditText? = null
    private var error: TextView? = null
    /**
     * A getter rather than a stored value, so it follows settings once they are replaced in
     * onCreateView.
     */
    private val byEmail get() = settings.loginType == 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? CredentialsListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The settings are parsed here rather than in onCreate, so handleNext called before the
        // view exists checks against the defaults.
        arguments?.getString(ARG_SETTINGS)?.let { settings = Gson().fromJson(it, OrgSettingsResponse.OrgSettings::class.java) }
        val root = inflater.inflate(R.layout.fragment_credentials, container, false)
        input = root.findViewById(R.id.et_credentials)
        error = root.findViewById(R.id.tv_credentials_error)
        root.findViewById<TextView>(R.id.tv_credentials_title).setText(
            if (byEmail) R.string.enter_your_email else R.string.enter_your_mobile_number)
        root.findViewById<TextView>(R.id.tv_country_code).apply {
            // The prefix is hidden for email login or when countryISO is null or empty. Otherwise
            // a countryISO of X is shown as "+X".
            visibility = if (byEmail || settings.countryISO.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = "+${settings.countryISO}"
        }
        // The email variation is combined with the text class; the phone class alone brings up the
        // numeric keypad.
        input?.inputType = if (byEmail) android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or android.text.InputType.TYPE_CLASS_TEXT
        else android.text.InputType.TYPE_CLASS_PHONE
        return root
    }

    /** Puts the given mobile number or email in the field (flow 100 or 101: both prefill). */
    fun setNavigation(navigation: Pair<Int, String?>) {
        input?.setText(navigation.second)
    }

    override fun handleNext() {
        // The entry is trimmed first, so an entry of only spaces counts as empty.
        val value = input?.text?.toString()?.trim().orEmpty()
        val problem = when {
            value.isEmpty() -> if (byEmail) R.string.email_id_cant_be_empty else R.string.mobile_no_cant_be_empty
            byEmail && !isValidEmail(value) -> R.string.enter_valid_email
            // matches needs the whole value to fit the organisation's mobileRegex, or digits only
            // when none is set. Example: under the default, "98 76" fails because of the space,
            // while "9876" passes.
            !byEmail && !value.matches(settings.mobileRegex?.toRegex() ?: Regex("[0-9]+")) -> R.string.enter_valid_mobile
            else -> null
        }
        error?.visibility = if (problem == null) View.GONE else View.VISIBLE
        if (problem != null) {
            error?.setText(problem)
            return
        }
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(input?.windowToken, 0)
        listener?.onVerificationRequested(value)
    }

    override fun handleBack() {
        activity?.finish()
    }
}
