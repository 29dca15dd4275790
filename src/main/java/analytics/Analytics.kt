package analytics

import android.content.Context
import android.util.Log

/**
 * The app's analytics events: an event name with its properties. This build has no analytics
 * service, so events go to the device log.
 */
object Analytics {

    @JvmStatic
    fun logEvent(eventName: String, properties: Map<String, Any?>, context: Context) {
        Log.i("Analytics", "$eventName $properties")
    }

    /** Names the user that the next events belong to. */
    @JvmStatic
    fun identifyUser(name: String?, userId: Int, orgCode: String?, context: Context) {
        Log.i("Analytics", "identify $userId $name ($orgCode)")
    }
}
