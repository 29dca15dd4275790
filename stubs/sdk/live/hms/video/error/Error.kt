/* Stand-in for the 100ms SDK's error (see live/hms/video/sdk/Sdk.kt). */
package live.hms.video.error

class HMSException(val code: Int, val description: String, val action: String, override val message: String, val name: String) :
    Exception(message) {
    fun toAnalyticsProperties(): Map<String, Any> = mapOf("code" to code, "name" to name, "action" to action, "description" to description)
}
