package pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import javax.inject.Inject

/**
 * A date picker dialog: opens on the given date (today if none), allows no day before the
 * minimum, and hands the picked year, month (0-based, as in Calendar) and day to its listener.
 */
class DatePickerFragment @Inject constructor() : DialogFragment() {
    private var title: String? = null
    private var date: Calendar = Calendar.getInstance()
    private var minDate: Long? = null
    private var listener: ((year: Int, month: Int, dayOfMonth: Int) -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setDate(year: Int, month: Int, dayOfMonth: Int) {
        date = Calendar.getInstance().apply { set(year, month, dayOfMonth) }
    }

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setOnDateSetListener(listener: (year: Int, month: Int, dayOfMonth: Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day -> listener?.invoke(year, month, day) },
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        minDate?.let { dialog.datePicker.minDate = it }
        title?.let { dialog.setTitle(it) }
        return dialog
    }

    companion object {
        const val TAG = "DatePickerFragment"
    }
}
