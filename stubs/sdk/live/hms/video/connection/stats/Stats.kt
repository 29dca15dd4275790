/* Stand-in for the 100ms SDK's connection stats (see live/hms/video/sdk/Sdk.kt); no media, so none are produced. */
package live.hms.video.connection.stats

import live.hms.video.media.tracks.HMSTrack
import live.hms.video.sdk.models.HMSPeer

class HMSLocalAudioStats(val bitrate: Double?)
class HMSLocalVideoStats(val bitrate: Double?)
class HMSRemoteAudioStats(val bitrate: Double?)
class HMSRemoteVideoStats(val bitrate: Double?)
class HMSRTCStatsReport(val combined: Any?)

interface HMSStatsObserver {
    fun onLocalAudioStats(audioStats: HMSLocalAudioStats, hmsTrack: HMSTrack?, hmsPeer: HMSPeer?)
    fun onLocalVideoStats(videoStats: MutableList<HMSLocalVideoStats>, hmsTrack: HMSTrack?, hmsPeer: HMSPeer?)
    fun onRTCStats(rtcStats: HMSRTCStatsReport)
    fun onRemoteAudioStats(audioStats: HMSRemoteAudioStats, hmsTrack: HMSTrack?, hmsPeer: HMSPeer?)
    fun onRemoteVideoStats(videoStats: HMSRemoteVideoStats, hmsTrack: HMSTrack?, hmsPeer: HMSPeer?)
}
