/*
 * Runs the coupon form that creates a coupon or, when PARAM_EDIT_COUPON is true, edits one whose
 * stored values are loaded into the fields with type and code locked. Four text fields and two
 * limit checkboxes share one text watcher, which recomputes validationState and the submit
 * button's look after every edit. In create mode a second watcher on the code field sends codes of
 * five or more characters through an Rx subject to presenter.checkCouponCode, and the
 * CreateCouponView callbacks set couponCodeUnavailable. On submit the code is upper-cased and
 * per-field errors are shown. Once the state is 2 and the total limit is not below the per-student
 * limit, the form values are written into the model parsed from PARAM_COUPON_BUNDLE and sent as
 * JSON to CouponCourseDetails, with a tag for the chosen audience and course scope. Two info icons
 * reuse one bottom sheet whose three texts are swapped before it is shown.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.fec.R.id as ResourceIds
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import coupon.CreateCouponPresenter
import coupon.CreateCouponView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.coupon_creation.*

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Acts as the CreateCouponView for the injected presenter; onCouponCodeAvailable and
 * onCouponCheckFailed are the only view callbacks overridden here.
 */
class CreateCoupon : BaseActivity(), CreateCouponView {


    /**
     * Set by openCourseDetails to the model it sends, which is the same object as initialModel
     * because buildCouponModel edits and returns that instance.
     */
    private var submittedModel: CouponCreateModel? = null
    /**
     * Parsed from the PARAM_COUPON_BUNDLE JSON in onCreate and filled with the form values on
     * submit; Gson yields null when the extra is absent.
     */
    private var initialModel: CouponCreateModel? = null
    /**
     * Only set in edit mode, from the PARAM_COUPON_CODE JSON, and used to prefill the form.
     */
    private var editCouponModel: CouponListModel? = null
    /**
     * Decides the toolbar title and whether the availability watcher is installed, and is
     * forwarded to CouponCourseDetails.
     */
    private var isEditMode: Boolean = false

    /**
     * Both checkbox listeners are kept in fields so populateFields can detach and reattach them
     * around its own setChecked calls.
     */
    private var perStudentListener: CompoundButton.OnCheckedChangeListener? = null
    private var unlimitedListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * onAttach is called on it in injectDependencies, which onCreate runs before any code can
     * reach checkCouponCode.
     */
    @Inject
    lateinit var presenter: CreateCouponPresenter<CreateCouponView>

    /**
     * One dialog and its inflated content are created once in setupBottomSheet and reused by both
     * info icons.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null


    /**
     * setContentView must come first because every later step uses the synthetic view properties
     * of coupon_creation, and setupBottomSheet runs before the info icons get handlers that show
     * the sheet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_creation)
        injectDependencies()
        setupToolbar()
        setupBottomSheet()
        setupInfoClicks()

        initialModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)

        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (isEditMode) {
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            editCouponModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_CODE"), CouponListModel::class.java)
            // populateFields runs before textWatcher and both checkbox listeners are attached
            // below, so its setText and setChecked calls trigger none of them.
            populateFields(editCouponModel)
        }

        // In edit mode the code field is locked and never rechecked, so no subject or subscription
        // is created and disposable stays null.
        if (!isEditMode) {
            setupCouponCodeWatcher()
        }
        // Every edit in these four fields ends in updateSubmitButton through afterTextChanged; in
        // create mode couponCode also carries the availability watcher, which was added first.
        couponName.addTextChangedListener(textWatcher)
        couponCode.addTextChangedListener(textWatcher)
        editStudentMaximum.addTextChangedListener(textWatcher)
        editCodeMaximum.addTextChangedListener(textWatcher)

        // Whatever the new state, the per-student field is made editable and its box cleared
        // first; if that box was checked, clearing it runs perStudentListener at once and resets
        // the per-student field to 1.
        unlimitedListener = CompoundButton.OnCheckedChangeListener { _, checked ->
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true

            chk_per_student.isChecked = false

            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()

            // Checked locks the total field on the unlimited string and shows the per-student row.
            // Unchecked resets the total to 1000 and per-student to 1, hiding that row and its
            // error, so a submit passes the total-versus-per-student check with 1000 and 1.
            if (checked) {
                editCodeMaximum.setText(getString(R.string.unlimited))
                Toast.makeText(this, getString(R.string.usage_set_to_unlimited), Toast.LENGTH_SHORT).show()
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_per_student.isChecked = false
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false

            } else {
                editCodeMaximum.setText("1000")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
                editStudentMaximumError.visibility = View.GONE
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editCodeMaximum.isFocusable = true
                editCodeMaximum.isFocusableInTouchMode = true
                editCodeMaximum.isClickable = true
            }
        }
        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)
        // Tapping the label flips the checkbox, which runs the same listener as tapping the box
        // itself.
        tv_chk_coupon_unlimited.setOnClickListener {
            chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked
        }

        // Checked shows the unlimited string, which the validity checks accept in place of a
        // number; buildCouponModel reads the checkbox, not this text, and stores -1.
        perStudentListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            couponName.clearFocus()
            couponCode.clearFocus()
            editCodeMaximum.clearFocus()
            editStudentMaximum.clearFocus()

            if (isChecked) {
                editStudentMaximum.setText(getString(R.string.unlimited))
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
            } else {
                editStudentMaximum.setText("1")
                editStudentMaximum.setSelection(1)
                editStudentMaximum.isFocusable = true
                editStudentMaximum.isFocusableInTouchMode = true
                editStudentMaximum.isClickable = true

            }
        }
        chk_per_student.setOnCheckedChangeListener(perStudentListener)
        tv_chk_per_student.setOnClickListener {
            chk_per_student.isChecked = !chk_per_student.isChecked
        }


        button.setOnClickListener {
            // Rewriting the code fires its watchers. textWatcher reruns updateSubmitButton, so
            // validationState below reflects the current fields, and in create mode a code of five
            // or more characters is sent for another availability check.
            couponCode.setText(couponCode.text.toString().uppercase(Locale.ROOT))
            couponCode.setSelection(couponCode.text.toString().length)

            // When the form is not valid, each field's error is recomputed on its own so several
            // can show at once, and the toast appears in every case. Name and code are trimmed
            // first, so "  ab " gets the three-character error.
            if (validationState != 2) {
                if (couponName.text.toString().trim().equals("")) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.field_required)
                } else if (couponName.text.toString().trim().length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                } else {
                    couponNameError.visibility = View.GONE
                }

                if (couponCode.text.toString().trim().equals("")) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = getString(R.string.field_required)
                } else if (couponCode.text.toString().trim().length < 5) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                } else {
                    couponCodeError.visibility = View.GONE
                }

                if (editStudentMaximum.text.toString().trim().equals("")) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = getString(R.string.field_required)
                } else if (!editStudentMaximum.text.toString().trim().isBlank() && !editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true) && Integer.parseInt(editStudentMaximum.text.toString().trim()) == 0) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = getString(R.string.usqage_should_not_0)
                } else {
                    editStudentMaximumError.visibility = View.GONE
                }

                if (editCodeMaximum.text.toString().trim().equals("")) {
                    editCodeMaximumError.visibility = View.VISIBLE
                    editCodeMaximumError.text = getString(R.string.field_required)
                } else if (!editCodeMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)) {
                    if (!editCodeMaximum.text.toString().trim().isBlank() && Integer.parseInt(editCodeMaximum.text.toString().trim()) == 0) {
                        editCodeMaximumError.visibility = View.VISIBLE
                        editCodeMaximumError.text = getString(R.string.number_of_times_code_can_be_used_cant_0)
                    } else {
                        editCodeMaximumError.visibility = View.GONE
                    }
                }

                showToast(getString(R.string.enter_all_compulsory_fields))
            } else if (validationState == 2) {
                if (!chk_coupon_unlimited.isChecked && !editCodeMaximum.text.isBlank() && !editStudentMaximum.text.isBlank()) {
                    if (Integer.parseInt(editCodeMaximum.text.toString()) >= Integer.parseInt(editStudentMaximum.text.toString())) {
                        openCourseDetails()
                    } else {
                        showError(getString(R.string.number_of_times_code_not_greater_than_usage))
                    }
                } else
                    openCourseDetails()
            }
        }
    }

    /**
     * Disposes the availability subscription before the activity goes away; in edit mode there is
     * none.
     */
    override fun onDestroy() {
        disposable?.run { if (!isDisposed) dispose() }
        super.onDestroy()
    }

    /**
     * The up arrow enabled in setupToolbar acts as the back button.
     */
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
     * Injection must precede any presenter use; onAttach registers this activity as the
     * presenter's view.
     */
    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * Initialized at construction, so it is ready before onCreate parses the intent JSON.
     */
    private val gson = Gson()

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // In edit mode onCreate replaces this title afterwards.
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }


    /**
     * These keys only select which texts getBottomSheetTexts returns.
     */
    private var couponTypeInfoKey = "COUPON_TYPE_INFO"
    private var couponMinimumInfoKey = "COUPON_MINIMUM_INFO"

    private fun setupInfoClicks() {
        ivCouponType.setOnClickListener {
            setBottomSheetTexts(getBottomSheetTexts(couponTypeInfoKey))
            bottomSheetDialog?.show()
        }

        ivCourseSelectionInfo.setOnClickListener {
            setBottomSheetTexts(getBottomSheetTexts(couponMinimumInfoKey))
            bottomSheetDialog?.show()
        }
    }

    /**
     * Returns title, heading and subheading in the order setBottomSheetTexts reads them by index;
     * an unknown key yields three empty strings.
     */
    private fun getBottomSheetTexts(type: String): Array<String> {
        var heading = ""
        var subHeading = ""
        var title = ""

        when (type) {
            couponTypeInfoKey -> {
                title = getString(R.string.coupon_code)
                heading = getString(R.string.public_coupon_available_for_all_students)
                subHeading = getString(R.string.private_coupon_available_to_specific)
            }

            couponMinimumInfoKey -> {
                title = getString(R.string.coupon_selection_type)
                heading = getString(R.string.when_all_courses_selected_available_to_all)
                subHeading = getString(R.string.any_course_created_in_future)
            }
        }

        return arrayOf(title, heading, subHeading)
    }

    /**
     * Finds the text views through the parent the dialog gave the inflated view, so
     * setupBottomSheet must have run. The title id comes from the co.valmera.fec resources, the
     * other two from the app's.
     */
    private fun setBottomSheetTexts(texts: Array<String>) {
        if (bottomSheetView != null) {
            val sheet = bottomSheetView?.parent as View
            val tvTitle: TextView = sheet.findViewById(ResourceIds.tvTitle)
            val tvHeading: TextView = sheet.findViewById(R.id.tvHeading)
            val tvSubHeading: TextView = sheet.findViewById(R.id.tvSubHeading)
            tvTitle.text = texts[0]
            tvHeading.text = texts[1]
            tvSubHeading.text = texts[2]
        }
    }

    /**
     * Inflated without a root, the content gets its parent only through setContentView; the Done
     * button only dismisses the sheet.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_coupon_type, null)
        bottomSheetDialog?.setContentView(bottomSheetView!!)
        bottomSheetView?.findViewById<Button>(R.id.tvDone)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }


    /**
     * A trimmed code longer than four characters meets the same five-character minimum that
     * updateSubmitButton applies and is pushed to the subject. A shorter code shows the length
     * error and hides the tick. Neither branch changes couponCodeUnavailable; only the two view
     * callbacks do.
     */
    private fun setupCouponCodeWatcher() {
        couponCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().length > 4) {
                    couponCodeSubject?.onNext(s.toString().trim())
                    // Resets the error text while hiding it, so a later failure or length error
                    // sets its own message.
                    couponCodeError.text = getString(R.string.field_required)
                    couponCodeError.visibility = View.GONE
                } else {
                    couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE
                }
            }
        })

        // Typed codes are checked for availability off the main thread; results are handled on the main thread
        couponCodeSubject = PublishSubject.create()
        // Each non-blank code goes to presenter.checkCouponCode; stream errors are only printed.
        disposable = couponCodeSubject?.debounce(0, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            if (!it.isBlank()) {

                presenter.checkCouponCode(it)
            } else {
                greenTick.visibility = View.GONE
                couponCodeError.text = getString(R.string.field_required)
                couponCodeError.visibility = View.GONE
            }
        }, {
            it?.printStackTrace()
        })
    }


    /**
     * State 2 and the primary background need all of these: no failed availability check, a
     * trimmed name of at least 3 and a code of at least 5 characters, and each limit non-empty and
     * either the unlimited string or a number other than 0. Name "Sale", code "SAVE10" and limits
     * 1000 and 1 give 2; a total of 0 gives 1.
     */
    fun updateSubmitButton() {

        if (!couponCodeUnavailable && couponName.text.toString().trim().length >= 3 && (couponCode.text.toString().trim().length >= 5) && !editStudentMaximum.text.toString().trim().equals("") && (editStudentMaximum.text.toString().trim().isBlank() || editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true) || Integer.parseInt(editStudentMaximum.text.toString().trim()) != 0) && !editCodeMaximum.text.toString().trim().equals("") && (editCodeMaximum.text.toString().trim().isBlank() || editCodeMaximum.text.toString().trim().equals(getString(R.string.unlimited), true) || Integer.parseInt(editCodeMaximum.text.toString().trim()) != 0)) {

            validationState = 2
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)

        } else {

            validationState = 1
            // The button is enabled in both states unless the last code check failed; only its
            // background shows validity.
            button.isEnabled = !couponCodeUnavailable
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
        }
    }

    /**
     * Once attached, it runs after every edit of the four fields, including setText calls from the
     * checkbox listeners, so the button follows the current text.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // The edited field is identified by comparing its text with the changed text
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // This check counts untrimmed characters while updateSubmitButton trims: "ab " hides
            // the error here but still leaves the state at 1.
            if (couponName.text.hashCode() == s.hashCode()) {
                if (s.length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                } else {
                    couponNameError.visibility = View.GONE
                    couponNameError.text = getString(R.string.field_required)
                }
            } else if (editCodeMaximum.text.hashCode() == s.hashCode()) {
                editCodeMaximumError.visibility = View.GONE
            } else if (editStudentMaximum.text.hashCode() == s.hashCode()) {
                editStudentMaximumError.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable) {
            updateSubmitButton()
        }
    }
    /**
     * Created only in create mode. The code watcher pushes into it, and disposable holds its
     * subscription until onDestroy.
     */
    private var couponCodeSubject: PublishSubject<String>? = null
    private var disposable: Disposable? = null

    // 2 when all fields are valid, 1 otherwise
    private var validationState = 0

    // True while the last availability check reported the code as taken
    private var couponCodeUnavailable = false


    /**
     * The flag must be cleared before updateSubmitButton, whose first condition needs it false;
     * that call then sets the state and background from the current fields.
     */
    override fun onCouponCodeAvailable(couponCode: String?) {
        greenTick.visibility = View.VISIBLE
        couponCodeError.text = getString(R.string.field_required)
        couponCodeError.visibility = View.GONE
        couponCodeUnavailable = false
        button.isEnabled = true
        updateSubmitButton()
    }

    /**
     * couponModel is not read; the tick hides and the not-available message replaces any length
     * error.
     */
    override fun onCouponCheckFailed(couponModel: CouponBaseModel) {
        greenTick.visibility = View.GONE
        couponCodeError.text = getString(R.string.coupon_code_not_available)
        couponCodeError.visibility = View.VISIBLE
        // Only the availability check disables the button. It stays disabled until a later check
        // reports the code as available.
        couponCodeUnavailable = true
        validationState = 1
        button.isEnabled = false
    }


    /**
     * Prefills the form in edit mode, showing type and code locked, with the tick but no check. A
     * null applicableToAllCourses selects specific courses, a null limit shows as 0, and -1 means
     * unlimited: totalLimit -1 checks the box, shows the unlimited string, locks the field and
     * shows the per-student row.
     */
    private fun populateFields(couponCodeModel: CouponListModel?) {
        if (couponCodeModel != null) {
            val couponType = couponCodeModel.couponType
            when {
                couponType == "PRIVATE" -> privateCoupon.isChecked = true
                couponType == "PUBLIC" -> publicCoupon.isChecked = true
            }
            disableView(publicCoupon)
            disableView(privateCoupon)

            couponName.setText(couponCodeModel.name.toString())
            couponName.setSelection(couponName.text.length)

            couponCode.setText(couponCodeModel.code.toString())
            couponCode.setSelection(couponCode.text.length)

            greenTick.visibility = View.VISIBLE
            disableView(couponCode)

            if (couponCodeModel.applicableToAllCourses ?: false) {
                assignAll.isChecked = true
            } else {
                assignSpecific.isChecked = true
            }

            val usage = couponCodeModel.totalLimit ?: 0
            if (usage == -1) {
                // When called from onCreate, both listener fields are still null, so this detach
                // and reattach leave the box without a listener until onCreate attaches
                // unlimitedListener. The row visibility is therefore set here directly.
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked = true
                editCodeMaximum.setText(getString(R.string.unlimited))
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedListener)
            } else {
                editCodeMaximum.setText(usage.toString())
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
            }

            val maxUsagePerStudent = couponCodeModel.userLimit ?: 0
            if (maxUsagePerStudent == -1) {
                // Same pattern for the per-student box, so no listener resets the field to 1 while
                // it is set.
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked = true
                editStudentMaximum.setText(getString(R.string.unlimited))
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
                chk_per_student.setOnCheckedChangeListener(perStudentListener)
            } else {
                editStudentMaximum.setText(maxUsagePerStudent.toString())
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }

            toggle.isChecked = couponCodeModel.visible ?: false
            // textWatcher is not attached yet, so this call sets validationState and the button
            // for the loaded values.
            updateSubmitButton()
        }
    }

    /**
     * Locks a view completely by disabling it and making it unfocusable and unclickable.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Hides all four error labels before the next screen opens.
     */
    private fun clearErrors() {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }

    /**
     * Each matching public/private and all/specific pair sets its PARAM_COUPON_TYPE on the shared
     * intent and starts CouponCourseDetails; with neither type checked, nothing starts.
     */
    private fun openCourseDetails() {
        clearErrors()
        val intent = Intent(this, CouponCourseDetails::class.java)
        submittedModel = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(submittedModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)

        if (publicCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (privateCoupon.isChecked && assignAll.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (publicCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }

        if (privateCoupon.isChecked && assignSpecific.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }
    }

    /**
     * Writes the form into initialModel in place. Anything not public counts as PRIVATE, courses
     * are all unless assignSpecific is checked, and checked unlimited boxes store -1, while
     * otherwise toInt parses the text. Public, all courses, 1000 and 1 give PUBLIC with all
     * students and courses, totalLimit 1000 and userLimit 1.
     */
    private fun buildCouponModel(): CouponCreateModel {
        initialModel?.setName(couponName.text.toString())
        initialModel?.setCode(couponCode.text.toString())


        if (publicCoupon.isChecked) {
            initialModel?.setCouponType("PUBLIC")
            initialModel?.setApplicableToAllStudents(true)
        } else {
            initialModel?.setCouponType("PRIVATE")
            initialModel?.setApplicableToAllStudents(false)
        }
        initialModel?.setApplicableToAllCourses(!assignSpecific.isChecked)
        if (chk_coupon_unlimited.isChecked) {
            initialModel?.setTotalLimit(-1)
        } else {
            initialModel?.setTotalLimit(editCodeMaximum.text.toString().toInt())
        }
        if (chk_per_student.isChecked)
            initialModel?.setUserLimit(-1)
        else
            initialModel?.setUserLimit(editStudentMaximum.text.toString().toInt())
        initialModel?.setVisible(toggle.isChecked)
        // Throws if initialModel is null, as it is when the bundle extra was missing.
        return initialModel as CouponCreateModel
    }
}
