package helpers

/**
 * Date patterns the screens format with.
 */
object DateFormatUtils {

    /** A premium plan's expiry date in the drawer, such as "31 Dec 2026". */
    const val EXPIRY_DATE_FORMAT = "dd MMM yyyy"
}
