package tracking

import android.content.Context
import android.os.Bundle
import analytics.Analytics

/**
 * Milestones of the user's journey (e.g. a new user registered), with their parameters.
 */
object EventLogger {

    @JvmStatic
    fun logEvent(context: Context, eventName: String, params: Bundle?) {
        Analytics.logEvent(eventName, params?.keySet()?.associateWith { params.get(it) } ?: emptyMap(), context)
    }
}
