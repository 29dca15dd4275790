/*
 * Holds a hybrid session's active-student count and the older join answer with its stream, player
 * and classroom settings. Every property has a default, so an instance built without arguments
 * holds 0, false, an empty string or null.
 */
package co.valmera.app.data.model.hms.responseModel

/** Students now in a hybrid session. */
data class HybridSessionStudentCount(val data: Data = Data()) {
    data class Data(val activeStudents: Int = 0)
}

/** The server's answer to a join (the older form). */
data class JoinHMSSessionResponseModel(val data: Data = Data()) {
    data class Data(
        val hlsUrl: String? = null,
        val streamKey: String? = null,
        val token: String = "",
        val meetingUrl: String = "",
        val rejoinDelay: Int = 0,
        val seekbar: Boolean = false,
        val entityType: String? = null,
        val screenMirroring: Boolean = false,
        val echoCancellation: Boolean = false,
        val doubleStudentCount: Boolean = false,
        val hideStudentCount: Boolean = false,
        val metadata: Metadata? = null,
        val hybridSession: Boolean = false,
        val zeroLag: Boolean = false,
        val allowHandraise: Boolean = false,
        val hasRecording: Recording? = null
    )

    /**
     * The no-chats flag sits at data.metadata.session.noChats; a null metadata or session means
     * the flag was not sent.
     */
    data class Metadata(val session: Session? = null)
    data class Session(val noChats: Boolean = false)
    /**
     * hasRecording stays null when absent; when present, video and hls each default to false.
     */
    data class Recording(val video: Boolean = false, val hls: Boolean = false)
}
