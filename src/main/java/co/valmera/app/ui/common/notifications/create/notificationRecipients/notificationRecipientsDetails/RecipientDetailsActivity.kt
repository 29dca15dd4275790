/*
 * Shows a list of batches or courses that the user ticks, either as a single-choice picker that
 * leads to a video template form or as a multi-select whose choices are handed back to the calling
 * screen. onCreate reads the recipient type, injects and attaches the presenter, then initViews
 * wires the toolbar, search and buttons and asks the presenter to fetch recipients, which come
 * back through onRecipientsLoaded where the adapter is built. Selection lives in two maps keyed by
 * recipient value plus the allSelected flag; the adapter's check callback updates them and
 * submitSelection reads them. Because the adapter is lateinit, search and select-all check
 * isInitialized until data has arrived.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.grow.videos.VideoEditFormActivity
import co.valmera.app.utils.OnboardingUtils
import co.valmera.fec.R.id as ResourceIds
import javax.inject.Inject
import k6.RecipientsAdapter
import kotlinx.android.synthetic.main.activity_recipient_details.*
import l6.MvpPresenter
import l6.MvpView

class RecipientDetailsActivity : BaseActivity(), MvpView {

    /**
     * Looked up in initViews through the ResourceIds alias rather than this app's R, and tapping
     * it expands the search view.
     */
    var layoutSearch: LinearLayout? = null

    @Inject
    lateinit var presenter: MvpPresenter<MvpView>

    companion object {

        // Every intent built here opens the screen in picker mode; categoryType may be null and is
        // only forwarded to the video editor later.
        fun createIntent(context: Context, selectedTemplateId: String, type: String, categoryType: String?): Intent {
            return Intent(context, RecipientDetailsActivity::class.java)
                    .apply {
                        putExtra("IS_USED_AS_PICKER", true)
                        putExtra("PARAM_TEMPLATE_ID", selectedTemplateId)
                        putExtra("PARAM_RECIPIENT_TYPE", type)
                        putExtra("PARAM_CATEGORY_TYPE", categoryType)
                    }
        }
    }

    /**
     * Stays false unless the intent carries the flag; picker mode turns items into radio choices
     * and hides select-all.
     */
    private var isUsedAsPicker: Boolean = false
    /**
     * Keyed by RecipientModel.value; each check change removes the recipient from one map and puts
     * it in the other.
     */
    var selectedRecipients: HashMap<Int, RecipientModel> = HashMap()
    var unselectedRecipients: HashMap<Int, RecipientModel> = HashMap()
    /**
     * 1 means select-all is on and 0 means off; it is returned to the caller as
     * PARAM_ALL_SELECTED.
     */
    var allSelected: Int = 0
    /**
     * Holds the picked recipient's value in picker mode; while it equals the INVALID sentinel,
     * submitSelection shows a toast instead of fetching a form.
     */
    private var selectedItemId: Int = OnboardingUtils.TriState.INVALID.value
    lateinit var adapter: RecipientsAdapter
    private var selectedName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_details)

        if (intent.hasExtra("IS_USED_AS_PICKER")) {
            intent?.let {
                isUsedAsPicker = it.getBooleanExtra("IS_USED_AS_PICKER", false)
            }
        }

        // Without a recipient type there is nothing to load, so the screen closes before injection
        // or any view setup.
        intent.getStringExtra("PARAM_RECIPIENT_TYPE")?.let {
            setupPresenter()
            initViews(it)
        } ?: run {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like back and never calls setResult, unlike the done button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // In picker mode the title depends on the type; any type other than batch or course leaves
        // it unset.
        if (isUsedAsPicker) {
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "batch" -> {
                    toolbar.title = resources.getString(R.string.choose_batch)
                }
                "course" -> {
                    toolbar.title = resources.getString(R.string.choose_course)
                }
            }
        } else {
            toolbar.title = resources.getString(R.string.select_recipients)
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setupPresenter() {
        // Injection has to happen before onAttach and before initViews calls
        // presenter.fetchRecipients, or the lateinit presenter throws.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun openVideoEditor(form: TemplateForm?) {
        // The presenter passes null when no form could be obtained, so only a generic error is
        // shown.
        if (form == null) {
            showError(getString(R.string.something_went_wrong))
        } else {
            VideoEditFormActivity.createIntent(this, form, true, intent.getStringExtra("PARAM_CATEGORY_TYPE"))
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .let {
                        startActivity(it)
                    }
        }
    }

    /**
     * The search plate is painted white, and the tv_search hint is hidden while the search view is
     * expanded; returning false from the close listener keeps SearchView's own close handling.
     */
    fun setupSearchView() {
        search_view.apply {
            val id = findViewById<View>(R.id.search_plate)
            id.setBackgroundColor(resources.getColor(R.color.white))
            setOnSearchClickListener {
                tv_search.visibility = View.GONE
            }
            setOnCloseListener {
                tv_search.visibility = View.VISIBLE
                false
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                // An empty query is passed as null to clear the filter, and the count label is
                // refreshed because it counts filteredRecipients; typing before data loads does
                // nothing.
                override fun onQueryTextChange(newText: String): Boolean {
                    if (::adapter.isInitialized) {
                        if (TextUtils.isEmpty(newText)) {
                            adapter.filterRecipients(null)
                        } else {
                            adapter.filterRecipients(newText)
                        }
                        updateCountLabel()
                    }
                    return true
                }
            })
        }
    }

    fun onSearchClicked() {
        // Only expands the search view when it is collapsed, so repeated taps are harmless.
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    fun initViews(recipientType: String) {
        setupToolbar()
        setupSearchView()
        layoutSearch = findViewById(ResourceIds.layout_search)

        layoutSearch?.setOnClickListener {
            onSearchClicked()
        }

        presenter.fetchRecipients(recipientType)
        if (isUsedAsPicker) {
            when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                "batch" -> {
                    b_done.text = getString(R.string.add_batch)
                }
                "course" -> {
                    b_done.text = getString(R.string.add_course)
                }
            }
        }

        // The type captured here is the one submitted back to the caller in non-picker mode.
        b_done.setOnClickListener {
            submitSelection(recipientType)
        }

        if (isUsedAsPicker) {
            tv_recipient_select_all.visibility = View.GONE
        } else {
            tv_recipient_select_all.setOnClickListener {
                // Toggles the flag: for example 0 becomes 1, the label switches to the deselect
                // text and the adapter gets 1.
                allSelected = if (allSelected == 1) 0 else 1
                setSelectAllLabel(allSelected == 1)
                if (::adapter.isInitialized) {
                    adapter.setAllSelected(allSelected)
                }
            }
        }
    }

    private fun setSelectAllLabel(isAllSelected: Boolean) {

        // The select-all label is hidden in picker mode, so its text is left alone.
        if (isUsedAsPicker) return

        if (isAllSelected) {
            tv_recipient_select_all.text = getString(R.string.deselect_all)
        } else {
            tv_recipient_select_all.text = getString(R.string.select_all)
        }
    }

    override fun onRecipientsLoaded(data: NotificationRecipientsModel, type: String) {

        // These keys match the extras submitSelection returns, so a caller can reopen the screen
        // with an earlier selection restored.
        if (intent.hasExtra("PARAM_SELECTED_ARRAY")) {
            selectedRecipients = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY").toRecipientMap()
        }
        if (intent.hasExtra("PARAM_UNSELECTED_ARRAY")) {
            unselectedRecipients = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY").toRecipientMap()
        }
        if (intent.hasExtra("PARAM_ALL_SELECTED")) {
            allSelected = intent.getIntExtra("PARAM_ALL_SELECTED", 0)
        }

        var recipientList: ArrayList<RecipientModel>? = null
        // Types other than batch and course return early, leaving no adapter.
        when (type) {
            "batch" -> {
                recipientList = data.data?.responseData?.batchData
            }
            "course" -> {
                recipientList = data.data?.responseData?.courseData
            }
            else -> return
        }
        // Throws if the response has no list for the requested type.
        recipientList!!

        // In picker mode only a single item can be chosen
        if (isUsedAsPicker) {
            // Any restored selection is dropped so the radio list starts with nothing picked.
            selectedRecipients.clear()
            recipientList.forEach {
                it.type = "radio"
            }
        }

        if (selectedRecipients.size > 0) {
            // Marks list items whose value matches a selected recipient; for example a selected
            // entry with value 7 ticks the list item with value 7.
            for ((selectedId, selectedRecipient) in selectedRecipients) {
                var i = 0
                for (recipient in recipientList) {
                    if (selectedRecipient.value == recipient.value) {
                        recipientList[i].isSelected = true
                    }
                    i++
                }
            }
        }


        // With an empty list the adapter is never assigned, so search and select-all keep skipping
        // adapter work.
        if (recipientList.size > 0) {

            adapter = RecipientsAdapter(this, recipientList, object : RecipientsAdapter.OnRecipientCheckListener {
                // comingFromSearch marks changes made while the list is filtered; those never
                // touch the select-all flag or label.
                override fun onCheckChanged(recipient: RecipientModel, comingFromSearch: Boolean) {
                    if (recipient.isSelected) {
                        if (isUsedAsPicker) {
                            selectedItemId = recipient.value
                            selectedName = recipient.name
                        }
                        unselectedRecipients.remove(recipient.value)
                        selectedRecipients.put(recipient.value, recipient)

                        //to check whether all items are checked
                        if (adapter.areAllSelected() && !comingFromSearch) {
                            allSelected = 1
                            setSelectAllLabel(true)
                        }
                    } else {
                        // Clears the picker choice when the picked item itself is unticked.
                        if (!recipient.isSelected && selectedItemId == recipient.value) {
                            selectedItemId = OnboardingUtils.TriState.INVALID.value
                            selectedName = null
                        }
                        selectedRecipients.remove(recipient.value)
                        unselectedRecipients.put(recipient.value, recipient)
                        if (!comingFromSearch) {
                            allSelected = 0
                            setSelectAllLabel(false)
                        }
                    }
                }
            })
            adapter.setSearchMode(false)
            rv_all_recipients.layoutManager = LinearLayoutManager(this)
            rv_all_recipients.adapter = adapter

            if (adapter.areAllSelected()) {
                setSelectAllLabel(true)
            } else {
                setSelectAllLabel(false)
            }
            updateCountLabel()
        }
    }

    /**
     * Callers only reach this after the adapter is assigned; types other than batch and course
     * leave the label unchanged.
     */
    private fun updateCountLabel() {
        when (intent.getStringExtra("PARAM_RECIPIENT_TYPE")) {
            "batch" -> {

                tv_batches_label.text = getString(R.string.batches_recipientList, adapter.filteredRecipients().size)
            }
            "course" -> {
                tv_batches_label.text = getString(R.string.courses_recipientList, adapter.filteredRecipients().size)
            }
        }
    }

    fun submitSelection(type: String) {
        if (isUsedAsPicker) {
            // A missing template id makes a valid pick do nothing at all.
            val selectedTemplateId = intent.getStringExtra("PARAM_TEMPLATE_ID")
            val typeParam = intent.getStringExtra("PARAM_RECIPIENT_TYPE")

            when (typeParam) {
                "batch" -> {
                    if (selectedRecipients.size == 0 || selectedItemId == OnboardingUtils.TriState.INVALID.value) {
                        showToast(R.string.request_choose_batch)
                    } else {

                        selectedTemplateId?.let {
                            // A batch pick goes as the third argument and a course pick as the
                            // second, with the other left null.
                            presenter.fetchTemplateForm(it, null, selectedItemId.toString())
                        }
                    }
                }
                "course" -> {
                    // For example an empty selectedRecipients map shows the course toast even if
                    // selectedItemId is set.
                    if (selectedRecipients.size == 0 || selectedItemId == OnboardingUtils.TriState.INVALID.value) {
                        showToast(R.string.request_choose_course)
                    } else {

                        selectedTemplateId?.let {
                            presenter.fetchTemplateForm(it, selectedItemId.toString(), null)
                        }
                    }
                }
            }

        } else {

            // This local intent shadows the activity's own; the caller receives result code 143
            // with both lists, the all-selected flag and the type.
            val intent = Intent()
            intent.putExtra("PARAM_ALL_SELECTED", allSelected)
            intent.putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", selectedRecipients.toRecipientList())
            intent.putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", unselectedRecipients.toRecipientList())
            intent.putExtra("PARAM_RECIPIENT_TYPE", type)
            setResult(143, intent)
            finish()
        }
    }

    /**
     * Values are copied in HashMap iteration order, not the order shown in the list.
     */
    fun HashMap<Int, RecipientModel>.toRecipientList(): ArrayList<RecipientModel> {
        val recipientList = arrayListOf<RecipientModel>()

        for ((_, objects) in this) {
            recipientList.add(objects)
        }
        return recipientList
    }

    /**
     * A null list yields an empty map; two recipients with the same value keep only the later one.
     */
    fun ArrayList<RecipientModel>?.toRecipientMap(): HashMap<Int, RecipientModel> {
        val map = HashMap<Int, RecipientModel>()

        if (this == null) {
            return map
        }

        this.forEach {
            val key = it.value
            map[key] = it

        }
        return map
    }
}
