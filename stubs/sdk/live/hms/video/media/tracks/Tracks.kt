/* Stand-in for the 100ms SDK's tracks (see live/hms/video/sdk/Sdk.kt): no media, the mute state and the sinks. */
package live.hms.video.media.tracks

import live.hms.video.media.settings.HMSVideoTrackSettings
import live.hms.video.utils.HMSCameraSwitchListener
import org.webrtc.VideoSink

/**
 * Every track reports the source "regular" in this stub, unlike the 100ms SDK, where a shared
 * screen's tracks report "screen".
 */
open class HMSTrack(val trackId: String) {
    /** "regular" for the camera and microphone, "screen" for a shared screen. */
    val source: String = "regular"

    protected var muted: Boolean = false
    val isMute: Boolean get() = muted
}

open class HMSAudioTrack : HMSTrack("audio")

class HMSLocalAudioTrack : HMSAudioTrack() {
    fun setMute(mute: Boolean) { muted = mute }
}

class HMSRemoteAudioTrack : HMSAudioTrack() {
    private var level: Double = 10.0
    fun getVolume(): Double = level
    fun setVolume(value: Double) { level = value }
}

open class HMSVideoTrack : HMSTrack("video") {
    val sinks = ArrayList<VideoSink>()
    fun addSink(sink: VideoSink) { if (sink !in sinks) sinks.add(sink) }
    fun removeSink(sink: VideoSink) { sinks.remove(sink) }
}

class HMSLocalVideoTrack(var settings: HMSVideoTrackSettings) : HMSVideoTrack() {
    fun setMute(mute: Boolean) { muted = mute }

    fun switchCamera(listener: HMSCameraSwitchListener? = null) {
        val facing = if (settings.cameraFacing == HMSVideoTrackSettings.CameraFacing.FRONT)
            HMSVideoTrackSettings.CameraFacing.BACK else HMSVideoTrackSettings.CameraFacing.FRONT
        settings = HMSVideoTrackSettings(facing, settings.disableAutoResize)
        listener?.onSuccess()
    }
}
