package events

import co.valmera.app.data.model.antmedia.CreatedPollData

/** What the live session's bus tells the live screen; LiveSessionActivity.onLiveEvent handles each. */
open class LiveSessionEvent

/** The tutor's session was started on the server. */
class StartSessionEvent : LiveSessionEvent()

/** A stream began on the media server: its id and the server's address. */
class ClassStartedEvent(val streamId: String, val baseUrl: String) : LiveSessionEvent()

class TutorDisconnectedEvent : LiveSessionEvent()

class TutorEndedEvent : LiveSessionEvent()

class TutorVideoEnabledEvent : LiveSessionEvent()

class TutorVideoDisabledEvent : LiveSessionEvent()

class TutorAudioEnabledEvent : LiveSessionEvent()

class TutorAudioDisabledEvent : LiveSessionEvent()

/** A tick of the session clock, as text ("mm:ss"). */
class TimerEvent(val timerText: String) : LiveSessionEvent()

/** A poll arrived; pollTimer tells whether it runs against a timer. */
class PollCreatedEvent @JvmOverloads constructor(val pollData: CreatedPollData?, val pollTimer: Boolean = false) : LiveSessionEvent()

/** A poll ended; its results as JSON. */
class PollEndedEvent(val pollResult: String) : LiveSessionEvent()

class ChatEnabledEvent

class ChatDisabledEvent

/** Students in the room: those who joined live and those who joined in person. */
class StudentCountEvent(val liveCount: Int, val activeCount: Int)

class PlaybackStartedEvent

/** The participant list changed. */
class RefreshEvent

/** The rows of a list to redraw. */
class PageRange(val start: Int, val end: Int)

/** The user's hand-raise state as the live screen closes. */
class HandRaiseEvent(val raised: Boolean?)

/** A session was left or ended; the value is the hand-raise state at that moment. */
class SessionEvent(val state: Boolean?)
