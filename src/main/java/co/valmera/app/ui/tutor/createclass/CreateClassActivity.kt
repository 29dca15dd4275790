/*
 * Lets a tutor add classes to an existing batch, either as recurring weekdays with per-day timings
 * or, when the presenter enables class types and the one-time option is checked, as a single dated
 * class with a start and end time. onCreate reads the batch extras, gives them to the injected
 * presenter, then builds the DayAdapter and wires the clicks. The day chips and the adapter share
 * one selected-day list, which toggleDaySelection rebuilds on every tap. Subject and faculty come
 * back from SelectActivity and are kept on the presenter. Done validates the form, then saves
 * either the adapter's days or one Timing.
 */
package co.valmera.app.ui.tutor.createclass

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import analytics.Analytics
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.CommonUtils
import co.valmera.app.utils.OnboardingUtils
import helpers.DateFormatUtils
import createclass.CreateClassPresenter
import createclass.CreateClassView
import createclass.DayAdapter
import extensions.toVisibility
import kotlinx.android.synthetic.main.activity_create_class.*
import pickers.DatePickerFragment
import pickers.TimePickerFragment
import java.util.Calendar
import javax.inject.Inject

/**
 * Serves as the presenter's view and as the DayAdapter's listener, so day and timing taps inside
 * the list come back here.
 */
class CreateClassActivity : BaseActivity(), CreateClassView, DayAdapter.DayAdapterListener {

    /**
     * Created in setupDayAdapter; until then every ?. call on it does nothing and days() yields
     * null.
     */
    private var dayAdapter: DayAdapter? = null

    /**
     * Injected by initPresenter, which runs before the extras are read because onCreate passes
     * them straight to the presenter.
     */
    @Inject
    lateinit var presenter: CreateClassPresenter<CreateClassView>
    /**
     * Sent as the option id to the faculty picker, while the subject picker gets batchId instead.
     */
    private var batchCode: String? = null
    private lateinit var batchName: String
    /**
     * Expected in yyyy-MM-dd form; showOneTimeClassViews converts it for display.
     */
    private var selectedDate: String? = null

    companion object {
        /**
         * One request code serves both pickers, so onActivityResult reads the echoed
         * "param_add_option_type" extra to tell subject from faculty.
         */
        private const val REQUEST_CODE_EDIT_BATCH = 1234
    }

    /**
     * Each id uses -1 to mean the extra was absent.
     */
    private var courseId: Int = -1
    private var batchId: Int = -1
    private var batchOwnerUid: Int = -1
    private var batchOwnerName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_class)
        setSupportActionBar(toolbar)
        initPresenter()

        // A batch id is required: without one the screen shows an error and closes before
        // setupDayAdapter runs, so no listeners or adapter are ever created.
        if (intent == null || intent.getIntExtra("PARAM_BATCH_ID", -1) == -1) {
            showToast(getString(R.string.error_in_displaying_batch))
            finish()
            return
        }
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        batchName = intent.getStringExtra("PARAM_BATCH_NAME").orEmpty()
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
        batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME")!!
        batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
        selectedDate = intent.getStringExtra("PARAM_DATE_SELECTED")
        // The presenter needs the batch id and owner details before saveTimings is called.
        presenter.setBatchId(batchId)
        presenter.setBatchDetails(batchCode, batchOwnerUid, batchOwnerName)

        // Must follow setContentView, since it also attaches click listeners and sets the
        // class-type visibility.
        setupDayAdapter()
    }

    /**
     * Detaches the presenter before the activity is torn down so it drops its view reference.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    fun onDoneClicked() {
        if (!validateForm()) {
            return
        }

        // Same test as validateForm: the one-time path runs only when class types are enabled and
        // the regular option is not checked.
        if (presenter.isClassTypeEnabled() && !rb_regular_class.isChecked) {
            val dateFormatter = DateFormatUtils
            // The shown times use the 12-hour "hh:mm aa" pattern and are converted to 24-hour
            // "HH:mm", so "05:30 PM" becomes "17:30".
            val startTime = dateFormatter.convertDateFormat(tv_start_time.text.toString(), "hh:mm aa", "HH:mm")
            val endTime = dateFormatter.convertDateFormat(tv_select_end_time.text.toString(), "hh:mm aa", "HH:mm")
            val timing = Timing(0, startTime, endTime)
            // The shown date is parsed with DATE_FORMAT, the pattern onDateSelected wrote it with,
            // and sent as yyyy-MM-dd.
            timing.date = dateFormatter.convertDateFormat(tv_select_date.text.toString(), DateFormatUtils.DATE_FORMAT, "yyyy-MM-dd")
            timing.className = tv_class_name.text.toString()
            timing.isOneTimeClass = OnboardingUtils.TriState.YES.value
            timing.day = dateFormatter.getDayOfWeek(tv_select_date.text.toString(), DateFormatUtils.DATE_FORMAT)
            // A null day list with a non-null timing marks a one-time save; the regular branch
            // passes the reverse.
            presenter.saveTimings(null, batchId, timing)

        } else {
            // validateForm has already rejected an empty or missing day list, so this only runs
            // with at least one day.
            val days = dayAdapter?.days()
            days?.let {
                presenter.saveTimings(days, batchId, null)
            }
        }
    }

    /**
     * The up arrow closes the screen without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the presenter; the label and its dark color change only once a subject exists, so
     * the placeholder stays otherwise.
     */
    override fun updateSubjectView() {
        presenter.selectedSubject()?.let {
            tv_select_subject.text = presenter.selectedSubject()?.name
            tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    override fun updateFacultyView() {
        presenter.selectedFaculty()?.let {
            tv_select_faculty.text = presenter.selectedFaculty()?.name
            tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
        }
    }

    /**
     * Both pickers return their list even when cancelled, and it is stored either way; only
     * RESULT_OK replaces the current selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_EDIT_BATCH) {
            val level = data?.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE

            when (resultCode) {
                RESULT_OK -> {
                    if (level == AppConstants.ADD_OPTION_TYPE.Subject) {
                        val selectedList: ArrayList<NameId>? = data?.getParcelableArrayListExtra("param_selectable_list")
                        val selectedItem: NameId? = data?.getParcelableExtra("param_selected_item")
                        // A missing list is stored as empty rather than null.
                        presenter.setSubjectList(selectedList ?: arrayListOf())
                        presenter.updateSelectedSubject(selectedItem)
                        tv_select_subject.text = presenter.selectedSubject()?.name
                        tv_select_subject.setTextColor(resources.getColor(R.color.color_DE000000))
                    } else if (level == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        val selectedList: ArrayList<NameId>? = data?.getParcelableArrayListExtra("param_selectable_list")
                        val selectedItem: NameId? = data?.getParcelableExtra("param_selected_item")
                        presenter.setFacultyList(selectedList ?: arrayListOf())
                        presenter.updateSelectedFaculty(selectedItem)
                        tv_select_faculty.text = presenter.selectedFaculty()?.name
                        tv_select_faculty.setTextColor(resources.getColor(R.color.color_DE000000))
                    }
                }

                RESULT_CANCELED -> {
                    if (level == AppConstants.ADD_OPTION_TYPE.Subject) {
                        val selectedList: ArrayList<NameId>? = data?.getParcelableArrayListExtra("param_selectable_list")
                        presenter.setSubjectList(selectedList ?: arrayListOf())
                    } else if (level == AppConstants.ADD_OPTION_TYPE.Faculty) {
                        val selectedList: ArrayList<NameId>? = data?.getParcelableArrayListExtra("param_selectable_list")
                        presenter.setFacultyList(selectedList ?: arrayListOf())
                    }
                }
            }
        }
    }

    private fun setupDayAdapter() {
        // Starts with no days; rows appear only as days are toggled from the chips, the
        // preselected extra, or adapter callbacks.
        dayAdapter = DayAdapter(arrayListOf(), this)
        rv_days.adapter = dayAdapter

        setupClickListeners()
        // Runs after setupClickListeners so that checking the regular option fires the radio-group
        // listener and shows the regular views.
        updateClassTypeVisibility()
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupClickListeners() {
        rg_class.setOnCheckedChangeListener { group, checkedId ->
            onClassTypeChanged(group, checkedId)
        }

        sunText.setOnClickListener { onSundayClicked(it) }
        monText.setOnClickListener { onMondayClicked(it) }
        tueText.setOnClickListener { onTuesdayClicked(it) }
        wedText.setOnClickListener { onWednesdayClicked(it) }
        thusText.setOnClickListener { onThursdayClicked(it) }
        friText.setOnClickListener { onFridayClicked(it) }
        satText.setOnClickListener { onSaturdayClicked(it) }

        ll_select_subject.setOnClickListener {
            openSubjectPicker(it)
        }
        ll_select_faculty.setOnClickListener { openFacultyPicker(it) }

        ll_select_date.setOnClickListener { openDatePicker(it) }
        ll_start_time.setOnClickListener { onStartTimeClicked(it) }
        ll_select_end_time.setOnClickListener { onEndTimeClicked(it) }

        b_done.setOnClickListener {
            onDoneButtonClicked(it)
        }

        // Preselects a day passed in by the caller; a missing number (-1) or empty name leaves
        // every chip unselected.
        if (intent.hasExtra("PARAM_DAY_SELECTED") && intent.hasExtra("PARAM_DAY_SELECTED_STR")) {
            val dayNumber = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            var dayString = intent.getStringExtra("PARAM_DAY_SELECTED_STR")
            dayString = dayString ?: ""
            if (dayNumber != -1 && !TextUtils.isEmpty(dayString)) {
                toggleDaySelection(dayNumber, dayString)
            }
        }
    }

    // Click Listener Methods
    private fun openSubjectPicker(it: View) {
        // Passes the current list and selection so the picker can show them; the subject picker
        // also gets the course id and a key naming the id as "batchId".
        val intent = Intent(this, SelectActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.subjects())
        intent.putExtra("param_selected_item", presenter.selectedSubject())
        intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
        intent.putExtra("param_add_option_id", batchId)
        intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
        intent.putExtra("PARAM_COURSE_KEY", courseId)
        startActivityForResult(intent, REQUEST_CODE_EDIT_BATCH)
    }

    private fun openFacultyPicker(it: View) {
        val intent = Intent(this, SelectActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", presenter.faculties())
        intent.putExtra("param_selected_item", presenter.selectedFaculty())
        intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
        intent.putExtra("param_add_option_id", batchCode)
        startActivityForResult(intent, REQUEST_CODE_EDIT_BATCH)
    }

    private fun openDatePicker(it: View) {
        // Use the current date as the default date in the picker
        val calendar = Calendar.getInstance()
        val datePicker = DatePickerFragment()
        datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The minimum is the current moment, so past days cannot be chosen.
        datePicker.setMinDate(Calendar.getInstance().timeInMillis)
        // Set what will happen when a date is picked
        datePicker.setOnDateSetListener { year, month, day -> onDateSelected(calendar, year, month, day) }
        datePicker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Month is zero-based as Calendar expects; the formatted text is what onDoneClicked later
     * parses back with DATE_FORMAT.
     */
    private fun onDateSelected(calendar: Calendar, year: Int, month: Int, day: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        tv_select_date.text = DateFormatUtils.formatDate(calendar.time, DateFormatUtils.DATE_FORMAT)
    }

    private fun onStartTimeClicked(it: android.view.View) {
        openTimePicker(tv_start_time, true)
    }

    private fun onEndTimeClicked(it: android.view.View) {
        openTimePicker(tv_select_end_time, false)
    }

    /**
     * Opens at the current time; the picked value goes through onTimeSelected to both the
     * presenter and the given label.
     */
    private fun openTimePicker(textview: TextView, isStart: Boolean) {
        val currentTime = Calendar.getInstance()
        val timePicker = TimePickerFragment()
        timePicker.setTime(currentTime[Calendar.HOUR_OF_DAY], currentTime[Calendar.MINUTE], false)
        timePicker.setOnTimeSetListener { hour, minute -> onTimeSelected(isStart, textview, hour, minute) }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Pre-fills the picker from the tapped timing's stored start or end value; the result is
     * written back in onDayTimeSet.
     */
    override fun onTimingClicked(day: DayV2, timingIndex: Int, dayPosition: Int, isStart: Boolean) {
        val aTiming = day.timingList[timingIndex]
        val timingString = if (isStart) aTiming.dayStartTime else aTiming.dayEndTime

        val timePicker = TimePickerFragment()
        val hour = Day.getHour(timingString)
        val minute = Day.getMinute(timingString)
        timePicker.setTime(hour, minute, false)
        timePicker.setOnTimeSetListener { hourResult, minuteResult ->
            onDayTimeSet(isStart, day, timingIndex, dayPosition, hourResult, minuteResult)
        }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    private fun onDayTimeSet(isStart: Boolean, day: DayV2, timingIndex: Int, dayPosition: Int, hour: Int, minute: Int) {
        // Builds an hour:minute:00 string with each part passed through padWithZero, the same
        // seconds-suffixed shape the timing fields are read from.
        val timingString = DateUtils.padWithZero(hour.toString()) + ":" + DateUtils.padWithZero(minute.toString()) + ":00"
        if (isStart) {
            // The DayV2 is changed in place, then notifyDayChanged redraws its row at dayPosition.
            day.timingList[timingIndex].dayStartTime = timingString
        } else {
            day.timingList[timingIndex].dayEndTime = timingString
        }
        dayAdapter?.notifyDayChanged(day, dayPosition)
    }

    private fun onTimeSelected(isStart: Boolean, textView: TextView, hour: Int, minute: Int) {
        // The display string goes to both the presenter, for isEndTimeAfterStart, and the label;
        // onDoneClicked parses the label with "hh:mm aa", so toDisplayTime's output must match
        // that pattern.
        val timeString = DateUtils.toDisplayTime(DateUtils.padWithZero(hour.toString()) + ":" + DateUtils.padWithZero(minute.toString()) + ":00")
        if (isStart) {
            presenter.setStartTime(timeString)
        } else {
            presenter.setEndTime(timeString)
        }
        textView.text = timeString
    }

    private fun onDoneButtonClicked(it: android.view.View) {
        // Logged before validation, so the event fires even when the form is rejected.
        trackEvent("batch_timetable_add_class_done")
        onDoneClicked()
    }

    /**
     * Day numbers run 0 for Sunday to 6 for Saturday, matching the chip mapping in
     * toggleDaySelection.
     */
    private fun onFridayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.friday)
        toggleDaySelection(5, dayName)
    }

    private fun onSaturdayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.saturday)
        toggleDaySelection(6, dayName)
    }

    private fun onSundayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.sunday)
        toggleDaySelection(0, dayName)
    }

    private fun onMondayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.monday)
        toggleDaySelection(1, dayName)
    }

    private fun onTuesdayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.tuesday)
        toggleDaySelection(2, dayName)
    }

    private fun onWednesdayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.wednesday)
        toggleDaySelection(3, dayName)
    }

    private fun onThursdayClicked(it: android.view.View) {
        val dayName = this.getString(R.string.thursday)
        toggleDaySelection(4, dayName)
    }

    /**
     * Switches between the regular and one-time field groups when the radio selection changes.
     */
    private fun onClassTypeChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            co.valmera.fec.R.id.rb_regular_class -> showRegularClassViews()
            co.valmera.fec.R.id.rb_one_time_class -> showOneTimeClassViews()
        }
    }

    /**
     * Rebuilds the selection from the adapter's current days keyed by dayNumber, flips the tapped
     * day, restyles its chip and hands the set back to setDays. With Monday and Wednesday
     * selected, tapping Monday leaves only 3, and then tapping Friday gives 3 and 5.
     */
    private fun toggleDaySelection(dayValue: Int, dayName: String) {
        val dayList: ArrayList<DayV2>? = dayAdapter?.days()
        var dayView: TextView? = null
        val daysToBeSelected = HashMap<Int, DayV2>()

        when (dayValue) {
            0 -> dayView = sunText
            1 -> dayView = monText
            2 -> dayView = tueText
            3 -> dayView = wedText
            4 -> dayView = thusText
            5 -> dayView = friText
            6 -> dayView = satText
        }

        // Keying by dayNumber means a repeated day number keeps only its last DayV2.
        dayList?.forEach {
            daysToBeSelected[it.dayNumber] = it
        }

        // A value outside 0 to 6 leaves dayView null, so nothing toggles, but setDays still
        // receives the unchanged set.
        if (dayView != null) {
            val colorTransparent = CommonUtils.getDrawable(R.drawable.shape_circle_filled_white, this)
            if (daysToBeSelected.containsKey(dayValue)) {
                // Removing a day drops its DayV2 and any timings edited on it; selecting it again
                // creates a fresh DayV2.
                daysToBeSelected.remove(dayValue)
                dayView.setTextColor(ContextCompat.getColor(this, R.color.color_DE000000))
                dayView.background = CommonUtils.getDrawable(R.drawable.shape_circle_filled_white, this)
            } else {
                daysToBeSelected[dayValue] = DayV2(dayName, dayValue, true)
                dayView.setTextColor(ContextCompat.getColor(this, R.color.white))
                dayView.background = CommonUtils.getDrawable(R.drawable.shape_circle_filled_white_blue, this)
            }
        }

        dayAdapter?.setDays(daysToBeSelected.values)
    }

    /**
     * The radio group and every one-time field are shown only when the presenter enables class
     * types. Checking the regular option then triggers onClassTypeChanged, which hides the
     * one-time fields again.
     */
    private fun updateClassTypeVisibility() {
        ll_class_name.visibility = presenter.isClassTypeEnabled().toVisibility()
        ll_select_date.visibility = presenter.isClassTypeEnabled().toVisibility()
        ll_start_time.visibility = presenter.isClassTypeEnabled().toVisibility()
        ll_select_end_time.visibility = presenter.isClassTypeEnabled().toVisibility()
        tv_class_name_label.visibility = presenter.isClassTypeEnabled().toVisibility()
        tv_date_label.visibility = presenter.isClassTypeEnabled().toVisibility()
        tv_start_time_label.visibility = presenter.isClassTypeEnabled().toVisibility()
        tv_end_time_label.visibility = presenter.isClassTypeEnabled().toVisibility()
        tv_class_type.visibility = presenter.isClassTypeEnabled().toVisibility()
        rg_class.visibility = presenter.isClassTypeEnabled().toVisibility()
        if (presenter.isClassTypeEnabled()) {
            rb_regular_class.isChecked = true
        }
    }

    /**
     * Checks the fields for the active mode in order and stops at the first failure with a toast.
     * The regular mode needs at least one day, valid timings, a subject and a faculty. The
     * one-time mode needs a faculty, name, date, both times and an end after the start. An id of
     * -1 or lower counts as unselected.
     */
    private fun validateForm(): Boolean {
        if (!presenter.isClassTypeEnabled() || rb_regular_class.isChecked) {
            val days = dayAdapter?.days() ?: arrayListOf()

            if (days.size < 1) {
                showToast(getString(R.string.select_atleast_one_day_for_class))
                return false
            }

            if (!areTimingsValid(days)) {
                showToast(getString(R.string.batch_time_invalid))
                return false
            }

            // When the subject is missing, the message also names the faculty if that is missing
            // too.
            if (presenter.selectedSubject() == null || presenter.selectedSubject()!!.id <= -1) {
                if (presenter.selectedFaculty() == null || presenter.selectedFaculty()!!.id <= -1)
                    showToast(getString(R.string.please_select_subject_faculty))
                else showToast(R.string.select_subject)
                return false
            }

            if (presenter.selectedFaculty() == null || presenter.selectedFaculty()!!.id <= -1) {
                showToast(R.string.select_faculty)
                return false
            }
        } else {
            // The one-time path does not check the subject, since showOneTimeClassViews hides that
            // picker.
            if (rb_one_time_class.isChecked) {
                if (presenter.selectedFaculty() == null || presenter.selectedFaculty()!!.id <= -1) {
                    showToast(R.string.select_faculty)
                    return false
                }

                if (tv_class_name.text.isEmpty()) {
                    showToast(getString(R.string.select_class_name))
                    return false
                }

                if (tv_select_date.text.isEmpty()) {
                    showToast(getString(R.string.select_date))
                    return false
                }

                if (tv_start_time.text.isEmpty() || tv_select_end_time.text.isEmpty()) {
                    showToast(getString(R.string.select_start_end_time))
                    return false
                }

                // This compares the values stored through onTimeSelected, not the label text.
                if (!presenter.isEndTimeAfterStart()) {
                    showToast(getString(R.string.end_time_should_be_after_start_time))
                    return false
                }
            }
        }
        return true
    }

    // A selected day's timing must end after it starts
    private fun areTimingsValid(days: ArrayList<DayV2>): Boolean {
        if (days.size > 0) {
            days.forEach {
                it.timingList.forEach { timing ->
                    if (it.isSelected && (timing.dayStartTime == timing.dayEndTime ||
                                DateUtils.parseTime(timing.dayEndTime).before(DateUtils.parseTime(timing.dayStartTime)))) return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Hides the subject and weekday controls and shows the name, date and time fields.
     */
    private fun showOneTimeClassViews() {
        tv_subject_label.visibility = View.GONE
        ll_select_subject.visibility = View.GONE

        tv_select_days_label.visibility = View.GONE
        llDaysLayout.visibility = View.GONE
        rv_days.visibility = View.GONE

        tv_class_name_label.visibility = View.VISIBLE
        ll_class_name.visibility = View.VISIBLE
        tv_start_time_label.visibility = View.VISIBLE
        tv_date_label.visibility = View.VISIBLE
        ll_select_date.visibility = View.VISIBLE
        ll_start_time.visibility = View.VISIBLE
        tv_end_time_label.visibility = View.VISIBLE
        ll_select_end_time.visibility = View.VISIBLE
        // Resets the shown date from selectedDate each time one-time is chosen, replacing any date
        // picked earlier.
        tv_select_date.text = DateFormatUtils.convertDateFormat(selectedDate, "yyyy-MM-dd", DateFormatUtils.DATE_FORMAT)
    }

    /**
     * Only toggles visibility, so text already entered in the one-time fields stays in place.
     */
    private fun showRegularClassViews() {
        tv_subject_label.visibility = View.VISIBLE
        ll_select_subject.visibility = View.VISIBLE

        tv_select_days_label.visibility = View.VISIBLE
        llDaysLayout.visibility = View.VISIBLE
        rv_days.visibility = View.VISIBLE

        tv_class_name_label.visibility = View.GONE
        ll_class_name.visibility = View.GONE
        tv_start_time_label.visibility = View.GONE
        tv_date_label.visibility = View.GONE
        ll_select_date.visibility = View.GONE
        ll_start_time.visibility = View.GONE
        tv_end_time_label.visibility = View.GONE
        ll_select_end_time.visibility = View.GONE
    }

    override fun onClassCreated() {
        // Analytics runs inside try so that a failure there, such as reading currentUser, still
        // lets the success toast and result go out.
        try {
            val properties = HashMap<String, Any>()
            properties.put("batch_id", batchId)
            properties.put("batch_name", batchName)
            properties.put("tutor_id", presenter.currentUser.id)
            Analytics.logEvent("batch_details_timing_saved", properties, this)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
        Toast.makeText(this, getString(R.string.class_created_successfully), Toast.LENGTH_SHORT).show()

        val intent = Intent()
        // Returns the adapter's current days as PARAM_DAYS with RESULT_OK; after a one-time save
        // this is whatever the day list holds.
        intent.putExtra("PARAM_DAYS", dayAdapter?.days())
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Adapter callback; a null day name is ignored, so nothing toggles.
     */
    override fun onDaySelected(selectedDay: Int, dayName: String?) {
        dayName?.let { toggleDaySelection(selectedDay, dayName) }
    }

    /**
     * Loading callbacks from the presenter have no visible effect on this screen.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * tutor_id is added only for tutors and batch_id only when set; any error is logged, not
     * thrown, so tracking never stops the Done flow.
     */
    private fun trackEvent(eventName: String?) {
        try {
            val properties = HashMap<String, Any?>()

            if (presenter.isTutor())
                properties["tutor_id"] = presenter.currentUser.id

            if (batchId != -1) properties["batch_id"] = batchId
            properties["batch_name"] = batchName
            properties["screen_name"] = "create_classes_screen"
            Analytics.logEvent(eventName, properties, this)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }

    }


}
