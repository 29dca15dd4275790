package co.valmera.app.data.model.antmedia

import co.valmera.app.data.model.hms.HmsStudentMetaData
import live.hms.video.sdk.models.HMSPeer

/** A poll the tutor started: its options and the session it belongs to. */
data class CreatedPollData(
    var pollId: String = "",
    var sessionId: String = "",
    var question: String? = null,
    var optionList: List<OptionData>? = null
)

/** One option of a poll, with its share of the answers once results arrive. */
data class OptionData(
    var index: String? = null,
    var text: String? = null,
    var name: String? = null,
    var percent: Float = 0f,
    var selection: Int = 0
)

/** The result of one option: its index, its share and how many chose it. */
data class PollResultData(var index: String, var percent: Float, var selection: Int)

/** Poll results as the tutor's metadata carries them. */
data class PollResultDataHMS(var pollId: String? = null, var options: List<PollResultData> = emptyList())

/** A student's answer to a poll. */
data class SubmitPollData(val pollId: String, val sessionId: String, val userId: String, val optionIndex: String)

/** A person in the live room, as the participant list shows them. */
class RoomParticipants(
    var connectionID: String?,
    var name: String?,
    var iconRes: Int,
    private var muted: Boolean,
    var isVideoOff: Boolean,
    var status: Int,
    var isStudent: Int,
    var uniqueID: String?,
    var imageUrl: String?,
    var isHandRaised: Boolean,
    var hmsPeer: HMSPeer?,
    var studentMetaData: HmsStudentMetaData?
) {
    var hmsUniqueID: String? = uniqueID

    fun isMuted(): Boolean = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }
}

/** A join or leave in the room, posted to the participant list. */
data class Events(
    val connectionID: String,
    val uniqueID: String,
    val imageUrl: String,
    val iconRes: Int,
    val isMuted: Boolean,
    val eventType: Int,
    val name: String,
    val extra: String
)

/** A peer that joined the room. */
data class JoinSession(
    val peerId: String,
    val isTutor: Boolean,
    val uniqueId: String,
    val name: String,
    val imageUrl: String,
    val streamId: String,
    val connectionId: String,
    val userId: String
)

/** A chat message of the session. */
data class Messages(
    val name: String?,
    val message: String?,
    val time: String,
    val type: Int,
    val userId: String,
    val isPrivate: Boolean,
    val imageUrl: String?,
    val isTutor: Boolean
)

/** A chat message as peers broadcast it. */
data class SendNewMessage(val user: ChatUser = ChatUser(), val message: String? = null) {
    data class ChatUser(val id: Int = 0, val name: String? = null, val imageUrl: String? = null)
}

/** A hand-raise notice naming the student. */
data class HandRaiseMessage(val userId: String? = null)
