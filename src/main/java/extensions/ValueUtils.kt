package extensions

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
}
