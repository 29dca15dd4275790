/* Stand-in for the 100ms SDK's track-state request (see live/hms/video/sdk/Sdk.kt). */
package live.hms.video.sdk.models.trackchangerequest

class HMSChangeTrackStateRequest(val mute: Boolean)
