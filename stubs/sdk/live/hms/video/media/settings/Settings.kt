/* Stand-in for the 100ms SDK's track settings (see live/hms/video/sdk/Sdk.kt). */
package live.hms.video.media.settings

class HMSAudioTrackSettings(val useHardwareAcousticEchoCanceler: Boolean) {
    class Builder {
        private var aec = false
        fun setUseHardwareAcousticEchoCanceler(value: Boolean) = apply { aec = value }
        fun build() = HMSAudioTrackSettings(aec)
    }
}

class HMSVideoTrackSettings(val cameraFacing: CameraFacing, val disableAutoResize: Boolean) {
    enum class CameraFacing { FRONT, BACK }

    class Builder {
        private var facing = CameraFacing.FRONT
        private var noResize = false
        fun cameraFacing(value: CameraFacing) = apply { facing = value }
        fun disableAutoResize(value: Boolean) = apply { noResize = value }
        fun build() = HMSVideoTrackSettings(facing, noResize)
    }
}

class HMSTrackSettings(val audio: HMSAudioTrackSettings?, val video: HMSVideoTrackSettings?) {
    class Builder {
        private var audio: HMSAudioTrackSettings? = null
        private var video: HMSVideoTrackSettings? = null
        fun audio(value: HMSAudioTrackSettings) = apply { audio = value }
        fun video(value: HMSVideoTrackSettings) = apply { video = value }
        fun build() = HMSTrackSettings(audio, video)
    }
}
