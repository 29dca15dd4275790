package logging

import android.util.Log

/**
 * The app's debug log.
 */
object Logger {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** A debug line of the live class. */
    @JvmStatic
    fun d(tag: String, message: String) = LogConfig.log(Log.DEBUG, tag, message)

    /** An error line of the live class. */
    @JvmStatic
    fun e(tag: String, message: String) = LogConfig.log(Log.ERROR, tag, message)
}
