/*
 * The version-3 join answer nests the stream settings under data.hms, next to the entity's name
 * and type and the watermark settings. hms and liveWatermark default to instances rather than
 * null, so data.hms.token on a default-built object reads as an empty string.
 */
package co.valmera.app.data.model.hms.v3

/** The server's answer to a join (version 3). */
data class JoinHmsSessionResponseV3(val data: Data = Data()) {
    data class Data(
        val hms: Hms = Hms(),
        val entityName: String? = null,
        val entityType: String? = null,
        val liveWatermark: LiveWatermark = LiveWatermark()
    )

    /**
     * Holds the same settings as the older join answer's Data, except that meetingUrl may be null
     * and no metadata or recording flags are carried.
     */
    data class Hms(
        val hlsUrl: String? = null,
        val token: String = "",
        val streamKey: String? = null,
        val seekbar: Boolean = false,
        val meetingUrl: String? = null,
        val rejoinDelay: Int = 0,
        val screenMirroring: Boolean = false,
        val echoCancellation: Boolean = false,
        val doubleStudentCount: Boolean = false,
        val hideStudentCount: Boolean = false,
        val hybridSession: Boolean = false,
        val zeroLag: Boolean = false,
        val allowHandraise: Boolean = false
    )

    data class LiveWatermark(val isTextAnimationEnabled: Boolean = false)
}
