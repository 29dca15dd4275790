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
}
