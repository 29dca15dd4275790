/*
 * Lets a user add a parent to a student, or edit an existing parent's name, mobile number and
 * email. onCreate reads the ids and any existing contact details from intent extras. It picks add
 * or edit mode by whether a number or email came in. It takes the mobile regex, the country code
 * and the mandatory contact channel from the organization held by the injected presenter. In add
 * mode the contact picker can fill the form. Save validates the form and hands it to the
 * presenter, and onParentSaved then closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.common.userprofile.editparent

import addeditparent.ParentPresenter
import addeditparent.ParentView
import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.app.utils.OnboardingUtils
import extensions.isEditable
import extensions.isLocked
import extensions.isNullOrEmpty
import extensions.isValidEmail
import extensions.isValidMobile
import extensions.toVisibility
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_add_edit_parent.*

class AddEditParentActivity : BaseActivity(), ParentView {

    companion object {
        const val REQUEST_ADD_FROM_CONTACTS = 101
        const val EXTRA_STUDENT_ID = "EXTRA_STUDENT_ID"
        const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
        const val EXTRA_USER_NAME = "EXTRA_USER_NAME"
        const val EXTRA_USER_NUMBER = "EXTRA_USER_NUMBER"
        const val EXTRA_USER_EMAIL = "EXTRA_USER_EMAIL"
        const val SIGNED_UP_KEY = "SIGNED_UP_KEY"
    }

    // Set in onCreate from the organization's saveUserInfoType; they drive the mandatory markers
    // and the empty-field checks on save.
    private var mobileRequired = false
    private var emailRequired = false

    @Inject
    lateinit var presenter: ParentPresenter<ParentView>

    var editMode = false
    var mobilePattern: Regex? = null
    var studentId: Int? = -1
    var parentId: Int? = -1
    var userName: String? = ""
    var userNumber: String? = ""
    var userEmail: String? = ""
    // These defaults last only until onCreate overwrites them from intent extras and the
    // organization.
    var signedUpKey = OnboardingUtils.TriState.NO.value
    var saveUserInfoType = OnboardingUtils.ContactChannel.MOBILE.value

    private var countryIso = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_edit_parent)

        // Must run before any presenter call below, since presenter is lateinit and
        // getOrganization is used right after.
        initPresenter()

        // A missing id extra gives -1, the same value the save path sends when the id is null.
        studentId = intent.getIntExtra(EXTRA_STUDENT_ID, -1)
        parentId = intent.getIntExtra(EXTRA_PARENT_ID, -1)
        userName = intent.getStringExtra(EXTRA_USER_NAME)
        userNumber = intent.getStringExtra(EXTRA_USER_NUMBER)
        userEmail = intent.getStringExtra(EXTRA_USER_EMAIL)
        signedUpKey = intent.getIntExtra(SIGNED_UP_KEY, OnboardingUtils.TriState.NO.value)

        mobilePattern = presenter.getOrganization()?.mobileRegex?.toRegex()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (userName != null) {
            etName?.setText(userName)
        }
        if (userEmail != null) {
            etEmail?.setText(userEmail)
            // The email field is enabled only when isEditable allows it for the signed-up state,
            // and is greyed out otherwise.
            etEmail?.isEnabled = isEditable(signedUpKey)
            if (!isEditable(signedUpKey))
                etEmail?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }
        // The mode depends only on number and email, so a name alone still opens the screen in add
        // mode.
        if (isNullOrEmpty(userNumber) && isNullOrEmpty(userEmail)) {
            //Add mode
            editMode = false
            (supportActionBar)?.title = getString(R.string.add_parent)
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            etEmail?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        } else {
            //Edit Mode
            editMode = true
            (supportActionBar)?.title = getString(R.string.edit_parent)
        }

        if (!isNullOrEmpty(userNumber)) {
            // Keeps digits only, then cuts off a leading country code. For example, with
            // countryIso "91", "+91 98765 43210" becomes "919876543210" and then "9876543210". An
            // empty countryIso matches every string and removes nothing.
            userNumber = userNumber?.replace("[^0-9]".toRegex(), "")?.trim()
            countryIso = presenter.getOrganization()?.countryISO ?: ""
            if (userNumber?.startsWith(countryIso) == true) {
                userNumber = userNumber?.substring(countryIso.length, userNumber!!.length)
            }
            etNumber?.setText(userNumber)
            etNumber?.isEnabled = isEditable(signedUpKey)
            if (isLocked(signedUpKey))
                etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        saveUserInfoType = presenter.getOrganization()?.saveUserInfoType
                ?: OnboardingUtils.ContactChannel.MOBILE.value
        // BOTH makes both fields mandatory. A missing organization or field falls back to MOBILE,
        // and any other value makes neither field mandatory.
        mobileRequired = saveUserInfoType == OnboardingUtils.ContactChannel.MOBILE.value || saveUserInfoType == OnboardingUtils.ContactChannel.BOTH.value
        emailRequired = saveUserInfoType == OnboardingUtils.ContactChannel.EMAIL.value || saveUserInfoType == OnboardingUtils.ContactChannel.BOTH.value

        mandatory_number.visibility = mobileRequired.toVisibility()
        mandatory_email.visibility = emailRequired.toVisibility()

        llAddFromContacts.setOnClickListener { onAddFromContactsClick(it) }
        btnSave.setOnClickListener { onSaveClick(it) }
        btnCancel.setOnClickListener { onCancelClick(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful contact-picker result that carries both the name and number extras
        // fills the form.
        if (requestCode == REQUEST_ADD_FROM_CONTACTS && resultCode == RESULT_OK && data != null
                && data.hasExtra("name") && data.hasExtra("number")) {
            val name = data.getStringExtra("name")
            var number = data.getStringExtra("number")?.replace("[^0-9]".toRegex(), "")?.trim()
            // Drop a leading "91" country code from 12-digit numbers
            if (number != null && number.length > 10 && number.startsWith("91") && number.length == 12) {
                // For example, "+91 98765-43210" strips to "919876543210" (12 digits) and becomes
                // "9876543210"; an 11-digit number is kept as is.
                number = number.substring(2)
            }
            if (name != null && number != null) {
                setContactFields(name, number)
            }
        }
    }

    // Returns an empty string when the organization or its country ISO is null.
    override fun getCountryCode(): String {
        return presenter.getOrganization()?.countryISO ?: ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onAddFromContactsClick(view: View) {
        startActivityForResult(AddParentFromContactsActivity.newIntent(this, true), REQUEST_ADD_FROM_CONTACTS)
    }

    private fun onSaveClick(view: View) {
        hideKeyboard()
        // Checks run in order and only the first failure is shown: empty required fields first,
        // then a name of at least 3 characters, then the mobile and email formats for the channels
        // saveUserInfoType requires.
        when {
            etName.text.isNullOrEmpty() -> showError(getString(R.string.name_cant_be_empty))
            etNumber.text.isNullOrEmpty() && mobileRequired -> showError(getString(R.string.mobile_no_cant_be_empty))
            etEmail.text.isNullOrEmpty() && emailRequired -> showError(getString(R.string.email_id_cant_be_empty))
            // The !! holds because the first branch already handled an empty name.
            etName.text!!.length < 3 -> showError(getString(R.string.name_should_be_at_least_3_char))
            (saveUserInfoType == OnboardingUtils.ContactChannel.MOBILE.value || saveUserInfoType == OnboardingUtils.ContactChannel.BOTH.value) && !etNumber.text.toString().isValidMobile(mobilePattern) -> showError(getString(R.string.invalid_mobile_info))
            (saveUserInfoType == OnboardingUtils.ContactChannel.EMAIL.value || saveUserInfoType == OnboardingUtils.ContactChannel.BOTH.value) && !isValidEmail(etEmail.text.toString()) -> showError(getString(R.string.invalid_error_info))
            // Edit mode updates the parent by parentId with the PARENT role, while add mode
            // attaches a new parent to studentId.
            editMode -> {
                Analytics.logEvent("Profile_Parent Edit Save", HashMap(), this)
                presenter.updateParent(etName.text.toString(), etNumber.text.toString(), etEmail.text.toString(), parentId
                        ?: -1, OnboardingUtils.UserRole.PARENT.value)
            }
            else -> {
                Analytics.logEvent("Profile_Parent Add Save", HashMap(), this)
                presenter.addParent(etName.text.toString(), etNumber.text.toString(), etEmail.text.toString(), studentId
                        ?: -1)
            }
        }
    }

    private fun onCancelClick(view: View) {
        onBackPressed()
    }

    // Also reached from onActivityResult; the email field is left unchanged.
    override fun setContactFields(name: String, mobile: String) {
        etName.setText(name)
        etNumber.setText(mobile)
    }

    fun initPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    // RESULT_OK goes back to whichever screen started this one for a result.
    override fun onParentSaved() {
        setResult(RESULT_OK)
        finish()
    }
}
