package helpers

import co.valmera.app.utils.CommonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date patterns the screens format with, and re-writing a date from one pattern into another.
 */
object DateFormatUtils {

    /** A premium plan's expiry date in the drawer, such as "31 Dec 2026". */
    const val EXPIRY_DATE_FORMAT = "dd MMM yyyy"

    /** A day as forms and fee lists show it, such as "05 Jan 2027". */
    const val DATE_FORMAT = "dd MMM yyyy"

    /** The date re-written from one pattern into another; "" when it is missing or does not parse. */
    @JvmStatic
    fun convertDateFormat(date: String?, currentFormat: String, targetFormat: String): String {
        val parsed = parse(date, currentFormat) ?: return ""
        return SimpleDateFormat(targetFormat, Locale.ENGLISH).format(parsed)
    }

    /** The weekday of the date, 0 Sunday ... 6 Saturday; -1 when it does not parse. */
    @JvmStatic
    fun getDayOfWeek(date: String?, format: String): Int {
        val parsed = parse(date, format) ?: return -1
        return Calendar.getInstance().apply { time = parsed }.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
    }

    @JvmStatic
    fun formatDate(date: Date, format: String): String = SimpleDateFormat(format, Locale.ENGLISH).format(date)

    private fun parse(date: String?, format: String): Date? {
        if (date.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(format, Locale.ENGLISH).parse(date)
        } catch (e: ParseException) {
            CommonUtils.logException(e)
            null
        }
    }
}
