package tracking

import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Marketing events (such as a visit to the store). This build has no tracking service, so events
 * go to the device log.
 */
object EventTracker {

    @JvmStatic
    fun track(context: Context, eventName: String, params: Bundle?) {
        Log.i("EventTracker", "$eventName ${params ?: ""}")
    }
}
