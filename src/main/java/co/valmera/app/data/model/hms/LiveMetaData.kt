package co.valmera.app.data.model.hms

import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.PollResultDataHMS

/** The tutor's peer metadata: chat, mic, camera and poll state, read by the students. */
data class HMSMetaData(
    val chatSettings: String? = null,
    val audioSettings: String? = null,
    val videoOffSetting: String? = null,
    val isdvrToggleShow: Boolean? = null,
    val chatRole: String? = null,
    val tutorMic: String? = null,
    val tutorCam: String? = null,
    val callEndTimestamp: Long? = null,
    val poll: CreatedPollData? = null,
    val pollResults: PollResultDataHMS? = null,
    val isHandraiseEnable: String = ""
) {
    // The students read the settings the tutor writes under these names
    val micStatus: String? get() = audioSettings
    val videoStatus: String? get() = videoOffSetting
    val chatStatus: String? get() = chatSettings
}

/** The session's settings from the session store. */
class HMSMetaDataValues {
    var blocked: List<String>? = null
    var mic: Boolean = true
    var cam: Boolean = true
    var hr: Boolean = false
    var chat: Boolean = true
    var pc: Boolean = false
}

/** A student's peer metadata: the hand-raise state. */
data class HmsStudentMetaData(val handraiseStatus: String? = null)

/** Media state of the session and of this peer, as last stored. */
class MetaDataStateFromDB {
    var session: HMSMetaDataValues = HMSMetaDataValues()
    var peer: PeerState = PeerState()

    class PeerState {
        var pcSession: Boolean = false
    }
}

/** A pinned chat message: its text and its author. */
data class PinnedChatData(val message: String, val name: String)
