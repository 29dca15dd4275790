/* Stand-in for the 100ms SDK's role (see live/hms/video/sdk/Sdk.kt). */
package live.hms.video.sdk.models.role

class HMSRole(val name: String)
