package pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Asks for a day in the system's date picker, starting at the day given and from a first day on.
 */
class DatePickerFragment : DialogFragment() {

    private var year = 0
    private var month = 0
    private var day = 1
    private var minDate: Long? = null
    private var listener: ((Int, Int, Int) -> Unit)? = null

    /** month is 0-based, as in Calendar. */
    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    /** Called with the year, month (0-based) and day picked. */
    fun setOnDateSetListener(listener: (Int, Int, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, year, month, day -> listener?.invoke(year, month, day) }, year, month, day).apply {
            minDate?.let { datePicker.minDate = it }
        }

    companion object {
        const val TAG = "DatePickerFragment"
    }
}
