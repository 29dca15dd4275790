package hms

import co.valmera.app.data.model.antmedia.SubmitPollData
import com.google.gson.Gson
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSMessageResultListener
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.models.HMSMessage

/**
 * Holds the live class's 100ms SDK and the session's media settings, so the screen and its
 * fragments reach the same room.
 */
object HmsSdkHolder {

    private var sdk: HMSSDK? = null
    private var sdkConfig: String? = null
    private var audioDisabled = false
    private var videoDisabled = false
    private var chatDisabled = false
    private var tutor = false
    private var recording = false
    private var mediaToggled = false
    private var sessionFlag: Long? = null

    @JvmStatic
    fun getHmsSdk(): HMSSDK? = sdk

    @JvmStatic
    fun setSdk(value: HMSSDK) {
        sdk = value
    }

    @JvmStatic
    fun setSdkConfig(config: String?) {
        sdkConfig = config
    }

    @JvmStatic
    fun configure(isAudioDisabled: Boolean, isVideoDisabled: Boolean, isChatDisabled: Boolean, isTutor: Boolean, shouldEnableRecording: Boolean) {
        audioDisabled = isAudioDisabled
        videoDisabled = isVideoDisabled
        chatDisabled = isChatDisabled
        tutor = isTutor
        recording = shouldEnableRecording
    }

    @JvmStatic
    fun saveSessionSettings(isAudioDisabled: Boolean, isVideoDisabled: Boolean, isChatDisabled: Boolean, isRecording: Boolean, flag: Long?) {
        audioDisabled = isAudioDisabled
        videoDisabled = isVideoDisabled
        chatDisabled = isChatDisabled
        recording = isRecording
        sessionFlag = flag
    }

    @JvmStatic
    fun isChatDisabled(): Boolean = chatDisabled

    @JvmStatic
    fun isMediaToggled(): Boolean = mediaToggled

    @JvmStatic
    fun setMediaToggled(value: Boolean) {
        mediaToggled = value
    }

    /** The local camera on or off; a tutor's change is told to the room (TUTOR_VIDEO_ENABLED/DISABLED). */
    @JvmStatic
    fun setCameraEnabled(enabled: Boolean) {
        if (tutor && videoDisabled == enabled) (if (enabled) "TUTOR_VIDEO_ENABLED" else "TUTOR_VIDEO_DISABLED").let { broadcast(it, it) }
        videoDisabled = !enabled
        sdk?.localPeer?.videoTrack?.setMute(!enabled)
    }

    /** The local microphone on or off; a tutor's change is told to the room (TUTOR_MIC_UNMUTED/MUTED). */
    @JvmStatic
    fun setMicEnabled(enabled: Boolean) {
        if (tutor && audioDisabled == enabled) (if (enabled) "TUTOR_MIC_UNMUTED" else "TUTOR_MIC_MUTED").let { broadcast(it, it) }
        audioDisabled = !enabled
        sdk?.localPeer?.audioTrack?.setMute(!enabled)
    }

    @JvmStatic
    fun setTutorMicState(enabled: Boolean) {
        if (tutor) setMicEnabled(enabled)
    }

    @JvmStatic
    fun setStudentMicState(enabled: Boolean) {
        if (!tutor) setMicEnabled(enabled)
    }

    @JvmStatic
    fun muteCam(mute: Boolean) = setCameraEnabled(!mute)

    @JvmStatic
    fun muteMic(mute: Boolean) = setMicEnabled(!mute)

    @JvmStatic
    fun isMicEnabled(): Boolean = !audioDisabled

    @JvmStatic
    fun isCameraEnabled(): Boolean = !videoDisabled

    /** A student's poll answer, broadcast to the room as a POLL_ANSWER message. */
    @JvmStatic
    fun sendPollData(data: SubmitPollData) {
        broadcast(Gson().toJson(data), "POLL_ANSWER")
    }

    /** A message to everyone else in the room, its result unheard. */
    @JvmStatic
    fun broadcast(message: String, type: String) {
        sdk?.sendBroadcastMessage(message, type, NO_RESULT)
    }

    private val NO_RESULT = object : HMSMessageResultListener {
        override fun onError(error: HMSException) {}
        override fun onSuccess(hmsMessage: HMSMessage) {}
    }

    @JvmStatic
    fun release() {
        sdk = null
        mediaToggled = false
    }
}
