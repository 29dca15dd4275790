package extensions

import android.view.View

/**
 * Reading the server's 0/1 flags and optional values.
 */
object ValueUtils {

    /** A flag is on when it is 1. */
    @JvmStatic
    fun isTrue(value: Int?): Boolean = value == 1

    // Login
    /** Text that is neither null nor empty. */
    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    // Homes and their drawer
    /** VISIBLE for true, GONE for false or null. */
    @JvmStatic
    fun toVisibility(visible: Boolean?): Int = if (visible == true) View.VISIBLE else View.GONE

    /** A value the server sent that is above the limit. */
    @JvmStatic
    fun isGreaterThan(value: Int?, limit: Int): Boolean = value != null && value > limit

    /** An index or id that was found: present and not negative. */
    @JvmStatic
    fun isValid(value: Int?): Boolean = value != null && value >= 0

    // Live classes
    /** A flag that is false, not null. */
    @JvmStatic
    fun isFalse(value: Boolean?): Boolean = value == false

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** A position in milliseconds as "h:mm:ss", or "mm:ss" under an hour. */
    @JvmStatic
    fun formatTime(millis: Long): String {
        val total = millis / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val sec = total % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, sec) else String.format("%02d:%02d", m, sec)
    }
}
