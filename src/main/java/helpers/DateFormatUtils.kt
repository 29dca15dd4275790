package helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date patterns the screens format with.
 */
object DateFormatUtils {

    /** A premium plan's expiry date in the drawer, such as "31 Dec 2026". */
    const val EXPIRY_DATE_FORMAT = "dd MMM yyyy"

    /** A coupon's start or end, such as "16 Dec 2026, 03:45 PM". */
    const val DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a"

    /** Epoch millis as [DATE_TIME_FORMAT] in the device's language and time zone. */
    @JvmStatic
    fun formatDateTime(millis: Long): String = SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(Date(millis))

    /** A moment as the server takes it: ISO-8601 in UTC, such as "2027-01-05T04:30:00.000Z". */
    @JvmStatic
    fun formatTimestamp(millis: Long): String =
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(millis))
}
