package helpers

import co.valmera.app.utils.CommonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date patterns the screens format with.
 */
object DateFormatUtils {

    /** A premium plan's expiry date in the drawer, such as "31 Dec 2026". */
    const val EXPIRY_DATE_FORMAT = "dd MMM yyyy"

    // Test results
    /** How screens hand a picked date and time to each other. */
    val defaultDateFormat = "yyyy-MM-dd HH:mm:ss"

    /** The date, read with one pattern, written with another (both in UTC); null or unreadable text comes back as it is. */
    @JvmStatic
    fun convertFormat(date: String?, fromPattern: String, toPattern: String): String? {
        if (date == null) return null
        val from = SimpleDateFormat(fromPattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val to = SimpleDateFormat(toPattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return try {
            from.parse(date)?.let { to.format(it) } ?: date
        } catch (e: ParseException) {
            date
        }
    }

    /** A moment as the server takes it: ISO-8601 in UTC, such as "2027-01-05T04:30:00.000Z". */
    @JvmStatic
    fun formatTimestamp(millis: Long): String =
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(millis))

    /** A day as fee lists show it, such as "05 Jan 2027". */
    const val DAY_FORMAT = "dd MMM yyyy"

    /** The date re-written from one pattern into another; "" when it is missing or does not parse. */
    @JvmStatic
    fun convertDate(date: String?, currentFormat: String, targetFormat: String): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            val parsed = SimpleDateFormat(currentFormat, Locale.ENGLISH).parse(date) ?: return ""
            SimpleDateFormat(targetFormat, Locale.ENGLISH).format(parsed)
        } catch (e: ParseException) {
            CommonUtils.logException(e)
            ""
        }
    }

    /** A coupon's start or end, such as "16 Dec 2026, 03:45 PM". */
    const val DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a"

    /** Epoch millis as [DATE_TIME_FORMAT] in the device's language and time zone. */
    @JvmStatic
    fun formatDateTime(millis: Long): String = SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(Date(millis))
}
