/*
 * Stand-in for the 100ms SDK's models (live.hms.video.sdk.models), see Sdk.kt.
 */
package live.hms.video.sdk.models

import live.hms.video.media.tracks.HMSAudioTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.role.HMSRole

class HMSConfig @JvmOverloads constructor(val userName: String, val authtoken: String, val metadata: String = "")

open class HMSPeer(
    val peerID: String,
    val name: String,
    val customerUserID: String?,
    var hmsRole: HMSRole,
    var metadata: String,
    open val audioTrack: HMSAudioTrack?,
    open val videoTrack: HMSVideoTrack?,
    val isLocal: Boolean
)

class HMSLocalPeer(
    peerID: String, name: String, customerUserID: String?, hmsRole: HMSRole, metadata: String,
    override val audioTrack: live.hms.video.media.tracks.HMSLocalAudioTrack?,
    override val videoTrack: live.hms.video.media.tracks.HMSLocalVideoTrack?
) : HMSPeer(peerID, name, customerUserID, hmsRole, metadata, audioTrack, videoTrack, true)

class HMSHLSVariant(val hlsStreamUrl: String?)

class HMSHLSStreamingState(val running: Boolean, val variants: ArrayList<HMSHLSVariant>?)

class HMSRoom(val roomId: String, val name: String) {
    var peerList: List<HMSPeer> = emptyList()
    var hlsStreamingState: HMSHLSStreamingState? = null
}

class HMSMessage(val message: String, val type: String, val sender: HMSPeer?)

class HMSRoleChangeRequest(val requestedBy: HMSPeer?, val suggestedRole: HMSRole)

class HMSRemovedFromRoom(val reason: String, val peerWhoRemoved: HMSPeer?, val roomWasEnded: Boolean)

class HMSHLSMeetingURLVariant(val meetingUrl: String, val metadata: String = "")

class HMSHlsRecordingConfig(val singleFilePerLayer: Boolean, val videoOnDemand: Boolean)

class HMSHLSConfig(
    val meetingURLVariants: List<HMSHLSMeetingURLVariant>? = null,
    val hlsRecordingConfig: HMSHlsRecordingConfig? = null
)
