/*
 * Collects a coupon's discount type, amount, optional maximum discount, minimum order value and
 * validity window, then passes the result as JSON to CreateCoupon. onCreate injects the presenter,
 * fetches the coupon in edit mode (the result arrives in onCouponLoaded, which fills the form),
 * and attaches one shared TextWatcher that reruns updateSubmitButtonState after every edit. That
 * method stores validationState, and the Create button reads it: state 1 shows per-field errors,
 * anything else checks that the end is after the start. A flat discount then opens the next screen
 * at once, while a percentage first waits for presenter.validateDiscount to answer through
 * onDiscountValidated. The date and time pickers chain date into time and update startCalendar,
 * startTimeMillis and endTimeMillis, which buildCouponModel later reads; an endTimeMillis of 0
 * means an unlimited end.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import helpers.DateFormatUtils

import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.app.utils.AvatarLoader

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import extensions.isTrue
import pickers.DatePickerFragment
import pickers.TimePickerFragment

import mvp.MvpView
import mvp.Presenter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlin.math.roundToInt

class CouponCreateDiscountType : BaseActivity(), MvpView {
    /**
     * Replaced by a fresh instance on every buildCouponModel call, so nothing from an earlier
     * build carries over.
     */
    private var couponCreateModel: CouponCreateModel? = null
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Last chosen start; the end picker opens on its date and measures its one-minute offset from
     * it, and the end-time check compares against it. The mode setters reset it to now, and
     * populateCouponFields sets it from the loaded coupon.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    /**
     * Read once in onCreate from the presenter's currency provider; it decides whether a flat
     * amount shows its currency symbol after the number or before it.
     */
    private var isCurrencyPostfix: Boolean = false
    /**
     * Copied into the built model; only populateCouponFields changes it, taking the loaded
     * coupon's flag and falling back to true when that is null.
     */
    private var isActive = true
    /**
     * Epoch milliseconds of the chosen start; setupDateTimeListeners and the mode setters set it
     * to the current time.
     */
    private var startTimeMillis: Long = 0
    /**
     * 0 stands for an unlimited or not-yet-chosen end; buildCouponModel sends any value that is
     * not positive as "-1".
     */
    private var endTimeMillis: Long = 0
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * 1 means the form is incomplete or holds a zero value (grey button), and 2 means it may be
     * submitted. The value 0 lasts only until onCreate's explicit updateSubmitButtonState call,
     * which runs before the button listener is set.
     */
    private var validationState: Int = 0
    private var startDatePickerForced = false
    private var isEditMode = false
    /**
     * Set by populateCouponFields and serialized whole into the next screen's intent in edit mode.
     */
    private var editingCoupon: CouponListModel? = null

    private val gson: Gson = Gson()
    @Inject
    lateinit var datePickerDialogFragment: DatePickerFragment

    @Inject
    lateinit var presenter: Presenter<MvpView>

    /**
     * Kept in a field so populateCouponFields can detach it while ticking the box in code and
     * attach the same instance again.
     */
    private var unlimitedCheckListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Shared by all five input fields, so onTextChanged has to work out which field changed before
     * it updates symbols.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        // Recomputes validationState and the button background after every edit in any of the five
        // fields.
        override fun afterTextChanged(s: Editable) {
            updateSubmitButtonState()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Both currency labels are refreshed on every change in any field, before the branch
            // below decides which label is visible.
            findViewById<TextView>(R.id.discountAmountSymbol).text = presenter.currencyProvider().currencySymbol()
            findViewById<TextView>(R.id.postfixCurrencySymbol).text = presenter.currencyProvider().currencySymbol()

            // The edited field is found by comparing its text's hash with the changed text
            when (s.hashCode()) {
                // Each branch compares the changed text's hash with the current hash of one
                // field's text. The start and end date fields match no branch, so their changes
                // only refresh the symbols here and the button state in afterTextChanged.
                findViewById<EditText>(R.id.discountAmount).text.hashCode() -> {
                    // For a flat amount the currency symbol sits on the side set by
                    // isCurrencyPostfix and the percent sign is hidden. Typing also hides an error
                    // left by an earlier click.
                    if (s.isNotBlank() && findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                        findViewById<EditText>(R.id.discountAmount).hint = ""
                        if (isCurrencyPostfix) {
                            findViewById<TextView>(R.id.postfixCurrencySymbol).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.VISIBLE
                        }
                        findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    } else if (s.isNotBlank() && findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
                        findViewById<EditText>(R.id.discountAmount).hint = ""
                        findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.postfixCurrencySymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    } else {
                        // An empty field gets back the hint for the current mode, and every symbol
                        // is hidden so no lone sign is left next to the blank input.
                        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked)
                            findViewById<EditText>(R.id.discountAmount).hint =
                                getString(R.string.enter_discount_amount)
                        else
                            findViewById<EditText>(R.id.discountAmount).hint =
                                getString(R.string.enter_percent_discount_amount)

                        findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.postfixCurrencySymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    }
                }
                // The symbol shows only while the field has text; the error is hidden in both
                // cases, so any edit clears a message left by an earlier click.
                findViewById<EditText>(R.id.maximumDiscountUpto).text.hashCode() -> {
                    if (s.isNotBlank()) {
                        findViewById<TextView>(R.id.maximumDiscountUptoSymbol).text =
                            presenter.currencyProvider().currencySymbol()
                        findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                    }
                }
                // Same rule as the maximum discount: the symbol is visible only while the field
                // has text, and any edit clears the error.
                findViewById<EditText>(R.id.minOrderValue).text.hashCode() -> {
                    if (s.isNotBlank()) {
                        findViewById<TextView>(R.id.minOrderValueSymbol).text =
                            presenter.currencyProvider().currencySymbol()
                        findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.GONE
                        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                    }
                }
            }
        }
    }
    /**
     * The order matters: the layout is set before any findViewById call, and dependencies are
     * injected before the presenter is used. The start field is prefilled before the watchers are
     * attached, so that setText does not go through the watcher; the initial state comes instead
     * from the explicit updateSubmitButtonState call.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_create0step)
        injectDependencies()
        setupToolbar()
        // Edit mode and the coupon code come from the launching intent; a missing code is sent to
        // the presenter as an empty string.
        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (isEditMode) {
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            val couponCode = intent.getStringExtra("PARAM_COUPON_CODE") ?: ""
            presenter.fetchCouponDetails(couponCode)
        }
        // The currency provider's answer goes through isTrue before it is stored as a Boolean.
        isCurrencyPostfix = presenter.currencyProvider().isCurrencyPostfix().isTrue()
        setupBottomSheet()
        initDateFormat()
        setupDateTimeListeners()

        findViewById<EditText>(R.id.startDateTime).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.endDateTime).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.minOrderValue).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.discountAmount).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.maximumDiscountUpto).addTextChangedListener(textWatcher)

        // Sets validationState from the layout's starting values, so the first click sees 1 or 2
        // rather than 0.
        updateSubmitButtonState()
        // The screen opens in the flat configuration: the percent-only section is hidden and the
        // amount is limited to 9 characters.
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        setDiscountLengthFilter(true)
        // Flat discount click
        findViewById<RadioButton>(R.id.flatDiscount).setOnClickListener { setFlatDiscountMode() }
        // Percentage discount click
        findViewById<RadioButton>(R.id.percentageDisc).setOnClickListener { setPercentageDiscountMode() }
        // Minimum order value info (bottom sheet)
        findViewById<ImageView>(R.id.ivMinimumOrderInfo).setOnClickListener {
            bottomSheetDialog?.show()
        }
        // Discount layout click (focus on input)
        findViewById<LinearLayout>(R.id.discountLL).setOnClickListener {
            findViewById<EditText>(R.id.discountAmount).requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.discountAmount), InputMethodManager.SHOW_IMPLICIT)
        }

        // Ticking the box disables the end picker icon, writes the "unlimited" string into the end
        // field and resets endTimeMillis to 0, which stands for no end. Unticking empties the
        // field, and the watcher then drops the state back to 1. The end error is hidden either
        // way.
        unlimitedCheckListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = false
                findViewById<EditText>(R.id.endDateTime).setText(getString(R.string.unlimited))
                Toast.makeText(this, getString(R.string.validity_set_lifetime), Toast.LENGTH_SHORT).show()
                endTimeMillis = 0
            } else {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = true
                findViewById<EditText>(R.id.endDateTime).setText("")
            }
            findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        }
        findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(unlimitedCheckListener)
        // Checkbox label click
        findViewById<TextView>(R.id.tv_checkbox).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox1).isChecked =
                !findViewById<CheckBox>(R.id.checkbox1).isChecked
        }

        // Create Button click
        findViewById<Button>(R.id.button).setOnClickListener {
            // State 1 shows an error next to each empty or zero field, then the general message.
            // For example, an amount of "0" shows discount_should_greater_than_0, and a minimum
            // order of "0" shows its own greater-than-zero error.
            if (validationState == 1) {
                if (findViewById<EditText>(R.id.discountAmount).text.toString().trim() == "") {
                    findViewById<TextView>(R.id.discountAmountError).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountError).text =
                        getString(R.string.field_required)
                } else if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().length > 0 && findViewById<EditText>(
                        R.id.discountAmount
                    ).text.toString().toInt() == 0
                ) {
                    findViewById<TextView>(R.id.discountAmountError).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountError).text =
                        getString(R.string.discount_should_greater_than_0)
                } else {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                        .trim() != "" && findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                        .toInt() == 0
                ) {
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).text =
                        getString(R.string.max_discount_should_greater_than_0)
                } else {
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.startDateTime).text.toString()
                        .trim() == ""
                ) {
                    findViewById<TextView>(R.id.startDateTimeError).visibility =
                        View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.endDateTime).text.toString().trim() == "") {
                    findViewById<TextView>(R.id.endDateTimeError).visibility =
                        View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.minOrderValue).text.toString()
                        .trim() != "" && findViewById<EditText>(R.id.minOrderValue).text.toString()
                        .toInt() == 0
                ) {
                    findViewById<TextView>(R.id.minOrderValueError).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.minOrderValueError).text =
                        getString(R.string.minimum_order_should_be_greater_0)
                } else {
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                }
                // Shown in every state-1 click, whatever the individual checks above found.
                showMessage(getString(R.string.enter_all_compulsory_fields))
            } else {
                // In state 2 (or 0) the only check left is ordering, and it is skipped when the
                // end field shows the unlimited string. For example, a start of 10:00 and an end
                // of 09:59 on the same day gives endTimeMillis <= startTimeMillis, so the error is
                // shown.
                var validation = true
                if (!findViewById<EditText>(R.id.endDateTime).text.toString()
                        .equals(getString(R.string.unlimited), true) && endTimeMillis <= startTimeMillis
                ) {
                    validation = false
                    showErrorMessage(getString(R.string.end_time_should_be_after_start_time))
                }

                if (validation) {
                    // All field errors are hidden once ordering passes, so none left over from
                    // earlier state-1 clicks remain visible.
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE

                    // A flat amount needs no server check. A percentage goes to the presenter as
                    // an Int, and the flow continues only when onDiscountValidated reports true.
                    if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                        openCreateCoupon()
                    } else {
                        presenter.validateDiscount(
                            findViewById<EditText>(R.id.discountAmount)
                                .text.toString().toInt()
                        )
                    }
                }
            }
        }
    }
    fun setupBottomSheet() {
        // The sheet is built once and reused; the info icon shows it and its apply button
        // dismisses it.
        bottomSheetDialog = BottomSheetDialog(this)
        val dialogView: View =
            layoutInflater.inflate(R.layout.coupon_bottom_create0, null)

        // tv_apply is looked up through the R class of the co.valmera.fec package, not through the
        // app's own R.
        val tvApply = dialogView.findViewById<Button>(co.valmera.fec.R.id.tv_apply)
        tvApply.setOnClickListener { bottomSheetDialog?.dismiss() }

        bottomSheetDialog?.setContentView(dialogView)
    }

    fun injectDependencies() {
        // This must run before any use of presenter or datePickerDialogFragment. attachView
        // registers this activity for callbacks such as onCouponLoaded and onDiscountValidated.
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }

    fun setupDateTimeListeners() {
        // The start defaults to the current moment, both in the field's text and in
        // startTimeMillis.
        findViewById<EditText>(R.id.startDateTime).setText(
            DateFormatUtils.formatDateTime(Calendar.getInstance().time.time)
        )
        startTimeMillis = System.currentTimeMillis()

        findViewById<EditText>(R.id.endDateTime).setOnClickListener {
            // End picking is blocked while the unlimited box is ticked, so a chosen end time can't
            // replace the unlimited setting.
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked) showEndDatePicker()
        }
        findViewById<ImageView>(R.id.ivEndDateTimePicker).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked) showEndDatePicker()
        }
        findViewById<EditText>(R.id.startDateTime).setOnClickListener {
            startDatePickerForced = true
            showStartDatePicker()
        }
        findViewById<ImageView>(R.id.ivStartDateTimePicker).setOnClickListener {
            startDatePickerForced = true
            showStartDatePicker()
        }
    }

    /**
     * The picker opens on the start date, and setMinDate(startTimeMillis) keeps days before the
     * start from being chosen. The picked date goes into a fresh Calendar, which keeps the current
     * time of day until showTimePicker sets the hour and minute.
     */
    fun showEndDatePicker() {
        datePickerDialogFragment.setTitle(getString(R.string.end_date))
        val calendar = Calendar.getInstance()
        datePickerDialogFragment.apply {
            // The injected picker fragment is shared with showStartDatePicker, so its title, date,
            // minimum and listener are all set again on every opening.
            setDate(
                startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH)
            )
            setMinDate(startTimeMillis)
            setOnDateSetListener { year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dateFormat?.format(calendar.time)
                showTimePicker(false, calendar)
            }
            show(supportFragmentManager, DatePickerFragment.TAG)
        }
    }

    override fun onDiscountValidated(isValid: Boolean?) {
        // A null result shows the generic error; false shows the invalid-percent message and keeps
        // the user on this screen.
        if (isValid != null) {
            if (isValid) openCreateCoupon() else showErrorMessage(getString(R.string.invalid_percent_amount))
        } else {
            showError(R.string.something_went_wrong)
        }
    }

    /**
     * In create mode the picker opens on today and cannot go earlier. In edit mode it opens on the
     * saved start and uses that as the minimum; calendar then refers to the same object as
     * startCalendar.
     */
    fun showStartDatePicker() {
        datePickerDialogFragment.setTitle(getString(R.string.start_date))
        var calendar = Calendar.getInstance()

        if (isEditMode) {
            calendar = startCalendar
        }
        val calendar1 = Calendar.getInstance()
        datePickerDialogFragment.run {
            setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            setMinDate(calendar.timeInMillis)
            // The picked date is written into calendar1 and not into calendar, so the edit-mode
            // startCalendar object is left unchanged until the time is confirmed.
            setOnDateSetListener { year, month, dayOfMonth ->
                calendar1.set(Calendar.YEAR, year)
                calendar1.set(Calendar.MONTH, month)
                calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dateFormat?.format(calendar1.time)
                showTimePicker(true, calendar1)
            }
            show(supportFragmentManager, DatePickerFragment.TAG)
        }
    }

    /**
     * The seconds and milliseconds of the passed calendar are never reset here, so they keep
     * whatever value the calendar had when it was created.
     */
    fun showTimePicker(isStart: Boolean, calendar: Calendar) {
        val timePickerFragment = TimePickerFragment()
        if (isStart) {
            timePickerFragment.setTime(
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false
            )
            timePickerFragment.setOnTimeSetListener { hour, minute ->
                if (!isEditMode && presenter.isStartTimeInvalid(calendar, hour, minute)) {
                    showMessage(getString(R.string.start_date_shoule_be_after_current_time))
                    showTimePicker(isStart, calendar)
                    return@setOnTimeSetListener
                }

                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute

                findViewById<EditText>(R.id.startDateTime).setText(
                    DateFormatUtils.formatDateTime(calendar.time.time)
                )
                // startCalendar now refers to this calendar object, which the end picker and the
                // end-time check read afterwards.
                startCalendar = calendar
                findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                startTimeMillis = calendar.timeInMillis
            }
        } else {
            // The end time picker opens one minute after the start time
            val initialTime = Calendar.getInstance()
            // Only the hour and minute of this offset are used. For example, a start of 23:59
            // opens the end picker at 00:00, and a start of 14:59 opens it at 15:00.
            initialTime.timeInMillis = startCalendar.timeInMillis + 1 * 60 * 1000
            timePickerFragment.setTime(
                initialTime.get(Calendar.HOUR_OF_DAY), initialTime.get(Calendar.MINUTE), false
            )
            timePickerFragment.setOnTimeSetListener { hour, minute ->
                val selectedTime: Calendar = if (presenter.isEndTimeInvalid(calendar, startCalendar, hour, minute)) {
                    showMessage(getString(R.string.end_time_should_after_start))
                    showTimePicker(isStart, calendar)
                    return@setOnTimeSetListener
                } else {
                    calendar
                }
                selectedTime[Calendar.HOUR_OF_DAY] = hour
                selectedTime[Calendar.MINUTE] = minute

                findViewById<EditText>(R.id.endDateTime).setText(
                    DateFormatUtils.formatDateTime(selectedTime.time.time)
                )
                // The end's epoch millis are stored here for the ordering check on click and for
                // buildCouponModel.
                endTimeMillis = selectedTime.timeInMillis
                findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
            }
        }
        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }


    /**
     * Rules are checked in order, and the first failure sets state 1 with a grey background and
     * returns. A flat discount needs the amount, start and end filled, a non-zero amount, and a
     * non-zero minimum order if one is given. A percentage needs a non-zero amount, a non-zero
     * maximum if one is given, and the start and end filled. Passing all of that leaves one last
     * check. Example: flat, amount "50", end "unlimited", minimum "" gives state 2.
     */
    fun updateSubmitButtonState() {
        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim() == "" || findViewById<EditText>(R.id.startDateTime).text.toString()
                    .trim() == "" || findViewById<EditText>(R.id.endDateTime).text.toString()
                    .trim() == "" || (findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim().length > 0 && findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim()
                    .toInt() == 0)
            ) {
                validationState = 1
                findViewById<Button>(R.id.button).background =
                    ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.minOrderValue).text.toString()
                    .trim() != "" && findViewById<EditText>(R.id.minOrderValue).text.toString().trim()
                    .toInt() == 0
            ) {
                validationState = 1
                findViewById<Button>(R.id.button).background =
                    ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
        }
        if (findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim() == "" || (findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim().length > 0 && findViewById<EditText>(R.id.discountAmount).text.toString()
                    .trim().toInt() == 0)
            ) {
                validationState = 1
                findViewById<Button>(R.id.button).background =
                    ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if ((findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                    .trim() != "" && findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                    .trim().toInt() == 0) || findViewById<EditText>(R.id.startDateTime).text.toString()
                    .trim() == "" || findViewById<EditText>(R.id.endDateTime).text.toString().trim() == ""
            ) {
                validationState = 1
                findViewById<Button>(R.id.button).background =
                    ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
        }
        // The final check allows an empty or non-zero minimum order. For a percentage with a
        // minimum of "0", every earlier rule passes and this check sets state 1. This method sets
        // isEnabled only to true; state 1 is shown through the grey background and handled in the
        // click listener.
        if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim() == "" || findViewById<EditText>(
                R.id.minOrderValue
            ).text.toString().trim().toInt() != 0
        ) {
            validationState = 2
            findViewById<Button>(R.id.button).isEnabled = true
            findViewById<Button>(R.id.button).background =
                ContextCompat.getDrawable(
                    this,
                    R.drawable.bg_button_click_color_primary
                )
            return
        }
        validationState = 1
        findViewById<Button>(R.id.button).background =
            ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
    }

    /**
     * Type-specific fields are filled only when that radio is checked and the amount, start and
     * end are all non-empty; otherwise the model carries only the active flag. Times are sent as
     * decimal strings of epoch millis.
     */
    fun buildCouponModel(): CouponCreateModel {
        couponCreateModel = CouponCreateModel()
        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked && findViewById<EditText>(R.id.discountAmount).text.toString()
                .trim() != "" && findViewById<EditText>(R.id.startDateTime).text.toString()
                .trim() != "" && findViewById<EditText>(R.id.endDateTime).text.toString()
                .trim() != ""
        ) {
            couponCreateModel?.discountType = "FLAT"
            couponCreateModel?.creditMode = "DISCOUNT"
            couponCreateModel?.amount = findViewById<EditText>(R.id.discountAmount).text.toString()
                .toFloat()
            couponCreateModel?.startDateTime = "" + startTimeMillis
            // An end of 0 (unlimited or not chosen) is sent as "-1"; populateCouponFields reads
            // "-1" back as the ticked unlimited box.
            if (endTimeMillis > 0) {
                couponCreateModel?.endDateTime = "" + endTimeMillis
            } else {
                couponCreateModel?.endDateTime = "" + -1
            }
            if (!findViewById<EditText>(R.id.minOrderValue).text.toString()
                    .trim().isBlank()
            ) {
                couponCreateModel?.minimumCartValueAllowed = findViewById<EditText>(R.id.minOrderValue).text.toString()
                    .toFloat()
            } else {
                // An empty minimum order is sent as 1.0.
                couponCreateModel?.minimumCartValueAllowed =  1.0F
            }
        }
        if (findViewById<RadioButton>(R.id.percentageDisc).isChecked && findViewById<EditText>(R.id.discountAmount).text.toString()
                .trim() != "" && findViewById<EditText>(R.id.startDateTime).text.toString()
                .trim() != "" && findViewById<EditText>(R.id.endDateTime).text.toString()
                .trim() != ""
        ) {
            couponCreateModel?.discountType = "PERCENTAGE"
            couponCreateModel?.creditMode = "DISCOUNT"
            couponCreateModel?.amount = findViewById<EditText>(R.id.discountAmount).text.toString()
                .toFloat()

            if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                    .trim() != ""
            ) {
                couponCreateModel?.maxAmount =
                    findViewById<EditText>(R.id.maximumDiscountUpto).text.toString()
                        .toFloat()
            } else {
                // An empty maximum discount is sent as -1, which populateCouponFields turns back
                // into an empty field when editing.
                couponCreateModel?.maxAmount = -1f
            }

            couponCreateModel?.startDateTime = "" + startTimeMillis
            if (endTimeMillis > 0) {
                couponCreateModel?.endDateTime = "" + endTimeMillis
            } else {
                couponCreateModel?.endDateTime = "" + -1
            }
            if (findViewById<EditText>(R.id.minOrderValue).text.toString()
                    .trim() != ""
            ) {
                couponCreateModel?.minimumCartValueAllowed = findViewById<EditText>(R.id.minOrderValue).text.toString()
                    .toFloat()
            } else {
                couponCreateModel?.minimumCartValueAllowed = 1.0F
            }
        }
        couponCreateModel?.active = isActive
        return couponCreateModel!!
    }

    /**
     * Turns off enabling, focus and clicks together, so the view can be neither typed into nor
     * toggled.
     */
    fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * The mode setter runs first because it clears the fields and resets the start to now; the
     * coupon's values then overwrite them. For any discountType other than the two named ones, the
     * current mode and its fields are kept. Each setText below also goes through the watcher, so
     * validationState follows the loaded values.
     */
    fun populateCouponFields(coupon: CouponListModel) {
        editingCoupon = coupon
        when (coupon.discountType) {
            "PERCENTAGE" -> {
                findViewById<RadioButton>(R.id.percentageDisc).isChecked = true
                setPercentageDiscountMode()
            }
            "FLAT" -> {
                findViewById<RadioButton>(R.id.flatDiscount).isChecked = true
                setFlatDiscountMode()
            }
        }

        // In edit mode the discount type and, when present, the amount are locked, and the
        // amount's symbol is greyed to match.
        disableView(findViewById(R.id.percentageDisc))
        disableView(findViewById(R.id.flatDiscount))
        isActive = coupon.active ?: true

        coupon.amount?.let {
            findViewById<EditText>(R.id.discountAmount).setText(
                it.toFloat().roundToInt().toString()
            )
            disableView(findViewById(R.id.discountAmount))
            if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                AvatarLoader.setTextColors(findViewById(R.id.discountAmountSymbol),"#9e9e9e","#9e9e9e")
            } else {
                AvatarLoader.setTextColors(findViewById(R.id.percentageiscountAmountSymbol),"#9e9e9e","#9e9e9e")
            }
        }

        val calendar = Calendar.getInstance()
        // A missing start becomes 0, the epoch origin, and that is what the field shows.
        val startTime = coupon.startDateTime?.toLong() ?: 0L
        calendar.timeInMillis = startTime
        findViewById<EditText>(R.id.startDateTime).apply {
            setText(DateFormatUtils.formatDateTime(calendar.time.time))
        }

        val endTime = coupon.endDateTime?.toLong() ?: 0L
        Log.d("endTime", "check : $endTime")
        // -1 marks an unlimited end. The listener is detached while the box is ticked, so no toast
        // is shown and the picker icon stays as it is; endTimeMillis is reset to 0 by hand
        // instead.
        if (endTime == -1L) {
            findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<EditText>(R.id.endDateTime).setText(getString(R.string.unlimited))
            findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(unlimitedCheckListener)
            endTimeMillis = 0
        } else {
            val endCalendar = Calendar.getInstance()
            endCalendar.timeInMillis = endTime
            findViewById<EditText>(R.id.endDateTime).setText(DateFormatUtils.formatDateTime(endCalendar.time.time))
            endTimeMillis = endCalendar.timeInMillis
        }

        coupon.minCartValue?.let {
            findViewById<EditText>(R.id.minOrderValue).apply {
                setText(it.toFloat().roundToInt().toString())
                setSelection(text.toString().length)
            }
        }

        coupon.maxAmount?.let {
            // A stored maximum of -1 means no cap and is shown as an empty field.
            if (it.toFloat().roundToInt() == -1) {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText("")
            } else {
                findViewById<EditText>(R.id.maximumDiscountUpto).apply {
                    setText(it.toFloat().roundToInt().toString())
                    setSelection(text.toString().length)
                }
            }
        }

        // These are set last because the mode setter above had reset them to the current time.
        startTimeMillis = calendar.timeInMillis
        startCalendar = calendar
    }

    override fun onCouponLoaded(response: CouponBaseModel?) {
        // A null anywhere in the response chain shows the generic error and leaves the form as it
        // was.
        response?.response?.coupon?.let {
            populateCouponFields(it)
        } ?: run {
            showError(R.string.something_went_wrong)
        }
    }

    /**
     * Switching type discards everything entered: the amount, maximum and end are cleared, the
     * unlimited box is unticked, the minimum order becomes "1" and the start becomes now.
     * Unticking the box fires unlimitedCheckListener when it was ticked, which empties the end
     * field again and re-enables the picker icon.
     */
    fun setFlatDiscountMode() {
        setDiscountLengthFilter(true)
        findViewById<TextView>(R.id.typeOfDiscount).text =
            getString(R.string.flat_discount_amount)
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        findViewById<EditText>(R.id.discountAmount).text.clear()
        findViewById<EditText>(R.id.discountAmount).hint =
            getString(R.string.enter_discount_amount)
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).apply {
            setText("1")
            setSelection(1)
            clearFocus()
        }
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        findViewById<EditText>(R.id.startDateTime).setText(
            DateFormatUtils.formatDateTime(Calendar.getInstance().time.time)
        )
        startTimeMillis = System.currentTimeMillis()
        startCalendar = Calendar.getInstance()
    }

    /**
     * Same reset as flat mode, but the amount field is limited to 2 characters, so percentages go
     * up to 99, and the maximum-discount section is shown.
     */
    fun setPercentageDiscountMode() {
        setDiscountLengthFilter(false)
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.typeOfDiscount).text =
            getString(R.string.discount_percent)
        findViewById<EditText>(R.id.discountAmount).text.clear()
        findViewById<EditText>(R.id.discountAmount).hint =
            getString(R.string.enter_discount_percent)
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).apply {
            setText("1")
            setSelection(1)
            clearFocus()
        }
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        findViewById<EditText>(R.id.startDateTime).setText(
            DateFormatUtils.formatDateTime(Calendar.getInstance().time.time)
        )
        startTimeMillis = System.currentTimeMillis()
        startCalendar = Calendar.getInstance()
    }

    // Override back pressed
    override fun onBackPressed() {
        // When this activity is the task's only screen, back opens LoginLandingActivity instead of
        // leaving the app.
        if (isTaskRoot) {
                startActivity(Intent(this, LoginLandingActivity::class.java))
                finish()
        } else {
            super.onBackPressed()
        }
    }

    // Option click
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar's up arrow goes through the same back handling.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun openCreateCoupon() {
        // The activity is not finished here, so this form stays on the back stack under
        // CreateCoupon.
        val intent = Intent(this, CreateCoupon::class.java)
        val json = gson.toJson(buildCouponModel())
        intent.putExtra("PARAM_COUPON_BUNDLE", json)
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)
        if (isEditMode) {
            // In edit mode the whole loaded coupon is sent as JSON under PARAM_COUPON_CODE, the
            // same key the incoming intent used for the plain code.
            intent.putExtra("PARAM_COUPON_CODE", gson.toJson(editingCoupon))
        }
        startActivity(intent)
    }

    // Set discount length filter
    fun setDiscountLengthFilter(isFlatDiscount: Boolean) {
        // Assigning the array replaces every filter on the field. Nine characters keep a flat
        // amount at most 999999999, which is within Int range for the toInt calls elsewhere.
        if (isFlatDiscount) {
            findViewById<EditText>(R.id.discountAmount).filters =
                arrayOf(InputFilter.LengthFilter(9))
        } else {
            findViewById<EditText>(R.id.discountAmount).filters =
                arrayOf(InputFilter.LengthFilter(2))
        }
    }

    fun initDateFormat() {
        // Uses DateFormatUtils' pattern in the device's default locale.
        dateFormat = SimpleDateFormat(DateFormatUtils.DATE_TIME_FORMAT, Locale.getDefault())
    }

    companion object {
    }
}
