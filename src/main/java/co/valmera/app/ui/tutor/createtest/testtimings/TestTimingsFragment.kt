/*
 * Collects the test's times as text in fixed patterns and reports them to the host. The test in
 * the arguments picks the mode: an online test from either library source shows start, end,
 * attempts and, when results come at a set time, a result time; every other test shows a date and
 * a time. Earlier values come back formatted into their fields. On submit every shown field is
 * parsed strictly, and the host hears of the values only once all pass, then gets
 * onSubmitRequested.
 */
package co.valmera.app.ui.tutor.createtest.testtimings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.OnboardingUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The timing step. A library (CMS) test takes a start, an end, a result time when results come at
 * a set time, and the number of attempts; any other test takes a date and a time. Each value goes
 * to the host as it is accepted, then the host is asked to submit.
 */
class TestTimingsFragment : BaseFragment() {

    interface TestTimingsListener {
        fun onDateChanged(dateCalendar: Calendar)
        fun onTimeChanged(timeCalendar: Calendar)
        fun onStartTimeChanged(startTimeCalendar: Calendar)
        fun onEndTimeChanged(endTimeCalendar: Calendar)
        fun onResultTimeChanged(resultTimeCalendar: Calendar)
        fun onAttemptsChanged(attempts: Long)
        fun onSubmitRequested()
    }

    private val listener get() = activity as TestTimingsListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_test_timings, container, false)

    override fun onViewCreated(view: View) {
        val args = requireArguments()
        // A missing test becomes a new TestBaseModel, whose own default type then picks the mode.
        val test = args.getParcelable<TestBaseModel>(ARG_TEST) ?: TestBaseModel()
        val cms = test.testType == OnboardingUtils.TestMode.Online.value &&
                (test.onlineTestType == OnboardingUtils.QuizSource.CLP_CMS.value || test.onlineTestType == OnboardingUtils.QuizSource.TB_CMS.value)
        val withResult = cms && test.resultCheck == OnboardingUtils.TriState.YES.value
        val date = field(view, R.id.et_date, !cms, args, ARG_DATE, DATE)
        val time = field(view, R.id.et_time, !cms, args, ARG_TIME, TIME)
        val start = field(view, R.id.et_start_time, cms, args, ARG_START, DATE_TIME)
        val end = field(view, R.id.et_end_time, cms, args, ARG_END, DATE_TIME)
        // The result field shows only in library mode, since withResult needs cms.
        val result = field(view, R.id.et_result_time, withResult, args, ARG_RESULT, DATE_TIME)
        val attempts = view.findViewById<EditText>(R.id.et_attempts).apply { visibility = if (cms) View.VISIBLE else View.GONE }

        view.findViewById<View>(R.id.btn_submit).setOnClickListener {
            if (cms) {
                // All three are parsed before anything is checked, so each bad field gets its
                // error in one tap.
                val startCal = parse(start, DATE_TIME)
                val endCal = parse(end, DATE_TIME)
                val resultCal = if (withResult) parse(result, DATE_TIME) else null
                val count = attempts.text.toString().trim().toLongOrNull()
                // Blank, non-numeric, zero or negative counts are marked; 3 passes.
                if (count == null || count < 1) attempts.error = getString(R.string.field_required)
                // && binds tighter than ||, so a missing result time blocks only when one is
                // needed.
                if (startCal == null || endCal == null || withResult && resultCal == null || count == null || count < 1) return@setOnClickListener
                // An end equal to the start is refused as well: 10:00 to 10:00 fails, 10:00 to
                // 10:01 passes.
                if (!endCal.after(startCal)) {
                    end.error = getString(R.string.end_time_should_be_after_start_time)
                    return@setOnClickListener
                }
                listener.onStartTimeChanged(startCal)
                listener.onEndTimeChanged(endCal)
                // The result time is reported only when one was asked for.
                resultCal?.let { listener.onResultTimeChanged(it) }
                listener.onAttemptsChanged(count)
            } else {
                val dateCal = parse(date, DATE)
                val timeCal = parse(time, TIME)
                // Each Calendar carries only its own part: the date's time is midnight and the
                // time's date is the epoch day. Nothing here checks that the moment is still
                // ahead.
                if (dateCal == null || timeCal == null) return@setOnClickListener
                listener.onDateChanged(dateCal)
                listener.onTimeChanged(timeCal)
            }
            hideKeyboard()
            listener.onSubmitRequested()
        }
    }

    /** A text field for one moment, shown or not, filled with the host's earlier value. */
    private fun field(view: View, id: Int, shown: Boolean, args: Bundle, key: String, pattern: String): EditText =
        view.findViewById<EditText>(id).apply {
            visibility = if (shown) View.VISIBLE else View.GONE
            (args.getSerializable(key) as Calendar?)?.let { setText(format(pattern).format(it.time)) }
        }

    /** The field's moment, or null with the field marked when it is empty or not in the pattern. */
    private fun parse(field: EditText, pattern: String): Calendar? = try {
        // Non-lenient parsing refuses out-of-range values such as 25:00 instead of rolling them
        // over, and an empty field throws as well, so the !! never meets null.
        Calendar.getInstance().apply { time = format(pattern).parse(field.text.toString().trim())!! }
    } catch (e: ParseException) {
        // The message names the pattern, such as HH:mm.
        field.error = getString(R.string.enter_as_pattern, pattern)
        null
    }

    /**
     * A new formatter per call, with Locale.US so digits and parsing do not follow the device's
     * locale. Calendar.getInstance() and the formatter share the default time zone, so a value
     * round-trips.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }

    companion object {
        const val TAG = "TestTimingsFragment"
        private const val DATE = "yyyy-MM-dd"
        private const val TIME = "HH:mm"
        private const val DATE_TIME = "yyyy-MM-dd HH:mm"
        private const val ARG_TEST = "arg_test"
        private const val ARG_DATE = "arg_date"
        private const val ARG_TIME = "arg_time"
        private const val ARG_START = "arg_start"
        private const val ARG_END = "arg_end"
        private const val ARG_RESULT = "arg_result"

        /** The batch and test, the moments picked before (null: none), isUpdating (an assigned test's times). */
        @JvmStatic
        fun newInstance(batch: BatchBaseModel?, test: TestBaseModel?, date: Calendar?, time: Calendar?, start: Calendar?,
                        end: Calendar?, result: Calendar?, isUpdating: Boolean) = TestTimingsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_TEST, test)
                // A null moment is stored as null and leaves its field empty.
                putSerializable(ARG_DATE, date)
                putSerializable(ARG_TIME, time)
                putSerializable(ARG_START, start)
                putSerializable(ARG_END, end)
                putSerializable(ARG_RESULT, result)
            }
        }
    }
}
