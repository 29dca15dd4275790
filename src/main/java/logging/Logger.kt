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
}
