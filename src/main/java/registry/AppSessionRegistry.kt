package registry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.model.antmedia.Events
import co.valmera.app.data.model.antmedia.JoinSession
import co.valmera.app.data.model.antmedia.Messages
import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.utils.RxBus
import live.hms.video.sdk.models.HMSPeer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The live session's shared state for the screens and fragments of one class: its bus, the
 * participants, the chat and the local media state.
 */
class AppSessionRegistry private constructor() {

    private val rxBus = RxBus()
    private val participants = ArrayList<RoomParticipants>()
    private val messages = ArrayList<Messages>()
    private val chatCount = MutableLiveData<Int?>(0)
    private val micState = MutableLiveData<Boolean?>()
    private val camState = MutableLiveData<Boolean?>()
    private val chatDisabled = AtomicBoolean(false)
    private var userName: String = ""
    private var sharePromptPending = false
    private var sessionEnded = false
    private var sessionExited = false
    var micEnabled = true
        private set
    var camEnabled = true
        private set

    /** Joined peers by their user id. */
    val attendees = LinkedHashMap<String, JoinSession>()

    /** The events posted for the participant list, newest last. */
    private val postedEvents = ArrayList<Events>()

    fun getRxBus(): RxBus = rxBus

    /** A session event for the participant list; the code says which (154: stream published). */
    fun publishEvent(isTutor: Boolean, code: Int, streamId: String) {
        rxBus.send(Events(streamId, streamId, "", code, isTutor, code, userName, ""))
    }

    fun getChatCount(): LiveData<Int?> = chatCount

    fun isTrackingEnabled(): Boolean = !sessionEnded && !sessionExited

    fun recordSessionEnd() {
        sessionEnded = true
    }

    fun recordSessionExit() {
        sessionExited = true
    }

    fun setSharePromptPending(pending: Boolean) {
        sharePromptPending = pending
    }

    fun updateMediaState(mic: Boolean, cam: Boolean) {
        micEnabled = mic
        camEnabled = cam
    }

    /** The tutor's camera turned on or off in class; the screen follows getCamState. */
    fun setCamEnabled(enabled: Boolean) {
        camEnabled = enabled
        camState.value = enabled
    }

    /** The tutor's microphone turned on or off in class; the screen follows getMicState. */
    fun setMicEnabled(enabled: Boolean) {
        micEnabled = enabled
        micState.value = enabled
    }

    fun getCamState(): LiveData<Boolean?> = camState

    fun getMicState(): LiveData<Boolean?> = micState

    fun getParticipants(): MutableList<RoomParticipants> = participants

    fun getItems(): List<RoomParticipants> = participants

    fun getUserName(): String = userName

    fun setUserName(name: String) {
        userName = name
    }

    fun notifyParticipantsUpdated() {
        rxBus.send(events.RefreshEvent())
    }

    fun addParticipant(joinSession: JoinSession, peer: HMSPeer) {
        attendees[joinSession.userId] = joinSession
        if (participants.none { it.hmsUniqueID == joinSession.userId }) {
            participants.add(
                RoomParticipants(joinSession.peerId, joinSession.name, android.R.drawable.sym_contact_card, false, false,
                    0, if (joinSession.isTutor) 0 else 1, joinSession.userId, joinSession.imageUrl, false, peer, null)
            )
        }
        notifyParticipantsUpdated()
    }

    fun removeParticipant(event: Events) {
        attendees.remove(event.connectionID)
        participants.removeAll { it.hmsUniqueID == event.connectionID || it.connectionID == event.uniqueID }
        notifyParticipantsUpdated()
    }

    fun postEvent(event: Events) {
        postedEvents.add(event)
        rxBus.send(event)
    }

    fun getMessages(): List<Messages> = messages

    fun addMessage(message: Messages) {
        messages.add(message)
        chatCount.postValue((chatCount.value ?: 0) + 1)
    }

    fun markChatRead() {
        chatCount.postValue(0)
    }

    fun getChatDisabledFlag(): AtomicBoolean = chatDisabled

    companion object {
        private var instance: AppSessionRegistry? = null

        @JvmStatic
        fun getInstance(): AppSessionRegistry = instance ?: AppSessionRegistry().also { instance = it }

        /** The local user's stream id in the participant list. */
        @JvmStatic
        fun getStreamId(): String = getInstance().userName.ifEmpty { "local" }

        /** A new class starts with an empty registry. */
        @JvmStatic
        fun reset() {
            instance = null
        }
    }
}
