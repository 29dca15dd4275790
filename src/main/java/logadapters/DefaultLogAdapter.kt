package logadapters

import android.util.Log

/** Writes the app's debug log to the device log. */
open class DefaultLogAdapter {
    open fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
