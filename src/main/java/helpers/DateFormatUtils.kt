package helpers

/**
 * Date patterns the screens format with.
 */
object DateFormatUtils {

    /** A premium plan's expiry date in the drawer, such as "31 Dec 2026". */
    const val EXPIRY_DATE_FORMAT = "dd MMM yyyy"

    // Homework: due and submission dates
    const val DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a"

    /** Epoch milliseconds as "dd MMM yyyy, hh:mm a"; empty for none. */
    fun formatDate(millis: Long?): String =
        if (millis == null) "" else java.text.SimpleDateFormat(DATE_TIME_FORMAT, java.util.Locale.ENGLISH).format(millis)
}
