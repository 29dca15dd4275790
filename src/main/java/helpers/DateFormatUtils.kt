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
}
