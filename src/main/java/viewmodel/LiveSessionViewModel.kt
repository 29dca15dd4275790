/*
 * Holds a live class's state for the screen in three forms. Plain flags and values are set by the
 * screen and read back; LiveData is observed; and one HMSMetaDataValues holds the mic, camera,
 * chat, hand-raise and private-chat settings that session store values and server answers update.
 * Server calls go through one helper that runs them on the io scheduler and passes each result to
 * a callback on the ui scheduler; on any error it clears the loading and joining flags and posts
 * the message. Creating or fetching the session sets the numeric id that the metadata, join,
 * count, chat, poll and end calls send. A timer counts seconds on its own thread and sends them as
 * mm:ss on the app's event bus. The HMS SDK is reached through a shared holder, so the methods
 * that need it give null or false when no SDK instance exists.
 */
package viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.data.model.antmedia.SendNewMessage
import co.valmera.app.data.model.antmedia.SubmitPollData
import co.valmera.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.data.model.hms.PinnedChatData
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import co.valmera.app.data.model.liveClasses.LiveCourseDetails
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import hms.HmsSdkHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.OnboardingUtils
import resource.Resource
import live.hms.stats.model.PlayerStats
import live.hms.video.connection.stats.HMSLocalAudioStats
import live.hms.video.connection.stats.HMSLocalVideoStats
import live.hms.video.connection.stats.HMSRTCStatsReport
import live.hms.video.connection.stats.HMSRemoteAudioStats
import live.hms.video.connection.stats.HMSRemoteVideoStats
import live.hms.video.media.tracks.HMSRemoteAudioTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.HMSHLSConfig
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sessionstore.HmsSessionStore
import live.hms.video.sdk.models.role.HMSRole
import requests.EndLiveClassRequest
import schedulers.SchedulerProvider
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject

/**
 * The live class's state and its server calls: the session is created or fetched, started,
 * joined (the 100ms token and the HLS address) and ended through the DataManager; the screen
 * observes the answers and keeps its flags here. The store's web view uses it too: the address a
 * page opens with, whether back may close the screen, and a fresh session token for a page that asks.
 */
class LiveSessionViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * All server subscriptions go here; onCleared clears them, which cancels any call still in
     * flight.
     */
    private val disposables = CompositeDisposable()
    /**
     * A getter, so each call reads the token stored at that moment, including one saved by
     * refreshToken.
     */
    private val token get() = dataManager.accessToken

    // Answers of the server
    private val existingSession = MutableLiveData<GetExistingSessionResponseModel>()
    /**
     * Holds the data.status text of the start call's answer, or an empty string.
     */
    private val startSessionResponse = MutableLiveData<String>()
    private val joinResponse = MutableLiveData<JoinHMSSessionResponseModel>()
    private val joinResponseV3 = MutableLiveData<JoinHmsSessionResponseV3>()
    private val endClassResponse = MutableLiveData<EndLiveClassResponseModel?>()
    private val hmsStreamUrl = MutableLiveData<StreamUrl?>()
    private val errorMessage = MutableLiveData<String>()
    private val toastMessage = MutableLiveData<String>()
    private val errorResponses = MutableLiveData<String>()
    private val sessionStateLiveData = MutableLiveData<Boolean>()
    private val booleanEvent = MutableLiveData<Boolean>()
    private val handRaiseLiveData = MutableLiveData<Boolean>()
    private val metaDataUpdate = MutableLiveData<HMSMetaDataValues>()
    private val metaDataLiveData = MutableLiveData<HMSMetaDataValues>()
    private val fallbackDialogState = MutableLiveData<Boolean>()
    /**
     * Starts at 0 so an observer has a count before any participant arrives.
     */
    private val participantCount = MutableLiveData<Int>(0)
    /**
     * Starts as HR_NONE; setHandRaiseAction is the only method that writes it.
     */
    private val handRaiseAction = MutableLiveData(HandRaiseAction.HR_NONE)
    private val studentCountResponse = MutableLiveData<HybridSessionStudentCount?>()
    val fullScreenMode = MutableLiveData(false)

    /** The session's media settings: mic, camera, chat, hand raise, private chat, blocked users. */
    private val metaDataValues = HMSMetaDataValues()
    /**
     * Messages in arrival order. Observers receive copies, while getChatMessages hands out this
     * list itself.
     */
    private val chatMessages = ArrayList<SendNewMessage>()
    private val submitted = ArrayList<SubmitPollData>()
    private val participants = ArrayList<RoomParticipants>()
    private val playbackQueue = ArrayList<String>()
    private var pinnedChat: PinnedChatData? = null
    /**
     * Cleared by confirmPendingId, and only when the confirmed id matches.
     */
    private var pendingId: String? = null
    private var pollOptions: List<Any> = emptyList()
    private var sessionTimer: Timer? = null
    /**
     * Counted up on the timer's thread; both the increment and the reset in startNewSession lock
     * on this view model.
     */
    private var sessionSeconds = 0L
    private var recordingStarted = false
    private var lastPlayerStats: PlayerStats? = null
    /**
     * The numeric id sent to the server; 0 means none is known yet, and the guarded calls return
     * early on it.
     */
    private var sessionId = 0
    /**
     * Compared by name in isChatOpen.
     */
    private var activeFragment: String? = null

    /**
     * The flags below are plain fields with getter and setter pairs: changing one notifies no
     * observer, so a change is seen only when it is read back.
     */
    private var joinInProgress: Boolean = false
    fun isJoinInProgress(): Boolean = joinInProgress
    fun setJoinInProgress(value: Boolean) { joinInProgress = value }
    private var loading: Boolean = false
    fun isLoading(): Boolean = loading
    fun setLoading(value: Boolean) { loading = value }
    private var sessionInitialized: Boolean = false
    fun isSessionInitialized(): Boolean = sessionInitialized
    fun setSessionInitialized(value: Boolean) { sessionInitialized = value }
    private var sessionStarted: Boolean = false
    fun isSessionStarted(): Boolean = sessionStarted
    fun setSessionStarted(value: Boolean) { sessionStarted = value }
    private var sessionEnded: Boolean = false
    fun isSessionEnded(): Boolean = sessionEnded
    fun setSessionEnded(value: Boolean) { sessionEnded = value }
    private var classStarted: Boolean = false
    fun isClassStarted(): Boolean = classStarted
    fun setClassStarted(value: Boolean) { classStarted = value }
    private var startingSession: Boolean = false
    fun isStartingSession(): Boolean = startingSession
    fun setStartingSession(value: Boolean) { startingSession = value }
    private var sessionActive: Boolean = false
    fun isSessionActive(): Boolean = sessionActive
    fun setSessionActive(value: Boolean) { sessionActive = value }
    private var sessionJoined: Boolean = false
    fun isSessionJoined(): Boolean = sessionJoined
    fun setSessionJoined(value: Boolean) { sessionJoined = value }
    private var activityDestroyed: Boolean = false
    fun isActivityDestroyed(): Boolean = activityDestroyed
    fun setActivityDestroyed(value: Boolean) { activityDestroyed = value }
    private var sessionTimeUp: Boolean = false
    fun isSessionTimeUp(): Boolean = sessionTimeUp
    fun setSessionTimeUp(value: Boolean) { sessionTimeUp = value }
    private var reconnecting: Boolean = false
    fun isReconnecting(): Boolean = reconnecting
    fun setReconnecting(value: Boolean) { reconnecting = value }
    private var tutorReconnecting: Boolean = false
    fun isTutorReconnecting(): Boolean = tutorReconnecting
    fun setTutorReconnecting(value: Boolean) { tutorReconnecting = value }
    private var hybridSession: Boolean = false
    fun isHybridSession(): Boolean = hybridSession
    fun setHybridSession(value: Boolean) { hybridSession = value }
    private var zeroLag: Boolean = false
    fun isZeroLag(): Boolean = zeroLag
    fun setZeroLag(value: Boolean) { zeroLag = value }
    private var zeroLagLive: Boolean = false
    fun isZeroLagLive(): Boolean = zeroLagLive
    fun setZeroLagLive(value: Boolean) { zeroLagLive = value }
    private var zeroLagRequested: Boolean = false
    fun isZeroLagRequested(): Boolean = zeroLagRequested
    fun setZeroLagRequested(value: Boolean) { zeroLagRequested = value }
    private var studentInWebRtc: Boolean = false
    fun isStudentInWebRtc(): Boolean = studentInWebRtc
    fun setStudentInWebRtc(value: Boolean) { studentInWebRtc = value }
    private var webRtcStarted: Boolean = false
    fun isWebRtcStarted(): Boolean = webRtcStarted
    fun setWebRtcStarted(value: Boolean) { webRtcStarted = value }
    private var studentOnStage: Boolean = false
    fun isOnStage(): Boolean = studentOnStage
    fun setStudentOnStage(value: Boolean) { studentOnStage = value }
    private var playbackStarted: Boolean = false
    fun isStudentPlaybackActive(): Boolean = playbackStarted
    fun setPlaybackStarted(value: Boolean) { playbackStarted = value }
    private var seekbar: Boolean = false
    fun isSeekbarEnabled(): Boolean = seekbar
    fun setSeekbar(value: Boolean) { seekbar = value }
    private var echoCancellation: Boolean = false
    fun isHardwareAecEnabled(): Boolean = echoCancellation
    fun setEchoCancellation(value: Boolean) { echoCancellation = value }
    private var doubleStudentCount: Boolean = false
    fun isDoubleStudentCount(): Boolean = doubleStudentCount
    fun setDoubleStudentCount(value: Boolean) { doubleStudentCount = value }
    private var hideStudentCount: Boolean = false
    fun shouldHideCount(): Boolean = hideStudentCount
    fun setHideStudentCount(value: Boolean) { hideStudentCount = value }
    private var noChats: Boolean = false
    fun isNoChats(): Boolean = noChats
    fun setNoChats(value: Boolean) { noChats = value }
    private var handRaiseEnabled: Boolean = false
    fun isHandRaiseEnabled(): Boolean = handRaiseEnabled
    fun setHandRaiseEnabled(value: Boolean) { handRaiseEnabled = value }
    private var handRaiseAllowed: Boolean = false
    fun isHandRaiseAllowed(): Boolean = handRaiseAllowed
    fun setHandRaiseAllowed(value: Boolean) { handRaiseAllowed = value }
    private var handRaiseButtonVisible: Boolean = false
    fun isHandRaiseButtonVisible(): Boolean = handRaiseButtonVisible
    fun setHandRaiseButtonVisible(value: Boolean) { handRaiseButtonVisible = value }
    private var handRaiseAccepted: Boolean = false
    fun isHandRaiseAccepted(): Boolean = handRaiseAccepted
    fun setHandRaiseAccepted(value: Boolean) { handRaiseAccepted = value }
    private var handRaised: Boolean = false
    fun isHandRaised(): Boolean = handRaised
    fun setHandRaised(value: Boolean) { handRaised = value }
    private var optionSelected: Boolean = false
    fun isOptionSelected(): Boolean = optionSelected
    fun setOptionSelected(value: Boolean) { optionSelected = value }
    private var metaDataAvailable: Boolean = false
    fun isMetaDataAvailable(): Boolean = metaDataAvailable
    fun setMetaDataAvailable(value: Boolean) { metaDataAvailable = value }
    private var blockStatusUpdated: Boolean = false
    fun isBlockStatusUpdated(): Boolean = blockStatusUpdated
    fun setBlockStatusUpdated(value: Boolean) { blockStatusUpdated = value }
    private var internetObserverActive: Boolean = false
    fun isInternetObserverActive(): Boolean = internetObserverActive
    fun setInternetObserverActive(value: Boolean) { internetObserverActive = value }
    private var internetStateReported: Boolean = false
    fun isInternetStateReported(): Boolean = internetStateReported
    fun setInternetStateReported(value: Boolean) { internetStateReported = value }
    private var localLogEnabled: Boolean = false
    fun isLocalLogEnabled(): Boolean = localLogEnabled
    fun setLocalLogEnabled(value: Boolean) { localLogEnabled = value }
    private var pcSession: Boolean = false
    fun isPcSession(): Boolean = pcSession
    fun setPcSession(value: Boolean) { pcSession = value }
    private var renderingActive: Boolean = false
    fun isRenderingActive(): Boolean = renderingActive
    fun setRenderingActive(value: Boolean) { renderingActive = value }
    /**
     * Starts at 1, the same value getDefaultLayoutMode returns.
     */
    private var layoutMode: Int = 1
    fun getLayoutMode(): Int = layoutMode
    fun setLayoutMode(value: Int) { layoutMode = value }
    private var screenMirroring: Int = 0
    fun getScreenMirroring(): Int = screenMirroring
    fun setScreenMirroring(value: Int) { screenMirroring = value }
    private var rejoinDelay: Int = 0
    fun getRejoinDelay(): Int = rejoinDelay
    fun setRejoinDelay(value: Int) { rejoinDelay = value }
    private var textAnimationEnabled: Int = 0
    fun getTextAnimationEnabled(): Int = textAnimationEnabled
    fun setTextAnimationEnabled(value: Int) { textAnimationEnabled = value }
    private var agoraType: Int? = null
    fun getAgoraType(): Int? = agoraType
    fun setAgoraType(value: Int?) { agoraType = value }
    private var streamId: String? = null
    fun getStreamId(): String? = streamId
    fun setStreamId(value: String?) { streamId = value }
    private var streamKey: String? = null
    fun getStreamKey(): String? = streamKey
    fun setStreamKey(value: String?) { streamKey = value }
    private var hmsToken: String? = null
    /**
     * An absent HMS token reads as an empty string.
     */
    fun getAuthToken(): String = hmsToken ?: ""
    fun setToken(value: String?) { hmsToken = value }
    private var meetingUrl: String = ""
    fun getMeetingUrl(): String = meetingUrl
    fun setMeetingUrl(value: String) { meetingUrl = value }
    private var entityName: String? = null
    fun getEntityName(): String? = entityName
    fun setEntityName(value: String?) { entityName = value }
    private var sessionTitle: String = ""
    fun getSessionName(): String = sessionTitle
    fun setSessionTitle(value: String) { sessionTitle = value }
    private var sessionIdText: String = ""
    fun getSessionIdText(): String = sessionIdText
    /**
     * The text is always kept, but the numeric id changes only for a positive integer: "42" sets
     * 42, while "0", "-3" or "abc" leave the previous numeric id in place.
     */
    fun setSessionId(value: String) { sessionIdText = value; value.toIntOrNull()?.takeIf { it > 0 }?.let { sessionId = it } }
    private var userName: String = ""
    fun getUserName(): String = userName
    fun setUserName(value: String) { userName = value }
    private var userType: Int = 1
    fun getUserType(): Int = userType
    fun setUserType(value: Int) { userType = value }
    private var scalingType: String = "SCALE_ASPECT_FILL"
    fun getScalingType(): String = scalingType
    fun setScalingType(value: String) { scalingType = value }
    private var volume: Double = 10.0
    fun getVolume(): Double = volume
    fun setVolume(value: Double) { volume = value }
    private var videoResolution: String? = null
    fun getVideoResolution(): String? = videoResolution
    fun setVideoResolution(value: String?) { videoResolution = value }
    private var hlsConfig: HMSHLSConfig? = null
    fun getHlsConfig(): HMSHLSConfig? = hlsConfig
    fun setHlsConfig(value: HMSHLSConfig?) { hlsConfig = value }
    private var sessionStore: HmsSessionStore? = null
    fun getSessionStore(): HmsSessionStore? = sessionStore
    fun setSessionStore(value: HmsSessionStore?) { sessionStore = value }
    private var localVideoTrack: HMSVideoTrack? = null
    fun getLocalVideoTrack(): HMSVideoTrack? = localVideoTrack
    fun setLocalVideoTrack(value: HMSVideoTrack?) { localVideoTrack = value }
    private var remoteVideoTrack: HMSVideoTrack? = null
    fun getRemoteVideoTrack(): HMSVideoTrack? = remoteVideoTrack
    fun setRemoteVideoTrack(value: HMSVideoTrack?) { remoteVideoTrack = value }
    private var trackSelector: DefaultTrackSelector? = null
    fun getTrackSelector(): DefaultTrackSelector? = trackSelector
    fun setTrackSelector(value: DefaultTrackSelector?) { trackSelector = value }
    private var courseDetails: LiveCourseDetails? = null
    fun getLiveCourseDetails(): LiveCourseDetails? = courseDetails
    fun setCourseDetails(value: LiveCourseDetails?) { courseDetails = value }
    private var activePoll: CreatedPollData? = null
    fun getActivePoll(): CreatedPollData? = activePoll
    /**
     * The active poll and the poll data post to the same pollLiveData, so whichever setter runs
     * last decides what the poll panel sees; passing null clears it.
     */
    fun setActivePoll(value: CreatedPollData?) { activePoll = value; pollLiveData.value = value }
    private var pollData: CreatedPollData? = null
    fun getPollData(): CreatedPollData? = pollData
    fun setPollData(value: CreatedPollData?) { pollData = value; pollLiveData.value = value }
    private var activePeer: HMSPeer? = null
    fun getActivePeer(): HMSPeer? = activePeer
    fun setActivePeer(value: HMSPeer?) { activePeer = value }
    private var lastHandRaiseAction: HandRaiseAction = HandRaiseAction.HR_NONE
    fun getLastHandRaiseAction(): HandRaiseAction = lastHandRaiseAction
    fun setLastHandRaiseAction(value: HandRaiseAction) { lastHandRaiseAction = value }
    /**
     * -1 until the first update, which is below any real second.
     */
    private var lastMonitoredSecond: Int = -1
    fun getLastMonitoredSecond(): Int = lastMonitoredSecond
    fun updateLastMonitoredSecond(value: Int) { lastMonitoredSecond = value }

    // Roles: a tutor broadcasts, a student watches (HLS), a student on stage joins the WebRTC room
    fun isTutor(): Boolean = dataManager.userType == TUTOR
    /** No view-only role here: tutors and students alike answer polls and raise hands. */
    fun isViewer(): Boolean = false
    /**
     * True for a student who is not on the WebRTC stage, whatever isViewer returns.
     */
    fun isViewOnlyMode(): Boolean = !isTutor() && !studentInWebRtc
    /**
     * Looks up the role named "student" among the SDK's roles; it is null with no SDK instance or
     * no such role, and getStudentRole returns the same.
     */
    fun getViewerRole(): HMSRole? = HmsSdkHolder.getHmsSdk()?.getRoles()?.firstOrNull { it.name == "student" }
    fun getStudentRole(): HMSRole? = getViewerRole()
    /**
     * A student watches by HLS unless on the WebRTC stage or in zero-lag mode;
     * isStreamingViaPlayer gives the same answer.
     */
    fun isHlsSession(): Boolean = !isTutor() && !studentInWebRtc && !zeroLag
    fun isStageActive(): Boolean = studentOnStage
    /**
     * Needs both the stage flag and the user in the held participants. The flag is not tied to any
     * user, so while it is set every listed participant matches.
     */
    fun isUserOnStage(userId: String): Boolean = studentOnStage && participants.any { it.hmsUniqueID == userId }
    fun isStreamingViaPlayer(): Boolean = isHlsSession()
    /**
     * Asks the live SDK rather than held state: true once any peer with the role named "tutor" is
     * in the room.
     */
    fun isTutorJoined(): Boolean = HmsSdkHolder.getHmsSdk()?.peers?.any { it.hmsRole.name == "tutor" } == true
    /** Nothing marks the tutor's metadata as applied, so each join of the tutor applies it. */
    fun isTutorMetaChecked(): Boolean = false
    fun isJoinPending(): Boolean = joinInProgress
    /**
     * Tests the SDK's room object, so this is false when there is no SDK instance.
     */
    fun isJoinedInRoom(): Boolean = HmsSdkHolder.getHmsSdk()?.room != null
    fun isInSession(): Boolean = sessionStarted && !sessionEnded
    /**
     * True from a create or fetch call until its answer arrives; an error ends it as well by
     * clearing loading.
     */
    fun isSessionInitializing(): Boolean = loading && !sessionInitialized
    fun isSessionStopped(): Boolean = sessionEnded
    /**
     * Needs the session both ended and no longer active, whereas isSessionStopped ignores the
     * active flag.
     */
    fun isSessionClosed(): Boolean = sessionEnded && !sessionActive
    fun isSessionOngoing(): Boolean = sessionStarted && !sessionEnded
    fun isLiveStarted(): Boolean = classStarted
    fun isSessionConnected(): Boolean = classStarted
    fun isLeavingSession(): Boolean = sessionEnded
    fun isPaused(): Boolean = false
    fun isSessionStoreDisabled(): Boolean = false
    fun isSessionMonitored(): Boolean = isTutor()
    fun isDurationLocked(): Boolean = false
    fun isStatusSuppressed(): Boolean = false

    // Screen state the activity reads back
    fun hasRemoteVideo(): Boolean = remoteVideoTrack != null
    /**
     * Follows the camera setting held in the metadata, not the video track's own state.
     */
    fun isVideoPaused(): Boolean = !metaDataValues.cam
    fun isThumbnailEnabled(): Boolean = false
    fun isHostControlsShown(): Boolean = isTutor()
    fun shouldHideControls(): Boolean = !isTutor()
    fun isVideoControlsVisible(): Boolean = seekbar
    fun isMediaToggleAllowed(): Boolean = isTutor() || studentInWebRtc
    fun isSpeakerGridEnabled(): Boolean = false
    fun setActiveFragment(name: String?) { activeFragment = name }
    /**
     * Works only if setActiveFragment was given exactly this name.
     */
    fun isChatOpen(): Boolean = activeFragment == "ChatFragment"
    fun setFullScreen(value: Boolean) { fullScreenMode.value = value }
    fun getDefaultLayoutMode(): Int = 1
    /**
     * Chat shows only if it is not switched off for the class and the session metadata allows it;
     * polls are always on.
     */
    val settingsState: SettingsState get() = SettingsState(!noChats && metaDataValues.chat, true)

    class SettingsState(val isChatEnabled: Boolean, val isPollsEnabled: Boolean)

    // Share prompt after a class
    fun isPromptSuppressed(): Boolean = !isTutor()
    /**
     * The share prompt needs a tutor whose class has started, so students never qualify.
     */
    fun isPromptEligible(): Boolean = isTutor() && classStarted
    fun canPromptShare(): Boolean = isPromptEligible()

    // Media of this user
    fun getMetaDataValues(): HMSMetaDataValues = metaDataValues
    /**
     * The held setting changes before the SDK call, so hardUpdateMediaStates can repeat it later;
     * the mic setter below works the same way.
     */
    fun setCameraEnabled(enabled: Boolean) {
        metaDataValues.cam = enabled
        HmsSdkHolder.setCameraEnabled(enabled)
    }
    fun setMicEnabled(enabled: Boolean) {
        metaDataValues.mic = enabled
        HmsSdkHolder.setMicEnabled(enabled)
    }
    val isAudioEnabled: Boolean get() = metaDataValues.mic
    fun isAudioMuted(): Boolean = !metaDataValues.mic
    fun isMicUnmuted(): Boolean = metaDataValues.mic
    fun canShowMic(): Boolean = !isTutor()
    fun shouldSendMicStatus(): Boolean = !isTutor() && studentInWebRtc
    fun shouldMuteStudent(): Boolean = !isTutor() && !metaDataValues.mic
    fun shouldKeepAudioOnStop(): Boolean = false
    /**
     * Reapplies the held camera and mic settings to the SDK without changing them.
     */
    fun hardUpdateMediaStates() {
        HmsSdkHolder.setCameraEnabled(metaDataValues.cam)
        HmsSdkHolder.setMicEnabled(metaDataValues.mic)
    }
    /**
     * Null with no SDK or no local peer. The mic counts as on only when an audio track exists and
     * is unmuted, and the LiveData is a one-off snapshot that does not follow later changes.
     */
    fun getLocalPeerState(): LocalPeerState? = HmsSdkHolder.getHmsSdk()?.localPeer?.let {
        LocalPeerState(true, it.audioTrack?.isMute == false, MutableLiveData(it.audioTrack?.isMute == false))
    }

    class LocalPeerState(val isLocal: Boolean, val isMicOn: Boolean, val micOnLiveData: LiveData<Boolean>)

    /** 1 when the front camera is in use. */
    fun getCameraFacing(): Int = if (HmsSdkHolder.getHmsSdk()?.localPeer?.videoTrack?.settings?.cameraFacing?.name == "BACK") 0 else 1
    /**
     * Returns the first tutor peer's audio only when it is a remote audio track; otherwise, for
     * example when the tutor is the local peer, it returns null.
     */
    fun getAudioTrack(): HMSRemoteAudioTrack? =
        HmsSdkHolder.getHmsSdk()?.peers?.firstOrNull { it.hmsRole.name == "tutor" }?.audioTrack as? HMSRemoteAudioTrack
    fun isVideoTrackAttached(): Boolean = localVideoTrack != null || remoteVideoTrack != null
    fun isScreenShareOn(): Boolean = false

    // Player
    fun isPlayerInitialized(): Boolean = playbackStarted
    fun isPlayingStream(): Boolean = playbackStarted
    fun isLiveStreamActive(): Boolean = classStarted
    fun canRetryPlayback(): Boolean = !sessionEnded
    fun shouldCloseOnEnd(): Boolean = sessionEnded
    /**
     * Holds at most the one resolution set on this view model, and is empty when none is set.
     */
    fun getVideoQualities(): ArrayList<String> {
        val qualities = ArrayList<String>()
        videoResolution?.let { qualities.add(it) }
        return qualities
    }
    fun getPlaybackQueue(): ArrayList<String> = playbackQueue
    /**
     * Refills the held list instead of replacing it, so a list obtained earlier from
     * getPlaybackQueue shows the new entries.
     */
    fun setPlaybackQueue(queue: ArrayList<String>) {
        playbackQueue.clear()
        playbackQueue.addAll(queue)
    }
    fun updatePlayerStats(stats: PlayerStats) { lastPlayerStats = stats }
    fun updateLocalAudioStats(stats: HMSLocalAudioStats) {}
    fun updateLocalVideoStats(stats: HMSLocalVideoStats) {}
    fun updateRtcStats(stats: HMSRTCStatsReport) {}
    fun updateRemoteAudioStats(stats: HMSRemoteAudioStats) {}
    fun updateRemoteVideoStats(stats: HMSRemoteVideoStats) {}

    // Session store and metadata
    fun updateMetaData(metaData: HMSMetaDataValues) {
        // Posts the given object as it is; unlike setSessionMetaData, nothing is copied into the
        // held settings.
        metaDataLiveData.value = metaData
    }
    /** A tutor relays the session's settings to the room through the session store. */
    fun sendMetaDataUpdate(metaData: HMSMetaDataValues) {
        // Without a session store, only the local LiveData changes. Four keys are written (mic,
        // cam, chat, hr); private chat and the blocked list are not, and the outcome of each write
        // is ignored.
        sessionStore?.let { store ->
            store.set(metaData.mic, "mic", NO_RESULT)
            store.set(metaData.cam, "cam", NO_RESULT)
            store.set(metaData.chat, "chat", NO_RESULT)
            store.set(metaData.hr, "hr", NO_RESULT)
        }
        metaDataUpdate.value = metaData
    }
    /**
     * BLOCKED when this user's id is in the blocked list, NONE otherwise.
     */
    fun getMetaDataActionType(): Int = if (isUserBlocked()) BLOCKED else NONE
    /**
     * Matches the stored user id as text, so 57 matches "57"; a null list means the user is not
     * blocked.
     */
    fun isUserBlocked(): Boolean = metaDataValues.blocked?.contains(dataManager.userId.toString()) == true
    fun getBlockedUserName(): String = userName
    /**
     * Replaces the blocked list on the shared settings and posts them with postValue, so it may be
     * called from any thread.
     */
    fun updateBlockedList(list: List<String>) {
        metaDataValues.blocked = list
        blockStatusUpdated = true
        metaDataLiveData.postValue(metaDataValues)
    }
    fun updatePinnedChat(chat: PinnedChatData) { pinnedChat = chat }
    fun getPinnedChat(): PinnedChatData? = pinnedChat
    /**
     * Session store values arrive as text, and toBoolean gives true only for "true" in any letter
     * case, so "1" or "yes" turn the setting off.
     */
    fun onPcUpdated(value: String) = update { metaDataValues.pc = value.toBoolean() }
    fun onHrUpdated(value: String) = update { metaDataValues.hr = value.toBoolean() }
    fun onMicUpdated(value: String) = update { metaDataValues.mic = value.toBoolean() }
    fun onCamUpdated(value: String) = update { metaDataValues.cam = value.toBoolean() }
    fun onChatUpdated(value: String) = update { metaDataValues.chat = value.toBoolean() }
    /**
     * Applies the change to the one shared settings object and posts that same object; no copy is
     * sent, so observers also see any later change to it.
     */
    private fun update(change: () -> Unit) {
        change()
        metaDataLiveData.postValue(metaDataValues)
    }
    /**
     * Copies five settings from the given values. The blocked list stays, nothing is posted and
     * null is ignored; applySessionMetaData is the same call.
     */
    fun setSessionMetaData(values: HMSMetaDataValues?) {
        values ?: return
        metaDataValues.mic = values.mic
        metaDataValues.cam = values.cam
        metaDataValues.chat = values.chat
        metaDataValues.hr = values.hr
        metaDataValues.pc = values.pc
    }
    fun applySessionMetaData(values: HMSMetaDataValues?) = setSessionMetaData(values)
    fun updatePcSession(value: Boolean) { pcSession = value; metaDataValues.pc = value }
    /**
     * 1 once loadSessionDetails has read the server's settings, 0 before that.
     */
    fun getLiveMetaDataFlag(): Int = if (metaDataAvailable) 1 else 0
    /**
     * Null until the timer's first tick, then the elapsed seconds.
     */
    fun getSessionMetaFlag(): Long? = if (sessionSeconds > 0) sessionSeconds else null
    fun getSdkConfig(): String? = streamKey

    // Chat and participants
    fun addChatMessage(message: SendNewMessage) { chatMessages.add(message); chatLiveData.postValue(chatMessages.toList()) }
    fun getChatMessages(): List<SendNewMessage> = chatMessages
    fun hasUser(userId: String): Boolean = participants.any { it.hmsUniqueID == userId }
    /**
     * Keeps one entry per HMS id: an existing entry is removed and the new one appended, so the
     * updated participant moves to the end, then the count is posted.
     */
    fun updateParticipant(participant: RoomParticipants) {
        participants.removeAll { it.hmsUniqueID == participant.hmsUniqueID }
        participants.add(participant)
        participantCount.postValue(participants.size)
    }
    fun getParticipantCount(): LiveData<Int> = participantCount
    /**
     * Subtracts the viewer's own count, never going below zero, then doubles the result when that
     * flag is set. For example 10 with self 1 gives "9", or "18" when doubled; 0 with self 1 gives
     * "0".
     */
    fun formatParticipantCount(count: Int, self: Int): String = (count - self).coerceAtLeast(0).let { if (doubleStudentCount) it * 2 else it }.toString()
    fun participantCountText(count: Int, self: Int): String = formatParticipantCount(count, self)
    /** Students now in a hybrid class, from the server. */
    fun refreshCount() {
        // Sends the numeric session id as text; the answer goes to studentCountResponse, and
        // errors take the shared error path.
        call(dataManager.getLiveStudentCount(token, sessionId.toString()), { studentCountResponse.value = it })
    }
    fun getStudentCountResponse(): LiveData<HybridSessionStudentCount?> = studentCountResponse

    // Hand raise
    fun isHandraiseSoundOn(): Boolean = isTutor()
    fun getHandRaiseAction(): LiveData<HandRaiseAction> = handRaiseAction
    /**
     * The action LiveData fires first and handRaiseLiveData last, after the flag and the SDK
     * metadata have been updated.
     */
    fun setHandRaiseAction(action: HandRaiseAction) {
        handRaiseAction.value = action
        // Only a request or an accepted raise counts as a raised hand.
        handRaised = action == HandRaiseAction.HR_REQ || action == HandRaiseAction.HR_ACC
        // A student publishes the action's name as peer metadata, for example
        // {"handraiseStatus":"HR_REQ"}; a tutor changes no metadata, and without an SDK nothing is
        // sent.
        HmsSdkHolder.getHmsSdk()?.let { sdk ->
            if (!isTutor()) sdk.changeMetadata(Gson().toJson(mapOf("handraiseStatus" to action.name)), NO_RESULT)
        }
        handRaiseLiveData.value = handRaised
    }
    fun saveHandRaiseSetting(allowed: Boolean) { handRaiseAllowed = allowed }

    // Polls
    fun isPollRunning(): Boolean = activePoll != null
    fun setPollOptions(options: List<Any>) { pollOptions = options }
    /**
     * A poll counts as over, and as closed, exactly when no active poll is held, so the two checks
     * always agree.
     */
    fun isPollTimeOver(): Boolean = activePoll == null
    fun isPollClosed(): Boolean = activePoll == null
    fun submittedPolls(): ArrayList<SubmitPollData> = submitted
    fun getPendingId(): String? = pendingId
    /**
     * A different id leaves the pending one in place.
     */
    fun confirmPendingId(id: String) { if (pendingId == id) pendingId = null }

    // Organisation and course
    fun getSessionInfo(): SessionInfo = SessionInfo(if (isTutor()) dataManager.userId else -1)
    class SessionInfo(private val tutorId: Int) {
        fun getTutorId(): Int = tutorId
    }
    fun getOrganizationDetails(): OrganizationDetails? = null
    class OrganizationDetails(private val watermark: Int, private val waterMarkUrl: String, private val appIconUrl: String) {
        fun getIsWatermarkImg(): Int = watermark
        fun getWaterMarkUrl(): String = waterMarkUrl
        fun getAppIconUrl(): String = appIconUrl
    }
    fun isCourseEnabled(): Boolean = courseDetails != null
    fun isCourseButtonHidden(): Boolean = courseDetails == null
    fun isFeedbackEnabled(): Boolean = !isTutor()
    fun isRecordingAvailable(): Boolean = recordingStarted
    fun isRecordingEnabled(): Boolean = recordingStarted
    /**
     * Carries the numeric session id, which is 0 if none was ever set.
     */
    fun getEndSessionExtras(): Bundle = Bundle().apply { putInt("sessionId", sessionId) }

    // Connectivity, as the screen's monitors report it
    val connectivity = Connectivity()
    fun getConnectivityStatus(): Connectivity? = connectivity
    fun getHmsManager(): Connectivity? = connectivity
    private val networkMonitor = NetworkMonitor()
    fun getNetworkMonitor(): NetworkMonitor? = networkMonitor
    class NetworkMonitor {
        val isConnected = MutableLiveData<Boolean>()
    }
    fun getNetworkChecker(): Connectivity? = connectivity
    fun getSessionState(): Connectivity? = connectivity

    /**
     * isConnected starts true and changes only when set from outside; no method of this class
     * posts to its LiveData.
     */
    class Connectivity {
        var internetObserverDisabled = false
        var networkObserverDisabled = false
        var isConnected = true
        val isInternetAvailable = MutableLiveData<Boolean>()
        val isNetworkAvailable = MutableLiveData<Boolean>()
        val connectionLiveData = MutableLiveData<Boolean>()
        val internetConnection: LiveData<Boolean> get() = isInternetAvailable
        /**
         * The context is not used; the answer is the held flag.
         */
        fun isConnected(context: Context): Boolean = isConnected
    }

    // LiveData the screen observes
    fun getExistingSessionLiveData(): LiveData<GetExistingSessionResponseModel> = existingSession
    fun getStartSessionResponse(): LiveData<String> = startSessionResponse
    fun joinSessionResponse(): LiveData<JoinHMSSessionResponseModel> = joinResponse
    fun joinSessionResponseV3(): LiveData<JoinHmsSessionResponseV3> = joinResponseV3
    fun getJoinSessionResponse(): LiveData<JoinHMSSessionResponseModel> = joinResponse
    fun getEndClassResponse(): LiveData<EndLiveClassResponseModel?> = endClassResponse
    fun getHmsStreamUrlResponse(): LiveData<StreamUrl?> = hmsStreamUrl

    /** The stream address the server gives for a session. */
    class StreamUrl(val data: String?)
    fun getErrorMessage(): LiveData<String> = errorMessage
    fun getToastMessage(): LiveData<String> = toastMessage
    fun getErrorResponses(): LiveData<String> = errorResponses
    fun getSessionStateLiveData(): LiveData<Boolean> = sessionStateLiveData
    fun getBooleanEventLiveData(): LiveData<Boolean> = booleanEvent
    fun getHandRaiseLiveData(): LiveData<Boolean> = handRaiseLiveData
    fun getMetaDataUpdateLiveData(): LiveData<HMSMetaDataValues> = metaDataUpdate
    fun getMetaDataLiveData(): LiveData<HMSMetaDataValues> = metaDataLiveData
    fun areHmsObserversRegistered(): Boolean = false
    fun getFallbackDialogState(): LiveData<Boolean> = fallbackDialogState
    /**
     * Uses postValue, so it may be called from any thread.
     */
    fun postSessionEndedError(message: String) { errorMessage.postValue(message) }


    // What the screen's observers follow
    private val pollOption = MutableLiveData<co.valmera.app.data.model.antmedia.OptionData>()
    private val fragmentChange = MutableLiveData<String?>()
    private val statusMessage = MutableLiveData<String>()
    private val courseDetailsLiveData = MutableLiveData<co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails>()
    private val connected = MutableLiveData<Boolean>()
    private val liveCourse = MutableLiveData<LiveCourseDetails?>()
    fun pollOptionSelected(): LiveData<co.valmera.app.data.model.antmedia.OptionData> = pollOption
    fun selectPollOption(option: co.valmera.app.data.model.antmedia.OptionData) { pollOption.value = option }
    fun fragmentChanges(): LiveData<String?> = fragmentChange
    fun statusBarMessage(): LiveData<String> = statusMessage
    fun courseDetails(): LiveData<co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails> = courseDetailsLiveData
    fun roomState(): LiveData<Boolean> = connected
    fun liveSessionDetails(): LiveData<LiveCourseDetails?> = liveCourse
    /**
     * Camera and mic states come from the app-wide registry, not from the metadata held here.
     */
    fun videoState(): LiveData<Boolean?> = registry.AppSessionRegistry.getInstance().getCamState()
    fun micState(): LiveData<Boolean?> = registry.AppSessionRegistry.getInstance().getMicState()

    // Server calls
    // The camera and mic keep what the screen was opened with (on unless the preview turned them off)
    fun initSession() {
        // Clears only the ended flag; the other flags keep their values from any earlier session.
        sessionEnded = false
    }

    fun loadSessionDetails() {
        // No call is made until a positive session id is known.
        if (sessionId <= 0) return
        // Only chat and handRaise are read, and a missing key keeps its setting; a response
        // without data changes nothing and leaves metaDataAvailable unset.
        call(dataManager.getLiveSessionMetaData(token, sessionId.toString()), { json ->
            json.getAsJsonObject("data")?.let { data ->
                data.get("chat")?.let { metaDataValues.chat = it.asBoolean }
                data.get("handRaise")?.let { metaDataValues.hr = it.asBoolean }
                // Set before the post, so getLiveMetaDataFlag already returns 1 inside the
                // observer.
                metaDataAvailable = true
                metaDataLiveData.value = metaDataValues
            }
        })
    }

    fun loadSessionInfo() = loadSessionDetails()

    /** The started session's details again (its chat and hand-raise settings). */
    fun refreshSession() = loadSessionDetails()

    fun createSession(id: Int, isTutor: Boolean, existingSession: String?, entityId: Int, type: Int, title: String, isAgora: Int?, paramList: ParamList) {
        // The body carries only these six fields, two of them taken from the deeplink's
        // parameters.
        val body = JsonObject().apply {
            addProperty("sessionId", id)
            addProperty("entityId", entityId)
            addProperty("type", type)
            addProperty("title", title)
            addProperty("entityName", paramList.entityName)
            addProperty("entityType", paramList.entityType)
        }
        // Set before the call, so isSessionInitializing stays true until onSession or the error
        // path clears it.
        loading = true
        call(dataManager.createLiveSession(token, body), { onSession(it) })
    }

    fun fetchExistingSession(entityType: String?, id: Int) {
        loading = true
        call(dataManager.getLiveSessionForEntity(token, entityType, id), { onSession(it) })
    }

    fun fetchExistingSessionById(id: Int, isAgora: Int?) {
        loading = true
        call(dataManager.getLiveSession(token, id.toString()), { onSession(it) })
    }

    /** After a reconnect the session is fetched again, which joins its room again. */
    fun rejoinSession() {
        // Needs a known session id; it reuses the fetch by id, and onSession posts the session
        // again.
        if (sessionId > 0) fetchExistingSessionById(sessionId, agoraType)
    }

    private fun onSession(response: GetExistingSessionResponseModel) {
        // Shared by create and both fetches, so the session counts as initialised whichever call
        // answered.
        loading = false
        sessionInitialized = true
        // The server's id replaces any earlier one, and a null title keeps the current title.
        sessionId = response.existingData.id
        sessionTitle = response.existingData.title ?: sessionTitle
        // Posted last, so an observer already reads the new id and title.
        existingSession.value = response
    }

    fun startSession(id: Int, existingSession: String?, isAgora: Int?) {
        // Marks the session as started only on success; an error leaves the flag unchanged.
        call(dataManager.startLiveSession(token, id.toString()), { json ->
            sessionStarted = true
            // A missing data object or status gives an empty string rather than an error.
            startSessionResponse.value = json.getAsJsonObject("data")?.get("status")?.asString ?: ""
        })
    }

    /**
     * Uses the request's session id and the held agoraType value.
     */
    fun startSessionForEntity(params: EndLiveClassRequest) = startSession(params.sessionId, null, agoraType)

    fun initJoinSession() {
        joinInProgress = true
    }

    /** The server's join: the room's token, the stream address and the class's settings. */
    fun joinRoom(paramList: ParamList) {
        // Students call the V3 join and get the answer on joinSessionResponseV3; every other role
        // uses the older join and its own LiveData. Either success clears joinInProgress, as the
        // shared error path also does.
        if (dataManager.userType == OnboardingUtils.UserRole.STUDENT.value) {
            call(dataManager.joinLiveSessionV3(token, sessionId.toString()), { joinInProgress = false; joinResponseV3.value = it })
        } else {
            call(dataManager.joinLiveSession(token, sessionId.toString()), { joinInProgress = false; joinResponse.value = it })
        }
    }

    fun roomId(): HMSHLSConfig? = hlsConfig

    fun fetchHmsStreamUrl(id: String, sdkUrl: String?) {
        // The server's data.url wins; without it, the SDK address passed in is used, and that may
        // also be null.
        call(dataManager.getLiveStreamUrl(token, id), { json ->
            hmsStreamUrl.value = StreamUrl(json.getAsJsonObject("data")?.get("url")?.asString ?: sdkUrl)
        })
    }

    fun startRecording() { recordingStarted = true }

    fun startSessionTimer() {
        // Any running timer is cancelled first, so at most one ticks; the count carries on from
        // its current value unless startNewSession has reset it.
        sessionTimer?.cancel()
        sessionTimer = Timer().apply {
            // The first tick comes one second after start, then one every second, on the timer's
            // own thread.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Inside the task, this would be the task, so the lock names the view model to
                    // match startNewSession's lock.
                    val seconds = synchronized(this@LiveSessionViewModel) { ++sessionSeconds }
                    // Minutes are not wrapped: 125 seconds sends "02:05", and 6000 sends "100:00".
                    registry.AppSessionRegistry.getInstance().getRxBus()
                        .send(events.TimerEvent(String.format("%02d:%02d", seconds / 60, seconds % 60)))
                }
            }, 1000L, 1000L)
        }
    }

    fun startNewSession() {
        synchronized(this) { sessionSeconds = 0 }
    }

    fun logEvent(context: Context, name: String, bundle: Bundle) {
        // Turns each bundle key into a map entry with its value before logging.
        analytics.Analytics.logEvent(name, bundle.keySet().associateWith { bundle.get(it) }, context)
    }

    fun clearSessionState() {
        // Also drops the timer, whereas disconnect only cancels it and keeps the reference.
        sessionTimer?.cancel()
        sessionTimer = null
        sessionActive = false
    }

    fun disconnect() {
        sessionTimer?.cancel()
    }

    /** Stops the session on the server unless it ended already. */
    fun endSession() {
        // Does nothing when the session already ended or no id is known.
        if (sessionEnded || sessionId <= 0) return
        endSession(sessionId, null, agoraType)
    }

    fun endSession(id: Int, reason: String?, isAgora: Int?) = endLiveClass(id, reason, isAgora)

    fun endLiveClass(request: EndLiveClassRequest) = endLiveClass(request.sessionId, null, agoraType)

    fun endLiveClassForEntity(data: EndLiveClassRequest) = endLiveClass(data.sessionId, null, agoraType)

    fun leaveLiveClass(request: EndLiveClassRequest) = endLiveClass(request.sessionId, null, agoraType)

    fun endLiveClass(id: Int, reason: String?, isAgora: Int?) {
        // The ended flag and the timer stop are set only on success; after a failure, the session
        // still counts as running.
        call(dataManager.endLiveSession(token, id.toString()), {
            sessionEnded = true
            sessionTimer?.cancel()
            endClassResponse.value = it
        })
    }

    /**
     * Both the success callback and the error handler run on the ui scheduler.
     */
    private fun <T : Any> call(source: Observable<T>, onResult: (T) -> Unit) {
        disposables.add(source.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ onResult(it) }, { error ->
                loading = false
                joinInProgress = false
                // A throwable without a message shows as "error".
                errorMessage.value = error.message ?: "error"
            }))
    }

    // The store's web view
    private val refreshedToken = MutableLiveData<Resource<String>>()

    /** Back closes the screen once the page has no history left. */
    var closeAllowed = true

    fun isCloseAllowed() = closeAllowed

    /** The address with the user's hash in place of "{hash}". */
    fun resolveUrl(url: String?): String? = url?.replace("{hash}", dataManager.hash.orEmpty())

    fun getRefreshedTokenLiveData(): LiveData<Resource<String>> = refreshedToken

    /** Trades the refresh token for a new session token, stored as a login stores it. */
    fun refreshToken() {
        val params = JsonObject().apply {
            addProperty("refreshToken", dataManager.refreshToken)
            addProperty("orgId", AppConstants.getOrgId().toInt())
        }
        disposables.add(dataManager.refreshAuthToken(params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The new token and its expiry are stored before the LiveData fires, so an
                // observer that reads DataManager, or the token getter, already sees them.
                dataManager.authToken = it.authToken.token
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                refreshedToken.value = Resource.success(it.authToken.token)
            }, { refreshedToken.value = Resource.error(it) }))
    }

    override fun onCleared() {
        // The timer runs on its own thread and would keep ticking after the view model is gone, so
        // it is cancelled here.
        sessionTimer?.cancel()
        disposables.clear()
    }

    companion object {
        /**
         * The role code that isTutor compares the stored user type with.
         */
        private const val TUTOR = 3
        const val NONE = 0
        const val BLOCKED = 1
        /**
         * Ignores both outcomes; used for the session store writes and metadata changes whose
         * result nothing waits on.
         */
        private val NO_RESULT = object : live.hms.video.sdk.HMSActionResultListener {
            override fun onError(error: live.hms.video.error.HMSException) {}
            override fun onSuccess() {}
        }
    }

    // inclass-chat: the session's chat and polls on the server
    private val chatLiveData = MutableLiveData<List<SendNewMessage>>(emptyList())
    private val pollLiveData = MutableLiveData<CreatedPollData?>()

    /** The chat as the panel lists it, oldest first. */
    fun getChatLiveData(): LiveData<List<SendNewMessage>> = chatLiveData

    /** The running poll, with its results once they arrive. */
    fun getPollLiveData(): LiveData<CreatedPollData?> = pollLiveData

    /** The session's messages from the server replace those held here. */
    fun loadChatMessages() {
        // The server's list replaces the held one, local additions included, and observers get a
        // copy.
        call(dataManager.getLiveChatMessages(token, sessionId.toString()), {
            chatMessages.clear()
            chatMessages.addAll(it)
            chatLiveData.value = chatMessages.toList()
        })
    }

    /** The server stores the message; a member of the 100ms room also broadcasts it there as CHAT. */
    fun sendChatMessage(text: String) {
        call(dataManager.sendLiveChatMessage(token, sessionId.toString(), text), { sent ->
            addChatMessage(sent)
            // HLS viewers are outside the room, so only room members broadcast; the JSON sent is
            // the message the server returned.
            if (!isHlsSession()) HmsSdkHolder.broadcast(Gson().toJson(sent), "CHAT")
        })
    }

    /** The latest poll the server holds for the session reaches the screen as a created poll. */
    fun fetchPolls() {
        // Only the last poll is sent, through the app event bus rather than pollLiveData; an empty
        // list sends nothing.
        call(dataManager.getLivePolls(token, sessionId.toString()), { polls ->
            polls.lastOrNull()?.let { registry.AppSessionRegistry.getInstance().getRxBus().send(events.PollCreatedEvent(it)) }
        })
    }

    /** The server holds the answer; the panel shows it as given. */
    fun submitPollAnswer(poll: CreatedPollData, optionIndex: String) {
        call(dataManager.submitLivePollAnswer(token, sessionId.toString(), poll.pollId, optionIndex), {
            // Re-posts the held active poll rather than the poll passed in, so the panel shows
            // whatever setActivePoll last stored, or null if none.
            pollLiveData.value = activePoll
        })
    }
}
