package helpers

/**
 * Date patterns the screens format with.
 */
object DateFormatUtils {

    /** A premium plan's expiry date in the drawer, such as "31 Dec 2026". */
    const val EXPIRY_DATE_FORMAT = "dd MMM yyyy"

    /** A live class's date in its title, such as "16 Dec 2026". */
    const val SESSION_DATE_FORMAT = "dd MMM yyyy"

    /** A chat message's time, such as "04:05 PM". */
    const val TIME_FORMAT = "hh:mm a"

    /** A moment as the server takes it: ISO-8601 in UTC, such as "2027-01-05T04:30:00.000Z". */
    @JvmStatic
    fun formatTimestamp(millis: Long): String =
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(millis))
}
