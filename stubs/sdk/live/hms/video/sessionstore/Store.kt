/* Stand-in for the 100ms SDK's session store (see live/hms/video/sdk/Sdk.kt): keys and values shared by the room. */
package live.hms.video.sessionstore

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import live.hms.video.sdk.HMSActionResultListener

interface HMSKeyChangeListener {
    fun onKeyChanged(key: String, value: JsonElement?)
}

class HmsSessionStore {
    private val values = HashMap<String, String>()
    private val listeners = ArrayList<Pair<List<String>, HMSKeyChangeListener>>()

    /**
     * Unlike the 100ms SDK, this stub gives a new listener no present values, only later changes.
     */
    fun addKeyChangeListener(forKeys: List<String>, keyChangeListener: HMSKeyChangeListener, hmsActionResultListener: HMSActionResultListener) {
        listeners.add(forKeys to keyChangeListener)
        hmsActionResultListener.onSuccess()
    }

    fun set(data: Any?, key: String, hmsActionResultListener: HMSActionResultListener) {
        val json = com.google.gson.Gson().toJson(data)
        values[key] = json
        listeners.filter { key in it.first }.forEach { it.second.onKeyChanged(key, JsonParser.parseString(json)) }
        hmsActionResultListener.onSuccess()
    }
}
