/*
 * Keeps one process-wide list of log adapters. Each line goes to every adapter in the order they
 * were added, or straight to the device log when the list is empty.
 */
package logging

import logadapters.DefaultLogAdapter

/** Where Logger writes: the adapters a screen sets up. */
object LogConfig {
    private val adapters = ArrayList<DefaultLogAdapter>()

    @JvmStatic
    fun clearAdapters() = adapters.clear()

    @JvmStatic
    fun addAdapter(adapter: DefaultLogAdapter) {
        adapters.add(adapter)
    }

    internal fun log(priority: Int, tag: String, message: String) {
        if (adapters.isEmpty()) android.util.Log.println(priority, tag, message) else adapters.forEach { it.log(priority, tag, message) }
    }
}
