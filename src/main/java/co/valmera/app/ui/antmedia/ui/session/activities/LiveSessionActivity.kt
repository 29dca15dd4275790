package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.ServiceConnection
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import bus.LiveSessionEndEvent
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.data.model.antmedia.PollResultDataHMS
import co.valmera.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import databinding.LiveSessionBinding
import di.ViewModelFactory
import dialogs.ConfirmationDialog
import events.ClassStartedEvent
import events.LiveSessionEvent
import events.PollCreatedEvent
import events.PollEndedEvent
import events.StartSessionEvent
import events.TimerEvent
import events.TutorAudioDisabledEvent
import events.TutorAudioEnabledEvent
import events.TutorDisconnectedEvent
import events.TutorEndedEvent
import events.TutorVideoDisabledEvent
import events.TutorVideoEnabledEvent
import live.hms.video.sdk.HMSUpdateListener
import logging.Logger
import requests.EndLiveClassRequest
import viewmodel.LiveSessionViewModel
import javax.inject.Inject

/**
 * The companion functions take the activity as an explicit argument and are marked JvmStatic, so
 * Java callers can invoke them as static methods.
 */
class LiveSessionActivity : BaseActivity(),
    Player.Listener, MediaSourceFactory, HMSUpdateListener, View.OnClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    var binding: LiveSessionBinding? = null
    var isActivityFinishing: Boolean = false
    var loadingDialog: ConfirmationDialog? = null
    var snackbar: Snackbar? = null
    var sessionStartTime: Long = 0L
    var lastPlaybackTime: Long = 0L
    var isSessionActive: Boolean = false
    var isReconnecting: Boolean = false
    var deferredShowcase: Boolean = false
    var isHandRaised: Boolean = false
    var allowBackExit = false
    var isAudioMuted: Boolean = false
    var isSessionStarting: Boolean = false
    /**
     * Delay in milliseconds before mute and unmute notices are shown to a tutor.
     */
    var bufferTimeoutMs: Long = 7000L
    var pendingMessage: String = ""
    var isFirstLoad: Boolean = true
    /**
     * -1 marks these ids as not yet set.
     */
    var entityId: Int = -1
    var sessionType: Int = -1
    var isTutor: Boolean = false
    var controlsLayout: LinearLayout? = null
    var isTutorVideoWaiting: Boolean = false
    var isCallEnding: Boolean = false
    /**
     * Nullable. It is sent as-is in LiveSessionEndEvent when the end response arrives.
     */
    var handRaiseState: Boolean? = false
    var paramList: ParamList = ParamList()
    var sessionId2: Int = -1
    var sessionTitle: String = ""
    var alertDialog: AlertDialog? = null

    /**
     * Passed to endSession when a non-type-1 user's session ends on tutor end. It stays -1 until
     * set.
     */
    var selectedOptionId: Int? = -1

    var serviceConnection: ServiceConnection? = null

    companion object {

        @JvmStatic
        fun onLiveEvent(activity: LiveSessionActivity, event: LiveSessionEvent) {
            when (event) {
                is StartSessionEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnStartSession")
                    if (activity.isTutor) {
                        Logger.d(
                            "@@LiveSessionActivity",
                            "observeLiveEvents: startSession response received"
                        )
                        // Runs for every start-session response string. Only a response containing
                        // "success" marks the session connected and started. Recording, the
                        // session timer, chat and participants are set up whether or not it
                        // succeeded.
                        fun onStartSessionResponse(activity: LiveSessionActivity, startSessionString: String) {
                            if (startSessionString.contains("success")) {
                                // The connecting views are hidden and the title set to connected
                                // only while the view model still reports no connection.
                                // onSessionConnected is called in both cases.
                                if (!activity.mLiveSessionViewModel.isSessionConnected()) {
                                    activity.binding?.llConnecting?.visibility = View.GONE
                                    activity.binding?.tvConnecting?.visibility = View.GONE
                                    activity.hideProgressViews()
                                    activity.updateConnectionViews()
                                    activity.onTitleChanged(activity.getString(R.string.connected))
                                    activity.updateConnectionViews()
                                }
                                activity.onSessionConnected()
                                activity.mLiveSessionViewModel.setClassStarted(true)
                                activity.mLiveSessionViewModel.setStartingSession(false)
                                // The live session id is stored in its string form.
                                activity.dataManager.setLiveSessionId(
                                    activity.getLiveSessionId().toString()
                                )
                                activity.isSessionStarting = false
                                activity.mLiveSessionViewModel.setReconnecting(false)
                            }
                            Logger.d(
                                "session recording ",
                                activity.mLiveSessionViewModel.getRecordingStatus()
                            )
                            // Recording starts only when isRejoining() is false. A rejoin skips
                            // startRecording and goes straight to the timer.
                            if (!activity.isRejoining()) {
                                activity.mLiveSessionViewModel.startRecording()
                            }
                            activity.mLiveSessionViewModel.startSessionTimer()
                            activity.setupChat()
                            activity.onPeersUpdated()
                            activity.setupParticipants()
                        }
                        // The response observer is attached 100 ms later, with the activity as its
                        // lifecycle owner.
                        activity.runWithDelay({
                            activity.setMenuVisibility(View.VISIBLE)
                            activity.mLiveSessionViewModel.getStartSessionResponse()
                                .observe(activity) { startSessionString: String ->
                                    onStartSessionResponse(activity, startSessionString)
                                }
                        }, 100)
                    }
                }

                is ClassStartedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnClassStarted")
                    activity.mLiveSessionViewModel.setClassStarted(true)
                    activity.mLiveSessionViewModel.setStreamId(event.streamId)
                    // pendingMessage carries the player URL, not a message. A baseUrl "<base>"
                    // with streamId "s1" gives "<base>/streams/s1_adaptive.m3u8".
                    activity.pendingMessage =
                        "${event.baseUrl}/streams/${event.streamId}_adaptive.m3u8"
                    Logger.d("@@LiveSessionActivity", "Player URL: ${activity.pendingMessage}")
                    // The current session is stopped before the player is set up for the stream.
                    activity.stopSession()
                    activity.runWithDelay({
                        // The player starts only when no join is pending. The waiting-for-tutor
                        // state is cleared either way.
                        if (!activity.isJoinPending()) {
                            activity.initPlayer()
                        }
                        activity.isTutorVideoWaiting = false
                        activity.binding?.tvWaitingForTutor?.visibility = View.GONE
                    }, 0)
                    if (activity.deferredShowcase) {
                        activity.hideVideoBottomTopViews()
                    }
                    activity.refreshChatCountOnUi()
                }

                is TutorDisconnectedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorDisconnected")
                    activity.mLiveSessionViewModel.setClassStarted(false)
                    activity.runWithDelay({
                        val message = activity.getString(R.string.network_issue_tutor_end_error)
                        activity.onRoomNameChanged(message)
                        // The player's output surface is detached after the network message is
                        // shown.
                        activity.simpleExoplayer.clearVideoSurface()
                    }, 0)
                }

                is TutorEndedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorEndedSession")
                    // Ending is handled only for a non-tutor who is not already ending the call,
                    // has no hand raised, is not finishing and has not been allowed to exit by
                    // back press. Tutors never take this path.
                    if (!activity.isCallEnding && !activity.isTutor && !activity.isHandRaised &&
                        !activity.isActivityFinishing && !activity.allowBackExit
                    ) {
                        activity.runOnUiThread {
                            onTutorEnded(activity)
                        }
                        // User type 1 ends the class by entity name and session id. Any other type
                        // ends the session and passes selectedOptionId, which may still be -1 or
                        // null.
                        if (activity.dataManager.getUserType() == 1) {
                            activity.mLiveSessionViewModel.endLiveClass(
                                EndLiveClassRequest(
                                    activity.paramList.entityName,
                                    activity.sessionId2
                                )
                            )
                        } else {
                            activity.mLiveSessionViewModel.endSession(activity.sessionId2, null, activity.selectedOptionId)
                        }
                        activity.mLiveSessionViewModel.getEndClassResponse().observe(activity) {
                            onEndClassResponse(activity, it)
                        }
                    }
                }

                is TutorVideoEnabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorVideoEnabled")
                    // isFirstLoad is set when tutor video is enabled and cleared when it is
                    // disabled.
                    activity.isFirstLoad = true
                    activity.refreshChatCountOnUi()
                    // With screen share on, the playback position resets instead of the banner
                    // changing.
                    if (activity.mLiveSessionViewModel.isScreenShareOn()) {
                        activity.setPlaybackPositionDefault()
                    } else {
                        activity.updateBannerVisibility(false)
                    }
                    activity.setOverlayVisible(true)
                }

                is TutorVideoDisabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorVideoDisabled")
                    activity.isFirstLoad = false
                    // The disabled-video status text and banner change only once the tutor has
                    // joined.
                    if (activity.mLiveSessionViewModel.isTutorJoined()) {
                        val text = activity.getMuteMessage(false, false)
                        activity.setStatusText(text)
                        if (activity.mLiveSessionViewModel.isScreenShareOn()) {
                            activity.setPlaybackPositionDefault()
                        } else {
                            activity.updateBannerVisibility(true)
                        }
                        activity.setOverlayVisible(false)
                    }
                }

                is TutorAudioEnabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorAudioEnabled")
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorAudioEnabled")
                    if (activity.isTutor) {
                        val message = activity.getString(R.string.tutor_unmuted_mic)

                        // The tutor's notice waits bufferTimeoutMs (7000 ms unless changed) and is
                        // dropped if another message is showing at that moment. Unmute uses code
                        // -1, mute uses -2.
                        activity.runWithDelay({
                            if (!activity.isMessageShowing()) {
                                activity.showMessage(message, -1, 108)
                            }
                        }, activity.bufferTimeoutMs)
                    }
                    val msg = activity.getString(R.string.tutor_mic_is_unmuted)
                    activity.showMicToast(
                        msg,
                        R.drawable.ic_new_microphone_toast_on
                    )
                    if (activity.mLiveSessionViewModel.isTutorJoined()) {
                        val text = activity.getMuteMessage(true, false)
                        activity.setStatusText(text)
                        activity.updateTutorMicIcon(true)
                    }
                }

                is TutorAudioDisabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorAudioDisabled")
                    if (activity.isTutor) {
                        val message = activity.getString(R.string.tutor_muted_mic)
                        activity.runWithDelay({
                            if (!activity.isMessageShowing()) {
                                activity.showMessage(message, -2, 108)
                            }
                        }, activity.bufferTimeoutMs)
                    }
                    val msg =
                        activity.getString(R.string.tutor_mic_is_muted)
                    activity.showMicToast(
                        msg,
                        R.drawable.ic_new_microphone_toast_off
                    )

                    if (activity.mLiveSessionViewModel.isTutorJoined()) {
                        val text = activity.getMuteMessage(false)
                        activity.setStatusText(text)
                        activity.updateTutorMicIcon(false)
                    }
                }

                is TimerEvent -> {
                    // For a tutor, each tick counts lastPlaybackTime down by one unless
                    // sessionType is 4, so 120 becomes 119. The status text is updated for every
                    // user.
                    if (activity.isTutor && activity.sessionType != 4) {
                        activity.lastPlaybackTime--
                        activity.runOnUiThread {
                            onSessionResumed(activity)
                        }
                    }
                    Logger.d("Log timer :", event.timerText)
                    activity.updateStatusText(event.timerText)
                }

                is PollCreatedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnPollCreated")
                    activity.setPollData(event.pollData, event.pollTimer)
                }

                is PollEndedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnPollEndedWithResult")
                    // Gson throws JsonSyntaxException on malformed JSON and returns null for an
                    // empty string, so setPollResultFromHms can receive null.
                    val pollResultData = Gson().fromJson(event.pollResult, PollResultDataHMS::class.java)
                    activity.setPollResultFromHms(pollResultData)
                }
            }
        }

        @JvmStatic
        fun onEndLiveSessionResponse(
            activity: LiveSessionActivity,
            endClassResponse: EndLiveClassResponseModel,
        ) {
            // All three dialogs are dismissed before the end event goes out on the bus. The
            // current handRaiseState travels with that event.
            activity.loadingDialog?.dismiss()
            activity.alertDialog?.dismiss()
            activity.newDialog?.dismiss()
            Logger.d("@@LiveSessionActivity", "insides endLiveSession tutor end: ")
            (activity.application as ValmeraApplication).rxBus().send(LiveSessionEndEvent(activity.handRaiseState))
            // A shareability dialog is forwarded on the bus only when the response carries one.
            endClassResponse.data?.shareabilityDialog?.let {
                (activity.application as ValmeraApplication).rxBus().send(it)
            }
            // Cleanup is deferred by 500 ms, after both bus events are sent.
            activity.performCleanUp2(500)
        }

        /**
         * Existing session data is applied before joining, so the join sees the fetched values.
         */
        @JvmStatic
        fun onSessionFetched(
            activity: LiveSessionActivity,
            existingSessionData: GetExistingSessionResponseModel,
        ) {
            activity.setExistingData(existingSessionData.existingData)
            activity.joinHmsSession()
        }

        /**
         * Same order as onSessionFetched: apply the data, then join.
         */
        @JvmStatic
        fun onSessionRefreshed(
            activity: LiveSessionActivity,
            existingSessionData: GetExistingSessionResponseModel
        ) {
            activity.setExistingData(existingSessionData.existingData)
            activity.joinHmsSession()
        }

        @JvmStatic
        fun onMetaDataReceived(
            activity: LiveSessionActivity,
            metaData: HMSMetaDataValues
        ) {
            // Unlike onMetaDataUpdated, received metadata applies block status for every user,
            // tutor or not.
            activity.handleBlockStatusUpdate(metaData)
        }

        /**
         * Only a tutor applies the block status and relays the update. Every user stores the
         * metadata in the view model.
         */
        @JvmStatic
        fun onMetaDataUpdated(
            activity: LiveSessionActivity,
            metaData: HMSMetaDataValues
        ) {
            if (activity.isTutor) {
                activity.handleBlockStatusUpdate(metaData)
                activity.mLiveSessionViewModel.sendMetaDataUpdate(metaData)
            }
            activity.mLiveSessionViewModel.updateMetaData(metaData)
        }

        @JvmStatic
        fun onBackClicked(activity: LiveSessionActivity, v: View) {
            activity.finish()
        }

        @JvmStatic
        fun onSessionLoadedUi(
            activity: LiveSessionActivity,
            existingSessionData: GetExistingSessionResponseModel
        ) {
            // When called off the UI thread, the title update is posted, so
            // refreshParticipantsViews may run before it.
            activity.runOnUiThread {
                updateSessionTitle(activity)
            }
            activity.refreshParticipantsViews()
        }

        @JvmStatic
        fun updateSessionTitle(activity: LiveSessionActivity) {
            activity.sessionTitle = activity.mLiveSessionViewModel.getSessionName()
            activity.binding?.layoutHeader?.tvTitle?.text = activity.mLiveSessionViewModel.getSessionName()

            activity.mLiveSessionViewModel.loadSessionDetails()
            activity.joinHmsSession()
        }

        @JvmStatic
        fun onSessionEvent(activity: LiveSessionActivity, event: HandRaiseAction) {
            activity.updateHandRaiseIcon(event)
        }

        @JvmStatic
        fun onOptionSelected(activity: LiveSessionActivity, data: OptionData) {
            activity.submitPollOption(data)
        }

        @JvmStatic
        fun hideConnectingLayout(activity: LiveSessionActivity) {
            activity.binding?.llConnecting?.visibility = View.GONE
            activity.showSessionViews()
        }

        @JvmStatic
        fun onBooleanLiveEvent(activity: LiveSessionActivity, event: Boolean) {
            Logger.d(
                "@@LiveSessionActivity",
                "observeLiveDataEvents: "
            )
            activity.handleOrientationChanges(event)
        }

        @JvmStatic
        fun onHandRaiseClicked(activity: LiveSessionActivity, event: Boolean) {
            Logger.d(
                "@@LiveSessionActivity",
                "observeLiveDataEvents: isActivityHandRaiseClicked: $event"
            )
            activity.handlePlaybackTap(event)
        }
    }
}
