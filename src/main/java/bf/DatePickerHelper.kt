package bf

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

/**
 * Builds the date pickers of the screens.
 */
object DatePickerHelper {

    /** A picker limited to [start, end] (epoch ms) that opens on the given selection. */
    fun createDatePicker(start: Long, end: Long, selection: Long): MaterialDatePicker<Long> {
        val constraints = CalendarConstraints.Builder()
            .setStart(start)
            .setEnd(end)
            .setOpenAt(selection)
            .build()
        return MaterialDatePicker.Builder.datePicker()
            .setCalendarConstraints(constraints)
            .setSelection(selection)
            .build()
    }
}
