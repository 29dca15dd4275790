/*
 * Shows a list of contact errors handed in through the launching intent, with an optional header,
 * footer and batch code, and lets the user act on them. onCreate reads the extras, gives the batch
 * code to the view model, then builds the views and the list, and starts observing. The footer
 * button picks its action from the footer's first CTA type: open help and support, ask the view
 * model to update the contacts, or go back. The update's state drives the result: on success the
 * activity returns RESULT_OK and finishes, and on error it only hides the loading indicator so the
 * user stays on the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import helpers.DeeplinkNavigator
import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ResourceStatus
import resource.Resource
import nb.StudentErrorViewModel
import qb.ContactErrorAdapter
import extensions.toVisibility
import v3.StudentErrorListInfoBinding

class StudentErrorListInfoActivity : BaseActivity() {

    lateinit var viewModel: StudentErrorViewModel
    lateinit var binding: StudentErrorListInfoBinding
    private var adapter: ContactErrorAdapter? = null
    private var contactErrors: ArrayList<ContactErrorModel>? = null
    private var header: Header? = null
    private var footer: Footer? = null
    private var batchCode: String? = null

    companion object {
        const val EXTRA_PARAM_ERROR_LIST = "extra_param_error_list"
        const val EXTRA_PARAM_HEADER = "extra_param_header"
        const val EXTRA_PARAM_FOOTER = "extra_param_footer"
        const val EXTRA_PARAM_BATCH_CODE = "extra_param_batch_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentErrorListInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(StudentErrorViewModel::class.java)
        // Extras are read only when the error list extra is present; otherwise header, footer and
        // batch code stay null, so the header, button and divider are hidden and no adapter is
        // attached.
        if (intent != null && intent.getParcelableArrayListExtra<ContactErrorModel>(EXTRA_PARAM_ERROR_LIST) != null) {
            contactErrors = intent.getParcelableArrayListExtra(EXTRA_PARAM_ERROR_LIST)
            header = intent.getParcelableExtra(EXTRA_PARAM_HEADER)
            footer = intent.getParcelableExtra(EXTRA_PARAM_FOOTER)
            batchCode = intent.getStringExtra(EXTRA_PARAM_BATCH_CODE)
        }
        // The batch code is passed even when null, so the view model always receives a value
        // before any update is requested.
        viewModel.setBatchCode(batchCode)
        setupViews()
        setupErrorList()
        observeViewModel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps the update state to the UI: SUCCESS hands the launching intent back as the result and
     * closes the screen, ERROR only hides the loader, LOADING shows it, and any other status is
     * ignored.
     */
    private fun handleResource(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                hideLoading()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
            }
            ResourceStatus.LOADING -> {
                showLoading()
            }
            else -> {
            }
        }
    }

    /**
     * A null footer, null CTA or unknown type all fall through to going back. For help and
     * support, nothing happens unless the organization details carry a help entry with a non-null
     * deeplink, and the navigator gets the organization id and user type rather than that
     * deeplink.
     */
    private fun onFooterCtaClick(view: View) {
        when (footer?.cta1?.type) {
            "HELPANDSUPPORT" -> {
                viewModel.organizationDetails?.helpAndSupport?.let {
                    if (it.deeplink != null) {
                        DeeplinkNavigator.openHelpAndSupport(
                            this,
                            viewModel.dataManager.organizationId,
                            viewModel.currentUser.type
                        )
                    }
                }
            }
            "UPDATE" -> {
                // With no error list, the UPDATE action does nothing and the state observer never
                // fires.
                contactErrors?.let {
                    viewModel.updateContacts(it)
                }
            }
            else -> {
                onBackPressed()
            }
        }
    }

    fun observeViewModel() {
        viewModel.updateContactsState.observe(this) {
            handleResource(it)
        }
    }

    /**
     * The adapter is built only when an error list exists, so rvErrors is left empty otherwise.
     */
    fun setupErrorList() {
        contactErrors?.let {
            adapter = ContactErrorAdapter(it)
            binding.rvErrors.layoutManager = LinearLayoutManager(this)
            binding.rvErrors.adapter = adapter
        }
    }

    fun setClickListeners() {
        binding.btnCta.setOnClickListener {
            onFooterCtaClick(it)
        }
    }

    /**
     * When text2 occurs inside text1, its first occurrence becomes an underlined bold link to help
     * and support. For example, text1 "Need help? Contact support" and text2 "Contact support"
     * give indexOf 11 and a span from 11 to 26. If text2 is absent, the plain text1 is shown, and
     * if either text is null the header text is left unchanged.
     */
    fun setupHighlightedText() {
        val text1 = header?.text1
        val text2 = header?.text2
        if (text1 != null && text2 != null) {
            if (text1.contains(text2)) {
                val clickablePart = object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        DeeplinkNavigator.openHelpAndSupport(
                            this@StudentErrorListInfoActivity,
                            viewModel.dataManager.organizationId,
                            viewModel.currentUser.type
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = true
                        ds.typeface = Typeface.DEFAULT_BOLD
                    }
                }
                val spannableString = SpannableStringBuilder(text1)
                spannableString.setSpan(
                    clickablePart,
                    text1.indexOf(text2),
                    text1.indexOf(text2) + text2.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                binding.tvHeader.apply {
                    text = spannableString
                    // LinkMovementMethod is what lets taps reach the ClickableSpan, and the
                    // transparent highlight stops a coloured box from appearing while the link is
                    // pressed.
                    highlightColor = Color.TRANSPARENT
                    movementMethod = LinkMovementMethod.getInstance()
                }
            } else {
                binding.tvHeader.text = text1
            }
        }
    }

    fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setTitleTextColor(resources.getColor(R.color.white))
            setSupportActionBar(this)
            supportActionBar?.setTitle(R.string.add_student)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun setupViews() {
        setClickListeners()
        setupToolbar()
        binding.tvHeader.visibility = (header != null).toVisibility()
        if (header != null) {
            setupHighlightedText()
        }
        // The count shown is the size of the list received from the intent.
        binding.tvErrorCount.text = getString(R.string.error_count, contactErrors?.size)
        binding.btnCta.visibility = (footer != null).toVisibility()
        binding.footerDivider.visibility = (footer != null).toVisibility()
        // The description view is hidden when the footer or its description is null, and its text
        // is set to the same nullable value.
        binding.tvFooterDescription.visibility = (footer?.description != null).toVisibility()
        binding.tvFooterDescription.text = footer?.description
        footer?.cta1?.text?.let {
            binding.btnCta.text = it
        }
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else.
        footer?.cta1?.color?.let {
            binding.btnCta.setTextColor(Color.parseColor(it))
        }
    }

}
