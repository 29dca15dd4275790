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

    /** An id the server gave (above 0). */
    @JvmStatic
    fun isValidId(id: Int?): Boolean = id != null && id > 0

    /** A 0/1 flag as a Boolean. */
    @JvmStatic
    fun toBoolean(value: Int?): Boolean = isTrue(value)

    // Web pages
    /** A Boolean that is true, null counting as false. */
    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true

    @JvmStatic
    fun toIntValue(value: Boolean): Int = if (value) 1 else 0

    /** The screen is kept from screenshots when the flag is 1. */
    @JvmStatic
    fun isSecureFlagEnabled(value: Int): Boolean = toBoolean(value)

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }
}
