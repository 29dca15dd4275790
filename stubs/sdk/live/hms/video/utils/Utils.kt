/* Stand-in for the 100ms SDK's utilities (see live/hms/video/sdk/Sdk.kt). */
package live.hms.video.utils

import org.webrtc.EglBase

interface HMSCameraSwitchListener {
    fun onSuccess()
}

object SharedEglContext {
    @JvmStatic
    fun getContext(): EglBase.Context? = null
}
