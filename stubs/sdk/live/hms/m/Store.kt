/* Stand-in for the 100ms SDK's session store (see live/hms/Sdk.kt): keys and values shared by the room. */
package live.hms.video.sessionstore

import live.hms.video.sdk.HMSActionResultListener
import store.StoreValue

interface HMSKeyChangeListener {
    fun onKeyChanged(key: String, value: StoreValue?)
}

class HmsSessionStore {
    private val values = HashMap<String, String>()
    private val listeners = ArrayList<Pair<List<String>, HMSKeyChangeListener>>()

    fun addKeyChangeListener(forKeys: List<String>, keyChangeListener: HMSKeyChangeListener, hmsActionResultListener: HMSActionResultListener) {
        listeners.add(forKeys to keyChangeListener)
        hmsActionResultListener.onSuccess()
    }

    fun set(data: Any?, key: String, hmsActionResultListener: HMSActionResultListener) {
        val json = com.google.gson.Gson().toJson(data)
        values[key] = json
        listeners.filter { key in it.first }.forEach { it.second.onKeyChanged(key, StoreValue(json)) }
        hmsActionResultListener.onSuccess()
    }
}
