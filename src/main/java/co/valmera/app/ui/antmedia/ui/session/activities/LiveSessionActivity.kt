package co.valmera.app.ui.antmedia.ui.session.activities

import analytics.Analytics
import analytics.HmsErrorEvent
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import registry.AppSessionRegistry
import b4.SettingsDialogFactory
import co.valmera.app.utils.CommonUtils
import helpers.DateFormatUtils
import logging.Logger
import bf.PermissionRequester
import popup.BitratePopupMenu
import bus.LiveSessionEndEvent
import hms.HmsSdkHolder
import callbacks.ExitDialogListener
import chat.MessageType
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.Events
import co.valmera.app.data.model.antmedia.HandRaiseMessage
import co.valmera.app.data.model.antmedia.JoinSession
import co.valmera.app.data.model.antmedia.Messages
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.data.model.antmedia.PollResultData
import co.valmera.app.data.model.antmedia.PollResultDataHMS
import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.data.model.antmedia.SendNewMessage
import co.valmera.app.data.model.antmedia.SubmitPollData
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.antmedia.models.getExistingSession.GetExistingSessionResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.data.model.hms.HmsStudentMetaData
import co.valmera.app.data.model.hms.MetaDataStateFromDB
import co.valmera.app.data.model.hms.PinnedChatData
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import co.valmera.app.data.model.liveClasses.LiveCourseDetails
import co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity
import co.valmera.app.ui.antmedia.ui.session.screensharing.ScreenCaptureService
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AvatarLoader
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.DimensionUtils
import co.valmera.app.utils.DimensionUtils as DisplayUtils
import co.valmera.app.utils.OnboardingUtils
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import extensions.ValueUtils
import compat.VersionChecks
import components.PollPrefs
import components.CoursePanel
import components.SessionConfig
import events.SessionEventType as ConnectionEvent
import d4.StatsForNerdsDialog
import data.DataManager
import databinding.LiveSessionBinding
import di.ViewModelFactory
import dialogs.ConfirmationDialog
import dialogs.ConfirmationDialogListener
import dialogs.ExitConfirmationDialog
import dialogs.PortraitConfirmationDialog
import events.ChatDisabledEvent
import events.ChatEnabledEvent
import events.ClassStartedEvent
import events.HandRaiseEvent
import events.LiveSessionEvent
import events.PageRange
import events.PlaybackStartedEvent
import events.PollCreatedEvent
import events.PollEndedEvent
import events.RefreshEvent
import events.SessionEvent
import events.SessionEventType
import events.StartSessionEvent
import events.StudentCountEvent
import events.TimerEvent
import events.TutorAudioDisabledEvent
import events.TutorAudioEnabledEvent
import events.TutorDisconnectedEvent
import events.TutorEndedEvent
import events.TutorVideoDisabledEvent
import events.TutorVideoEnabledEvent
import extensions.hide
import extensions.makeInvisible
import extensions.show
import extensions.hasText
import viewmodel.LiveSessionViewModel
import helpers.DeeplinkNavigator
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import json.GsonHelper
import json.GsonHelper as JsonBuilder
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import listeners.QueueCompletionListener
import live.hms.stats.PlayerEventsCollector
import live.hms.stats.PlayerEventsListener
import live.hms.stats.model.InitConfig
import live.hms.stats.model.PlayerStats
import live.hms.video.connection.stats.HMSLocalAudioStats
import live.hms.video.connection.stats.HMSLocalVideoStats
import live.hms.video.connection.stats.HMSRTCStatsReport
import live.hms.video.connection.stats.HMSRemoteAudioStats
import live.hms.video.connection.stats.HMSRemoteVideoStats
import live.hms.video.connection.stats.HMSStatsObserver
import live.hms.video.error.HMSException
import live.hms.video.media.settings.HMSAudioTrackSettings
import live.hms.video.media.settings.HMSTrackSettings
import live.hms.video.media.settings.HMSVideoTrackSettings
import live.hms.video.media.tracks.HMSRemoteAudioTrack
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSMessageResultListener
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSConfig
import live.hms.video.sdk.models.HMSHLSConfig
import live.hms.video.sdk.models.HMSHLSMeetingURLVariant
import live.hms.video.sdk.models.HMSHlsRecordingConfig
import live.hms.video.sdk.models.HMSLocalPeer
import live.hms.video.sdk.models.HMSMessage
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.HMSRemovedFromRoom
import live.hms.video.sdk.models.HMSRoleChangeRequest
import live.hms.video.sdk.models.HMSRoom
import live.hms.video.sdk.models.enums.HMSPeerUpdate
import live.hms.video.sdk.models.enums.HMSRoomUpdate
import live.hms.video.sdk.models.enums.HMSTrackUpdate
import live.hms.video.sdk.models.trackchangerequest.HMSChangeTrackStateRequest
import live.hms.video.sessionstore.HMSKeyChangeListener
import live.hms.video.sessionstore.HmsSessionStore
import live.hms.video.utils.SharedEglContext
import loader.DisconnectingDialogFragment
import logadapters.DefaultLogAdapter
import logging.LogConfig
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import n9.StatsPopupMenu
import org.json.JSONObject
import org.webrtc.RendererCommon
import org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FILL
import org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT
import participants.ParticipantStatus
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory as AdaptiveTrackSelectionFactory
import player.PlayerComponent
import queue.SessionQueue
import repository.SessionRepository
import requests.EndLiveClassRequest
import io.reactivex.disposables.CompositeDisposable
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.listener.DismissListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener
import schedulers.SchedulerProvider
import showcase.ShowcaseInflateListener
import extensions.ValueUtils.hide
import extensions.ValueUtils.show
import tw.ConnectivityMonitor
import dialogs.ConfirmationDialogFragment
import callbacks.ExitDialogListener as ConfirmationListener

/**
 * Acts as four listeners at once: ExoPlayer's Player.Listener, the MediaSourceFactory passed as
 * `this` into SimpleExoPlayer.Builder, the HMSUpdateListener handed to HMSSDK.join in initHmsSdk
 * and rejoinHmsSession, and the click listener that onClick serves for every view wired in
 * setClickListeners and listenForClicks.
 */
class LiveSessionActivity : BaseActivity(),
    Player.Listener, MediaSourceFactory, HMSUpdateListener, View.OnClickListener {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Assigned in onCreate after setupDependencies has injected viewModelFactory. The static
     * handlers in the companion reach it through the activity they are given, so none of them may
     * run before onCreate has passed that assignment.
     */
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    /**
     * Nullable so that view access goes through `?.`; once the binding is gone, the UI updates in
     * this class do nothing instead of throwing, except where ids are read with `!!`, as in
     * setFitScreenView, setFullScreenView and toggleScalingType.
     */
    var binding: LiveSessionBinding? = null
    /**
     * Set by clearSessionState and updateExitState. While true, onDestroy skips its cleanup,
     * onStop skips muting and player release, TutorEndedEvent is ignored, and isSharePromptAllowed
     * returns false.
     */
    var isActivityFinishing: Boolean = false
    var loadingDialog: ConfirmationDialog? = null
    var snackbar: Snackbar? = null
    /**
     * Filled from the existing session's expectedDuration in applyExistingSessionData;
     * onSessionTimerTick shows the session-end warning when the countdown equals this value minus
     * 5.
     */
    var sessionStartTime: Long = 0L
    /**
     * Holds two kinds of value: applyExistingSessionData sets it to expectedDuration + 300 and
     * each tutor TimerEvent (outside session type 4) decrements it for onSessionTimerTick, while
     * setPlaybackPosition and setPlaybackPositionDefault overwrite it with the player's position
     * in milliseconds.
     */
    var lastPlaybackTime: Long = 0L
    var isSessionActive: Boolean = false
    /**
     * True while a tutor's connection is being restored: onReconnectResult sets it, onJoin reads
     * it to call startPublishing instead of onPublishStarted and then clears it, initSession then
     * only rejoins, and seekToLive uses it to resume a paused player once.
     */
    var isReconnecting: Boolean = false
    private var deferredShowcase: Boolean = false
    var isHandRaised: Boolean = false
    /**
     * Becomes true in onTutorEndedSession; from then on a student's back press leaves through
     * super.onBackPressed instead of the exit dialog, and further TutorEndedEvents are ignored by
     * the guard in onLiveEvent.
     */
    var allowBackExit = false
    private var isAudioMuted: Boolean = false
    var isSessionStarting: Boolean = false
    /**
     * Delay in milliseconds (7 s) before hideVideoBottomTopViews hides the controls and before a
     * tutor's mic-change snackbar appears.
     */
    var bufferTimeoutMs: Long = 7000L
    /**
     * Holds the stream URL that initExoPlayer hands to preparePlayer; ClassStartedEvent and
     * startPlayback write it, and restartExoPlayer reuses whatever it holds.
     */
    var pendingMessage: String = ""
    /**
     * Reset to true when the tutor's video comes back and in initDefaults; while true
     * updateSeekControls keeps the camera-off banner hidden even when playback is at the live
     * edge.
     */
    var isFirstLoad: Boolean = true
    /**
     * -1 until a PARAM_LIST with entity ids is read; for a new session (sessionId "0") the
     * PARAM_ENTITY_ID extra is read instead, defaulting to 0 when absent.
     */
    var entityId: Int = -1
    /**
     * The session type from the intent or the existing session; the TimerEvent countdown skips
     * type 4 and refreshListRange acts only for type 1.
     */
    var sessionType: Int = -1
    /**
     * Decided in setupDependencies from the stored user type (TUTOR); almost every branch in this
     * class that differs between the two roles reads this flag.
     */
    var isTutor: Boolean = false
    var controlsLayout: LinearLayout? = null
    /**
     * Set when a student loses the connection (onReconnectResult); cleared by ClassStartedEvent,
     * by a student's onJoin and by initiateSession once a pending join resumes playback.
     */
    var isTutorVideoWaiting: Boolean = false
    /**
     * Set when the user taps an end button or the session timer runs out; while true a
     * TutorEndedEvent is ignored. resetTutorState and updateSessionEndState change it back.
     */
    var isCallEnding: Boolean = false
    /**
     * Read from the PARAM_IS_TRIAL_CLASS extra and sent unchanged inside LiveSessionEndEvent,
     * SessionEvent and HandRaiseEvent when the class ends.
     */
    var handRaiseState: Boolean? = false
    var paramList: ParamList = ParamList()
    /**
     * -1 means no session, and initSession then does nothing. readIntentData parses
     * LIVE_SESSION_ID into it and a PARAM_LIST sessionId overrides that value.
     */
    var liveSessionId: Int = -1
    var sessionTitle: String = ""
    var alertDialog: AlertDialog? = null
    /**
     * Passed as the last argument of endSession when a tutor-ended class is closed for a user who
     * is not a student.
     */
    var selectedOptionId: Int? = -1
    /**
     * Unbound by stopService only while isPlayerInitialized is true.
     */
    var serviceConnection: ServiceConnection? = null
    @Inject
    lateinit var dataManager: DataManager
    private var isPlaying = false
    private var isGoLiveShown: Boolean = false
    /**
     * While true the player's onPlayerStateChanged handler returns at once; restartExoPlayer and
     * later onResume calls clear it.
     */
    private var pollingActive: Boolean = false
    /**
     * Camera facing for the tutor: 1 front, 0 back (see checkCameraFacing). Defaults to 0 from
     * PARAM_CAMERA_TYPE, onCameraSwitched keeps it current, and the settings panel receives it.
     */
    private var cameraFacingIndex = -1
    /**
     * Written by setMuted and set to true by performCleanUp; the visible effect of setMuted is the
     * mic-off indicator.
     */
    private var isMuted: Boolean = false
    /**
     * The PARAM_IS_EXISTING_SESSION extra. "0" marks a new session (readIntentData also turns a
     * missing value into "0"); only then does the join response enable hand raise and
     * onSessionStoreAvailable start a new session.
     */
    var sessionId: String? = null
    /**
     * Queue that showFancyShowCase fills and startShowcases shows; created in onCreate before any
     * showcase step can be added.
     */
    private var showcaseQueue: FancyShowCaseQueue? = null
    /**
     * Holds the RxBus subscription made in observeEvents; performCleanUp disposes it so no
     * LiveSessionEvent reaches the activity after cleanup.
     */
    private val compositeDisposable = CompositeDisposable()
    private var isCameraOn: Boolean = true
    /**
     * Set by startCountdown; while true setPollData returns without storing a new poll and
     * setPollResultOnReJoin does not apply results.
     */
    private var isPollLocked = false
    private var courseId = -1
    /**
     * Replaced on every initExoPlayer call, which releases the old instance first, and released
     * again by stopExoplayer and performCleanUp. Reading it before the first initExoPlayer throws
     * UninitializedPropertyAccessException, so paths that may run earlier test
     * ::simpleExoplayer.isInitialized.
     */
    private lateinit var simpleExoplayer: SimpleExoPlayer
    private var isAudioEnabled = false
    /**
     * Created in onVideoSizeChanged once the stream's size is known; the quality button that opens
     * it becomes visible only after that, and hideVideoBottomTopViews tests isInitialized before
     * reading it.
     */
    private lateinit var bitratePopupMenu: BitratePopupMenu
    private var streamUrl = ""
    /**
     * Main-looper handler behind runDelayed and performCleanUp, so their actions run on the UI
     * thread in the order they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Empty when connected and the no-internet string otherwise (onInternetChanged); compared with
     * string resources to tell whether a visible snackbar is an error one.
     */
    private var connectivityStatus = ""
    private var tvStatus: TextView? = null
    private var llStatus: LinearLayout? = null
    private var createdPollData: CreatedPollData? = null
    private var hmsVideoTrack: HMSVideoTrack? = null
    private var currentPeerId: String? = null
    /**
     * Play/pause toggle for ivPlayPause: when true the next tap plays and shows the pause icon,
     * when false it pauses and shows the play icon; each tap flips it. It starts false, so the
     * first tap pauses.
     */
    private var isConnected = false
    /**
     * While true updateCameraOptionForTutor does nothing; resetConnectedFlag clears it.
     */
    private var isConnected2 = false
    private var exitRetryDialog: AlertDialog? = null
    /**
     * The PARAM_SCREEN_TYPE extra, passed on to EndSessionActivity.
     */
    private var pendingUrl: String? = null
    /**
     * The single status dialog: showHmsStatus creates it once for a tutor and afterwards only
     * updates its text; setSessionListener can replace it, and the end paths dismiss it.
     */
    private var newDialogFragment: DisconnectingDialogFragment? = null
    private var errorDialog: AlertDialog? = null
    private var sessionName: String = ""
    private var batchCode: String = ""
    private var bottomControlsLayout: LinearLayout? = null
    private var isMutted2: Boolean = false
    private var isLive = false
    /**
     * Holds the runtime permission names built in setupDependencies; checkPermissions tests them
     * and requestPermissions asks for them with request code 16.
     */
    private var chatMessages: MutableList<String> = mutableListOf()
    var pendingDeepLink: String = ""
    /**
     * Buffer reused by setPollResultFromHms: cleared and refilled for every result before being
     * passed to updatePollResults.
     */
    private var pollResults: ArrayList<PollResultData> = arrayListOf()
    /**
     * Only the value 1 lets onSessionTimerTick show the session-end warning; any other value hides
     * it at the same marks.
     */
    private var layoutMode: Int = 1
    /**
     * Guards hideVideoBottomTopViews so that only one delayed hide is pending at a time; the
     * delayed action clears it on each of its exits.
     */
    private var isHideScheduled = false
    /**
     * Player statistics collector for students watching through ExoPlayer; created by
     * initPlayerEventsCollector and detached in disposeStatsObservers.
     */
    private var playerEventsCollector: PlayerEventsCollector? = null
    /**
     * Set from the existing session's isWeb == 1 and by submitPollOption (true when the answer was
     * sent, false when it was kept pending); initExoPlayer reads it to choose RESIZE_MODE_FILL
     * over RESIZE_MODE_FIXED_WIDTH.
     */
    final var hasPendingPoll          = false
    /**
     * The entityType from the join response, passed on to EndSessionActivity.
     */
    final var entityType              : String? = null
    /**
     * Read and cleared by stopService, which unbinds serviceConnection only while it is true.
     */
    final var isPlayerInitialized = false
    final var description1View: TextView? = null
    final var description2View: TextView? = null
    final var cta1Text: TextView? = null
    final var statusText: TextView? = null
    final var bitrateDialog               : AlertDialog? = null
    /**
     * Retry/cancel dialog for a failed network connection; observeInternetFlowNotWorkingDialog
     * creates one, and handleFallbackState builds and shows a new one each time the view model
     * asks.
     */
    final var fallbackAlertDialog         : AlertDialog? = null
    /**
     * Makes rejoinHmsSession actually join, makes a tutor's onJoin publish again, and makes
     * isRejoining true; onJoin clears it in both roles.
     */
    final var shouldRejoin            = false
    /**
     * Created by initExoPlayer; handed to the view model and the bitrate menu so quality choices
     * change track selection on the current player.
     */
    final lateinit var trackSelector      : DefaultTrackSelector
    /**
     * Media item (window) index to resume at; written with savedPosition by stopExoplayer and by
     * the renderer-error restart, and used by initExoPlayer's seekTo when the stream is not live.
     */
    final var retryCount         : Int   = 0
    /**
     * Position in milliseconds to resume at, paired with retryCount; both start at 0, so a first
     * non-live start begins at the start of item 0.
     */
    final var savedPosition      : Long  = 0
    final var isPlayerStarted            = false
    /**
     * The poll on screen: setPollData stores it, submitPollOption answers it and updatePollResults
     * writes percentages into its options.
     */
    private var activePoll: CreatedPollData? = null
    private var hasPendingPoll2: Boolean = false
    /**
     * HLS URL from the join response; initHmsSdk and resumeStudentSession play it for students,
     * and onRoomUpdate looks for a stream URL only while it is null or empty.
     */
    private var hlsUrl: String? = null
    private var isSwitchCameraClicked: Boolean = false
    /**
     * The PARAM_IS_AGORA extra (default -1), passed to the view model and to the end-class,
     * analytics and end-screen calls.
     */
    var isAgora : Int? = -1
    private var sessionIdText: String? = null
    /**
     * Queue started by startQueue; its completion switches the UI to live mode.
     */
    private var sessionQueue: SessionQueue? = null
    /**
     * Timer started by startCountdown; cancelled by clearPollState and stopAnalyticsTimer.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Timer for the watermark animation; startFloatingAnimation cancels the previous one before
     * creating the next, and onDestroy cancels it.
     */
    private var floatingTimer: Timer? = null
    /**
     * Collector jobs started in onResume for internet and network connectivity; each is cancelled
     * before it is restarted and again in onDestroy, so one of each runs at a time.
     */
    private var internetJob: Job? = null
    private var networkJob: Job? = null
    /**
     * Makes onRoomUpdate register its stream-URL observer once, although HLS state updates can
     * arrive repeatedly.
     */
    private var streamUrlObserved = false
    /**
     * Created on first use; the instance is shown as the chat side panel fragment from onClick.
     */
    private val repositoryHolder = lazy {
        SessionRepository()
    }
    val repository: SessionRepository
        get() = repositoryHolder.value
    @Inject
    lateinit var schedulerProvider: SchedulerProvider
    private var isStreamStarted: Boolean = false
    /**
     * Built once on first use and shared by createMediaSource, buildHlsMediaSource and
     * buildDashMediaSource.
     */
    private val dataSourceFactoryLazy: Lazy<DataSource.Factory> = lazy { DefaultDataSourceFactory(this) }
    private var lastUpdateTime = 0L
    var whoCalledMe: String = ""
    private var waitingForOffer = false
    private var containerLayout: LinearLayout? = null
    private var pendingOption: OptionData? = null
    private var isPollRunning = false
    /**
     * 1 for a student and 0 for a tutor (setupDependencies); sent to the view model and into the
     * local participant entry in onPublishStarted.
     */
    private var isStudent: Int = 1
    /**
     * Lazily created fragments reused as side panels: sessionConfig for the room, pollPrefs for
     * polls.
     */
    val sessionConfig by lazy { SessionConfig() }
    val pollPrefs by lazy { PollPrefs() }
    /**
     * Lets initiateSession call startAntMediaTask on its first run only; later runs take the
     * reconnect path.
     */
    private var isFirstRun = true
    private val lazyComponent = lazy { PlayerComponent() }
    var lastTimestamp: Long = 0
    var isPlayerPrepared = false
    var llContainer: LinearLayout? = null
    var statsPopup: StatsPopupMenu? = null
    var isSessionJoined = false
    var isViewsInitialized = false
    var startTime: Int = -1
    private var videoPlayerShowcased: Boolean = false
    private var goLiveBtnShowcased: Boolean = false
    /**
     * The first onResume only starts the connectivity collectors and returns, since onCreate has
     * just set the session up.
     */
    private var isFirstResume: Boolean = true
    /**
     * When true as the countdown reaches 0, the activity brings itself to the front before
     * closing; onResume clears it.
     */
    private var shouldRelaunch : Boolean = false
    private var lastPosition: Long = 0L
    lateinit var userName: String
    var hasJoined = false
    var shouldLeaveDirectly = false
    var selectedPosition = -1
    var isFirstLaunch = true
    /**
     * Picks the media source in preparePlayer: "HLS" builds an HlsMediaSource, any other value a
     * DashMediaSource.
     */
    var streamFormat: String = "HLS"
    private var isCameraEnabled = false
    var titleView: TextView? = null
    /**
     * When true, hideVideoBottomTopViews skips its early-return check and goes straight to hiding.
     */
    private var keepControlsVisible = false
    /**
     * True between the start and the stop of a time bar scrub.
     */
    private var isScrubbing = false
    /**
     * Set at scrub stop: true when the scrubber was released before the current playback position.
     */
    private var isRewinding = false
    /**
     * Set once performCleanUp has run its main steps; together with isFinishing it stops a second
     * cleanup.
     */
    private var isCleanedUp = false
    /**
     * Cleared by performCleanUp.
     */
    private var isWaitingForTutor = false
    /**
     * The tutor's own camera track (source "regular"), saved on TRACK_ADDED and drawn on
     * surfaceViewTutor; getVideoTrack prefers it over the view model's remote track.
     */
    private var localVideoTrack: HMSVideoTrack? = null
    /**
     * Last text shown by showSnackbar.
     */
    private var snackbarText: String = ""
    /**
     * Side panel fragment for the course, opened from tvBuyCourse and tvLiveSessionCourse.
     */
    private val coursePanel by lazy { CoursePanel() }

    companion object {

        /**
         * Entry point for LiveSessionEvent objects from the registry RxBus, which observeEvents
         * delivers on the UI scheduler, and for the StartSessionEvent that callStartSession
         * dispatches directly. Static and given the activity, so every branch reads and writes
         * that activity's fields and view model.
         */
        @JvmStatic
        fun onLiveEvent(activity: LiveSessionActivity, event: LiveSessionEvent) {
            when (event) {
                is StartSessionEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnStartSession")
                    // Only a tutor reacts to a started session here.
                    if (activity.isTutor) {
                        Logger.d(
                            "@@LiveSessionActivity",
                            "observeLiveEvents: startSession response received"
                        )
                        // Declared inside the branch and run by the observer below for each
                        // start-session response. A response containing "success" updates the
                        // connection views when the view model is not yet connected, marks the
                        // class started and stores the session id in DataManager; then, for any
                        // response, recording starts unless rejoining, the session timer starts,
                        // and the chat count, participant count and participant views are set up.
                        fun onStartSessionResponse(activity: LiveSessionActivity, startSessionString: String) {
                            if (startSessionString.contains("success")) {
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
                                activity.dataManager.setLiveSessionId(
                                    activity.liveSessionId.toString()
                                )
                                activity.isSessionStarting = false
                                activity.mLiveSessionViewModel.setReconnecting(false)
                            }
                            Logger.d(
                                "session recording ",
                                activity.mLiveSessionViewModel.isRecordingEnabled().toString()
                            )
                            // Recording starts only when this is not a rejoin (paramList.rejoin or
                            // shouldRejoin).
                            if (!activity.isRejoining()) {
                                activity.mLiveSessionViewModel.startRecording()
                            }
                            activity.mLiveSessionViewModel.startSessionTimer()
                            activity.setupChat()
                            activity.onPeersUpdated()
                            activity.setupParticipants()
                        }
                        // After 100 ms on the main thread the menu is set up and the response
                        // observer registered. View.VISIBLE is 0, so setMenuVisibility receives
                        // position 0 and lays out the pre-live menu.
                        activity.runDelayed({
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
                    // The player URL is built as baseUrl + "/streams/" + streamId +
                    // "_adaptive.m3u8"; for example baseUrl "base" and streamId 42 give
                    // "base/streams/42_adaptive.m3u8".
                    activity.pendingMessage =
                        "${event.baseUrl}/streams/${event.streamId}_adaptive.m3u8"
                    Logger.d("@@LiveSessionActivity", "Player URL: ${activity.pendingMessage}")
                    // stopSession disconnects and ends the view model's own session unless it is
                    // already stopped, before HLS playback takes over.
                    activity.stopSession()
                    // Posted to the main thread so the player is built after the current event
                    // returns; the build is skipped while a join is pending, and the
                    // waiting-for-tutor text is hidden either way.
                    activity.runDelayed({
                        if (!activity.mLiveSessionViewModel.isJoinPending()) {
                            activity.initExoPlayer()
                        }
                        activity.isTutorVideoWaiting = false
                        activity.binding?.tvWaitingForTutor?.visibility = View.GONE
                    }, 0)
                    // With the showcase deferred, the controls are hidden after bufferTimeoutMs.
                    if (activity.deferredShowcase) {
                        activity.hideVideoBottomTopViews()
                    }
                    activity.refreshChatCountOnUi()
                }

                is TutorDisconnectedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorDisconnected")
                    // The class no longer counts as started; the posted action puts the
                    // tutor-network message into the session title and detaches the video surface.
                    // clearVideoSurface needs the player to exist, so this path assumes
                    // initExoPlayer has already run.
                    activity.mLiveSessionViewModel.setClassStarted(false)
                    activity.runDelayed({
                        val message = activity.getString(R.string.network_issue_tutor_end_error)
                        activity.onRoomNameChanged(message)
                        activity.simpleExoplayer.clearVideoSurface()
                    }, 0)
                }

                is TutorEndedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorEndedSession")
                    // Acts only for a student who is not ending the call, has no raised hand, is
                    // not finishing and has not yet handled an end (allowBackExit); the first end
                    // sets allowBackExit, so repeats are ignored.
                    if (!activity.isCallEnding && !activity.isTutor && !activity.isHandRaised &&
                        !activity.isActivityFinishing && !activity.allowBackExit
                    ) {
                        activity.runOnUiThread {
                            activity.onTutorEndedSession()
                        }
                        // The end request depends on the stored user type: students end by entity
                        // name and session id, other users through endSession with
                        // selectedOptionId; either response goes to onEndLiveSessionResponse.
                        if (activity.dataManager.getUserType() == OnboardingUtils.UserRole.STUDENT.value) {
                            activity.mLiveSessionViewModel.endLiveClass(
                                EndLiveClassRequest(
                                    activity.paramList.entityName,
                                    activity.liveSessionId
                                )
                            )
                        } else {
                            activity.mLiveSessionViewModel.endSession(activity.liveSessionId, null, activity.selectedOptionId)
                        }
                        activity.mLiveSessionViewModel.getEndClassResponse().observe(activity) {
                            onEndLiveSessionResponse(activity, it)
                        }
                    }
                }

                is TutorVideoEnabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorVideoEnabled")
                    // isFirstLoad goes back to true so updateSeekControls keeps the banner hidden;
                    // with screen share on only the position and live state are refreshed,
                    // otherwise the camera-off banner is hidden; the overlay is shown in both
                    // cases.
                    activity.isFirstLoad = true
                    activity.refreshChatCountOnUi()
                    if (activity.mLiveSessionViewModel.isScreenShareOn()) {
                        activity.setPlaybackPositionDefault()
                    } else {
                        activity.updateBannerVisibility(false)
                    }
                    activity.setOverlayVisible(true)
                }

                is TutorVideoDisabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorVideoDisabled")
                    // Only after the tutor has joined does the student see the camera-off status,
                    // the banner (without screen share) and the hidden overlay.
                    activity.isFirstLoad = false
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
                    // The tutor sees a snackbar after bufferTimeoutMs (7 s) unless an error
                    // snackbar is showing; -1 is Snackbar.LENGTH_SHORT. The toast below is shown
                    // to both roles.
                    if (activity.isTutor) {
                        val message = activity.getString(R.string.tutor_unmuted_mic)

                        activity.runDelayed({
                            if (!activity.isErrorSnackbarShowing()) {
                                activity.showSnackbar(message, -1, 108)
                            }
                        }, activity.bufferTimeoutMs)
                    }
                    val msg = activity.getString(R.string.tutor_mic_is_unmuted)
                    activity.genericCustomToastMessage(
                        msg,
                        R.drawable.ic_new_microphone_toast_on
                    )
                    // Status line and mic icon change only after the tutor has joined;
                    // getMuteMessage(true, false) returns an empty string, so the status line is
                    // cleared.
                    if (activity.mLiveSessionViewModel.isTutorJoined()) {
                        val text = activity.getMuteMessage(true, false)
                        activity.setStatusText(text)
                        activity.updateTutorMicIcon(true)
                    }
                }

                is TutorAudioDisabledEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnTutorAudioDisabled")
                    // Same as the enabled case, but -2 is Snackbar.LENGTH_INDEFINITE, so the
                    // snackbar stays until it is dismissed.
                    if (activity.isTutor) {
                        val message = activity.getString(R.string.tutor_muted_mic)
                        activity.runDelayed({
                            if (!activity.isErrorSnackbarShowing()) {
                                activity.showSnackbar(message, -2, 108)
                            }
                        }, activity.bufferTimeoutMs)
                    }
                    val msg =
                        activity.getString(R.string.tutor_mic_is_muted)
                    activity.genericCustomToastMessage(
                        msg,
                        R.drawable.ic_new_microphone_toast_off
                    )

                    if (activity.mLiveSessionViewModel.isTutorJoined()) {
                        // getMuteMessage(false) uses the tutor wording: "turned off their video"
                        // when the metadata mic is on, the mic-and-video text when it is off.
                        val text = activity.getMuteMessage(false)
                        activity.setStatusText(text)
                        activity.updateTutorMicIcon(false)
                    }
                }

                is TimerEvent -> {
                    // Each timer event counts lastPlaybackTime down by one for a tutor outside
                    // session type 4 and checks it against the warning marks in onSessionTimerTick
                    // on the UI thread; the timer text itself goes to updateStatusText for the
                    // duration label and the monitors.
                    if (activity.isTutor && activity.sessionType != 4) {
                        activity.lastPlaybackTime--
                        activity.runOnUiThread {
                            activity.onSessionTimerResumed()
                        }
                    }
                    Logger.d("Log timer :", event.timerText)
                    activity.updateStatusText(event.timerText)
                }

                is PollCreatedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnPollCreated")
                    // pollTimer is passed as the shouldShow flag of setPollData.
                    activity.setPollData(event.pollData, event.pollTimer)
                }

                is PollEndedEvent -> {
                    Logger.d("@@LiveSessionActivity", "observeLiveEvents: OnPollEndedWithResult")
                    // Gson throws JsonSyntaxException on malformed JSON and returns null for an
                    // empty string; a null result is skipped.
                    val pollResultData: PollResultDataHMS? = Gson().fromJson(event.pollResult, PollResultDataHMS::class.java)
                    pollResultData?.let { activity.setPollResultFromHms(it) }
                }
            }
        }

        /**
         * Finishes an ended class: dialogs are dismissed, LiveSessionEndEvent carries
         * handRaiseState on the application bus, a shareability dialog payload is forwarded when
         * the response has one, and cleanup runs after 500 ms.
         */
        @JvmStatic
        fun onEndLiveSessionResponse(
            activity: LiveSessionActivity,
            endClassResponse: EndLiveClassResponseModel?,
        ) {
            activity.loadingDialog?.dismiss()
            activity.alertDialog?.dismiss()
            activity.newDialogFragment?.dismiss()
            Logger.d("@@LiveSessionActivity", "insides endLiveSession tutor end: ")
            (activity.application as ValmeraApplication).rxBus.send(LiveSessionEndEvent(activity.handRaiseState))
            endClassResponse?.data?.shareabilityDialog?.let {
                (activity.application as ValmeraApplication).rxBus.send(it)
            }
            activity.performCleanUp(500)
        }

        /**
         * Both fetch callbacks first copy the existing session's data into the activity and then
         * start the HMS join; onSessionFetched serves the rejoin path and onSessionRefreshed the
         * non-student tutor path of initSession.
         */
        @JvmStatic
        fun onSessionFetched(
            activity: LiveSessionActivity,
            existingSessionData: GetExistingSessionResponseModel,
        ) {
            activity.applyExistingSessionData(existingSessionData.existingData)
            activity.joinHmsSession()
        }

        @JvmStatic
        fun onSessionRefreshed(
            activity: LiveSessionActivity,
            existingSessionData: GetExistingSessionResponseModel
        ) {
            activity.applyExistingSessionData(existingSessionData.existingData)
            activity.joinHmsSession()
        }

        /**
         * Metadata delivered to every user shows the block, unblock or pin toasts and then applies
         * the values through onMetaDataChanged.
         */
        @JvmStatic
        fun onMetaDataReceived(
            activity: LiveSessionActivity,
            metaData: HMSMetaDataValues
        ) {
            activity.handleBlockStatusUpdate(metaData)
        }

        /**
         * Only a tutor shows the toasts and sends the update to the room; both roles store the new
         * values in the view model.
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

        /**
         * The title is written on the UI thread; updateSessionTitle also loads the details and
         * starts the HMS join, so the student create-session path of initSession reaches the join
         * here.
         */
        @JvmStatic
        fun onSessionLoadedUi(
            activity: LiveSessionActivity,
            existingSessionData: GetExistingSessionResponseModel
        ) {
            activity.runOnUiThread {
                updateSessionTitle(activity)
            }
            activity.refreshParticipantsViews()
        }

        /**
         * Copies the view model's session name into sessionTitle and the header, then loads
         * details and joins.
         */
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

        /**
         * Hides the connecting layout and shows the title row and header.
         */
        @JvmStatic
        fun hideConnectingLayout(activity: LiveSessionActivity) {
            activity.binding?.llConnecting?.visibility = View.GONE
            activity.showSessionViews()
        }

        /**
         * The boolean is taken as "portrait requested" by handleOrientationChanges.
         */
        @JvmStatic
        fun onBooleanLiveEvent(activity: LiveSessionActivity, event: Boolean) {
            Logger.d(
                "@@LiveSessionActivity",
                "observeLiveDataEvents: "
            )
            activity.handleOrientationChanges(event)
        }

        /**
         * true runs the hand-raise flow (onHandRaiseTapped), false the plain controls-tap flow.
         */
        @JvmStatic
        fun onHandRaiseClicked(activity: LiveSessionActivity, event: Boolean) {
            Logger.d(
                "@@LiveSessionActivity",
                "observeLiveDataEvents: isActivityHandRaiseClicked: $event"
            )
            activity.handlePlaybackTap(event)
        }

        const val TAG = "@@LiveSessionActivity"
        /**
         * Distance from the stream end within which setPlaybackPositionDefault counts playback as
         * live: duration 120000 and position 110000 leave 10000 < 15000, so live; position 100000
         * leaves 20000, so not live.
         */
        private const val LIVE_EDGE_MS = 15_000L
        /**
         * listenForClicks, started from initDefaults at the binding root, attaches onClick to
         * every view whose id is in this set.
         */
        private val CLICKABLE_IDS = setOf(
            R.id.ivAspectRatio, R.id.ivBackButton, R.id.ivDots, R.id.ivEndCall, R.id.ivForward, R.id.ivHandRaise,
            R.id.ivLiveSessionPortraitClose, R.id.ivMuteStatus, R.id.ivNewEndCall, R.id.ivPeople, R.id.ivPlayPause,
            R.id.ivRotateCamera, R.id.ivSpeaker, R.id.ivVideoQuality, R.id.ivVideoStatus, R.id.tvAspectRatio, R.id.tvBuyCourse,
            R.id.tvGoLiveTag, R.id.tvLiveSessionChat, R.id.tvLiveSessionChatHeader, R.id.tvLiveSessionChatPolls,
            R.id.tvLiveSessionCourse, R.id.tvNewMessageCount, R.id.tvPeople, R.id.tvPollCount, R.id.tvPolls, R.id.tvSettings,
            R.id.tvTotalParticipantCount, R.id.tvWifiQuality, R.id.ivBack
        )
        /**
         * Extra keys written by createIntent; readIntentData reads them back by the same literal
         * strings.
         */
        const val PARAM_IS_DEEPLINK = "PARAM_IS_DEEPLINK"
        const val PARAM_IS_TUTOR = "PARAM_IS_TUTOR"
        const val PARAM_IS_EXISTING_SESSION = "PARAM_IS_EXISTING_SESSION"
        const val LIVE_SESSION_ID = "LIVE_SESSION_ID"
        const val PARAM_WHO_CALLED_ME = "PARAM_WHO_CALLED_ME"
        const val PARAM_IS_TRIAL_CLASS = "PARAM_IS_TRIAL_CLASS"
        const val PARAM_IS_AGORA = "PARAM_IS_AGORA"
        const val PARAM_LIST = "PARAM_LIST"
        const val PARAM_SCREEN_TYPE = "PARAM_SCREEN_TYPE"
        const val PARAM_VIDEO_TYPE = "PARAM_VIDEO_TYPE"
        const val PARAM_MIC_TYPE = "PARAM_MIC_TYPE"
        const val PARAM_CAMERA_TYPE = "PARAM_CAMERA_TYPE"
        const val PARAM_PC_SESSION = "PARAM_PC_SESSION"

        /**
         * Builds the launch intent with each argument under its PARAM key. isTrialClass ends up in
         * handRaiseState, sessionID must be a numeric string or "null" for readIntentData to parse
         * it, and list is the JSON that readIntentData turns into ParamList.
         */
        fun createIntent(
            context: Context, isTutor: Boolean, sessionID: String, isDeepLink: Boolean, existingSession: String? = null,
            whoCalledMe: String, isTrialClass: Boolean? = false, isAgora: Int?, list: String? = null, screenType: String? = null,
            videoType: Boolean? = true, micType: Boolean? = true, cameraType: Int? = null, isPCSessionEnabled: Boolean? = false
        ): Intent = Intent(context, LiveSessionActivity::class.java)
            .putExtra(PARAM_IS_TUTOR, isTutor)
            .putExtra(LIVE_SESSION_ID, sessionID)
            .putExtra(PARAM_IS_DEEPLINK, isDeepLink)
            .putExtra(PARAM_IS_EXISTING_SESSION, existingSession)
            .putExtra(PARAM_WHO_CALLED_ME, whoCalledMe)
            .putExtra(PARAM_IS_TRIAL_CLASS, isTrialClass)
            .putExtra(PARAM_IS_AGORA, isAgora)
            .putExtra(PARAM_LIST, list)
            .putExtra(PARAM_SCREEN_TYPE, screenType)
            .putExtra(PARAM_VIDEO_TYPE, videoType)
            .putExtra(PARAM_MIC_TYPE, micType)
            .putExtra(PARAM_CAMERA_TYPE, cameraType)
            .putExtra(PARAM_PC_SESSION, isPCSessionEnabled)
    }

    /**
     * Ends the class for a student after the tutor ended it: leaveSession opens the end screen and
     * finishes, the long toast explains why, and allowBackExit then blocks repeated handling of
     * TutorEndedEvent.
     */
    private fun onTutorEndedSession() {
        postToUiThread()
        leaveSession()
        val message = getString(R.string.tutor_ended_session)
        genericToastMessage(message, Toast.LENGTH_LONG)
        allowBackExit = true
    }

    /**
     * Stores the facing; index 0 immediately asks for a camera switch through resetCameraIfFacing.
     */
    private fun onCameraFacingChanged(facingIndex: Int) {
        cameraFacingIndex = facingIndex
        resetCameraIfFacing()
    }

    /**
     * Cleans up after 1 s once the server has answered the end request.
     */
    private fun onLiveClassEnded(model: EndLiveClassResponseModel?) {
        performCleanUp(1000L)
    }

    /**
     * Opens the course details screen through a deeplink with paramOne set to the course id and
     * paramFive "1", then closes the class; an id of -1 (details or metadata missing) does
     * nothing.
     */
    private fun onLiveCourseDetails(details: LiveCourseDetails?) {
        val id = details?.metaData?.id ?: -1
        if (id != -1) {
            val model = DeeplinkModel()
            model.screen = "COURSE_DETAILS"
            model.paramOne = id.toString()
            model.paramFive = "1"
            DeeplinkNavigator.openDeeplink(this, model, null)
            finish()
        }
    }

    /**
     * Re-checks the timer warning marks with the current countdown value.
     */
    private fun onSessionTimerResumed() {
        onSessionTimerTick(lastPlaybackTime)
    }

    private fun onStatsReset(reset: Boolean?) {
        disposeStatsObservers()
    }

    /**
     * On the UI thread the dialog is dismissed, leaveSession starts the end screen and finishes,
     * and cleanup is posted with no delay.
     */
    private fun onEndSessionConfirmed(dialog: DialogInterface?, which: Int) {
        runOnUiThread {
            dialog?.dismiss()
            leaveSession()
            performCleanUp(0L)
        }
    }

    private fun onLiveEventsError(error: Throwable) {
        Logger.d("@@LiveSessionActivity", "observeLiveEvents: error: $error")
    }

    /**
     * Stores the course; both view-course buttons appear only when the course is enabled and its
     * button is not hidden.
     */
    private fun onLiveSessionCourseDetails(details: LiveSessionCourseDetails) {
        mLiveSessionViewModel.setCourseDetails(details.data.course)
        if (mLiveSessionViewModel.isCourseEnabled()) {
            if (!mLiveSessionViewModel.isCourseButtonHidden()) {
                binding?.tvViewCourse?.show()
                binding?.layoutToolbar?.tvViewCourse?.show()
            }
        }
    }

    private fun onMicToggle(enabled: Boolean?) {
        if (enabled != null) {
            handleMicToggle(enabled)
        }
    }

    /**
     * Only a lost connection is handled: the HMS manager is marked disconnected, a tutor enters
     * reconnecting state (so the next onJoin republishes and initSession only rejoins), a student
     * is marked as waiting for the tutor's video, and the chat count is refreshed.
     */
    private fun onReconnectResult(connected: Boolean) {
        if (!connected) {
            mLiveSessionViewModel.getHmsManager()?.connectionLiveData?.postValue(false)
            mLiveSessionViewModel.getHmsManager()?.isConnected = false
            if (isTutor) {
                isReconnecting = true
                mLiveSessionViewModel.setTutorReconnecting(true)
            } else {
                isTutorVideoWaiting = true
            }
            refreshChatCountOnUi()
        }
    }

    private fun onCameraToggle(enabled: Boolean?) {
        if (enabled != null) {
            handleCameraToggle(enabled)
        }
    }

    // Applies the room's metadata (block list, mic, camera, hand raise and chat flags) to this user.
    private fun onMetaDataChanged(values: HMSMetaDataValues) {
        // The blocked list holds user ids as strings, so the numeric user id is converted before
        // matching: blocked ["12", "40"] with user id 40 marks this user blocked. A null list
        // counts as not blocked.
        val blocked = values.blocked
        val isBlocked: Boolean
        if (blocked != null) {
            isBlocked = blocked.contains(dataManager.getUserId().toString())
            // A student who is not blocked and has hand raise enabled sees the hand icon only
            // while the bottom controls are visible; a blocked student, or one with hand raise
            // disabled, gets the icon reset and the video placeholder.
            if (!isTutor) {
                if (!isBlocked) {
                    if (mLiveSessionViewModel.isHandRaiseEnabled()) {
                        if (binding?.layoutBottomControls?.visibility == View.VISIBLE) {
                            binding?.ivHandRaise?.show()
                        }
                    } else {
                        updateHandRaiseStatus()
                        updateVideoPlaceholder(true)
                    }
                } else {
                    updateHandRaiseStatus()
                    updateVideoPlaceholder(true)
                }
            }
        } else {
            isBlocked = false
        }
        // Mic first, then camera: each update sets icons and toasts for a tutor or the off
        // indicators for a student, and the status line follows the camera flag.
        updateMicState(values.mic)
        setStatusText(buildStatusText(values.cam))
        val cam: Boolean = values.cam
        isCameraOn = cam
        updateVideoState(cam)
        setStatusText(buildStatusText(cam))
        // With screen share on the overlay is hidden; otherwise the video-off overlay follows the
        // camera flag.
        if (mLiveSessionViewModel.isScreenShareOn()) {
            showScreenShare()
        } else {
            toggleVideoOverlay(!cam)
        }
        // Once any metadata has allowed hand raise it stays allowed: the new flag is OR-ed with
        // the stored one, so hr=false never turns it off here.
        mLiveSessionViewModel.setHandRaiseAllowed(values.hr || mLiveSessionViewModel.isHandRaiseAllowed())
        // The hand icon shows only with hr on, the user not blocked, the bottom controls visible
        // and hand raise enabled; each other case resets the hand raise to HR_NONE through
        // resetHandRaise.
        if (values.hr && !isBlocked) {
            if (binding?.layoutBottomControls?.visibility == View.VISIBLE) {
                if (mLiveSessionViewModel.isHandRaiseEnabled()) {
                    binding?.ivHandRaise?.show()
                } else {
                    resetHandRaise()
                }
            } else {
                resetHandRaise()
            }
        } else {
            resetHandRaise()
        }
        val chat: Boolean = values.chat
        // Students pass the chat flag on to the rest of the app as ChatEnabledEvent or
        // ChatDisabledEvent.
        if (!isTutor) {
            if (chat) {
                AppSessionRegistry.getInstance().getRxBus().send(ChatEnabledEvent())
            } else {
                AppSessionRegistry.getInstance().getRxBus().send(ChatDisabledEvent())
            }
        }
    }

    /**
     * Retry reports the connection as back on the main thread; observers of connectionLiveData do
     * the reconnecting.
     */
    private fun onFallbackDialogPositiveClicked(dialog: DialogInterface?, which: Int) {
        trackCaller(9, "setPositiveButton")
        lifecycleScope.launch(Dispatchers.Main) {
            mLiveSessionViewModel.getHmsManager()?.connectionLiveData?.postValue(true)
        }
    }

    /**
     * The count is written after 2 s: a hybrid session formats it through the view model, a
     * student in WebRTC leaves self out, and others see the raw number. The first two branches
     * unwrap count with !!, so a null count throws inside the delayed action.
     */
    private fun onParticipantCountChanged(count: Int?) {
        Logger.d("@@LiveSessionActivity", "observeParticipantCount: $count")
        runDelayed({
            if (mLiveSessionViewModel.isHybridSession()) {
                binding?.layoutParticipants?.tvParticipantCount?.text =
                    mLiveSessionViewModel.formatParticipantCount(count!!, 1)
            } else if (isJoinedAsParticipant()) {
                // The current user is counted too, so it is left out of the shown count.
                if (count!! <= 1) {
                    // Example: a count of 1 shows "0" and a count of 5 shows "4".
                    binding?.layoutParticipants?.tvParticipantCount?.text = "0"
                } else {
                    binding?.layoutParticipants?.tvParticipantCount?.text = (count - 1).toString()
                }
            } else {
                binding?.layoutParticipants?.tvParticipantCount?.text = count.toString()
            }
        }, 2000L)
    }

    /**
     * Forwards the active student count of a hybrid session as StudentCountEvent; a null response
     * is ignored.
     */
    private fun onHybridStudentCount(count: HybridSessionStudentCount?) {
        Logger.d("##", "count: " + count?.data?.activeStudents)
        if (count != null) {
            AppSessionRegistry.getInstance().getRxBus().send(StudentCountEvent(0, count.data.activeStudents))
        }
    }

    /**
     * Cancel on the network dialog cleans up at once.
     */
    private fun onFallbackDialogNegativeClicked(dialog: DialogInterface?, which: Int) {
        trackCaller(10, "setNegativeButton")
        performCleanUp(0L)
    }

    /**
     * Closing the chat hides the keyboard and closing the room hides its indicator; the side panel
     * is removed in every case.
     */
    private fun onFragmentClosed(tag: String?) {
        if (tag == "ChatFragment") {
            hideKeyboard()
        } else if (tag == "RoomFragment") {
            binding?.ivRoomIndicator?.hide()
        }
        disposeSideMenu()
    }

    private fun onParticipantsHidden(tag: String?) {
        binding?.layoutParticipants?.root?.hide()
    }

    /**
     * Exit button of the exit/retry dialog: leaving first starts the end screen, then cleanup is
     * posted.
     */
    private fun onHmsEndErrorPositiveClicked(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            dialog?.dismiss()
            leaveSession()
            performCleanUp(0L)
        }
    }

    private fun onHmsEndErrorNegativeClicked(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            onHmsEndErrorCancelled()
        }
    }

    private fun onSessionResumeRequested() {
        resumeSession()
    }

    // Leaves the session after the HMS error dialog is confirmed.
    private fun onHmsErrorExitClick(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // Mutes, drops the loading view and waits 1 s before dismissing; clearSessionState
            // sets isActivityFinishing so onStop and onDestroy skip their own cleanup.
            setAudioMuted(true)
            setLoading(false)
            delay(1000L)
            dialog?.dismiss()
            clearSessionState()
            performCleanUp(0L)
        }
    }

    // Rejoins the HMS session from the error dialog.
    private fun onHmsErrorRetryClick(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // A connection-error toast appears when the metadata mic is off; the user is unmuted
            // and shown loading, and after 1 s the rejoin runs, which joins only while
            // shouldRejoin is true.
            if (!isMicEnabled()) {
                showToast(co.valmera.app.R.string.connection_error)
            }
            setAudioMuted(false)
            setLoading(true)
            delay(1000L)
            dialog?.dismiss()
            rejoinHmsSession()
        }
    }

    /**
     * Publishes the stream id through the registry; a null id is skipped.
     */
    private fun handlePublishStarted(streamId: String?) {
        Logger.d("@@LiveSessionActivity", "onPublishStarted: " + streamId)
        if (streamId != null) {
            AppSessionRegistry.getInstance().publishEvent(false, 154, streamId)
        }
    }

    private fun setSeekBackVisibility(visible: Boolean) {
        binding?.playerControls?.let { controls ->
            controls.ivSeekBack.visibility = ValueUtils.toVisibility(visible)
            controls.tvSeekBack.visibility = ValueUtils.toVisibility(visible)
        }
    }

    /**
     * Only the exact string "success" counts, and a null result compares false; the pending id is
     * confirmed after the UI update and the watermark start.
     */
    private fun onSubmitResult(result: String?) {
        if (result.equals("success")) {
            updateSessionUi()
            startFloatingAnimation()
            mLiveSessionViewModel.getPendingId()?.let {
                mLiveSessionViewModel.confirmPendingId(it)
            }
        }
    }

    // Shows the duration and enables seeking forward only while the player is more than 10 s behind its end.
    private fun updateSeekControls(position: Long?, forceEnable: Boolean) {
        // Example: position 50000 and duration 70000 give 60000 < 70000, so Go Live shows and
        // forward seeking is on; position 65000 gives 75000, so LIVE shows and the forward button
        // is greyed at alpha 0.5. An unknown duration is C.TIME_UNSET, a negative value, so the
        // check fails unless forceEnable is set.
        if (this::simpleExoplayer.isInitialized) {
            val currentPosition = position ?: simpleExoplayer.currentPosition
            binding?.playerControls?.let { controls ->
                ValueUtils.show(controls.tvDuration)
                val canSeekForward =
                    (currentPosition + 10000L < simpleExoplayer.duration && simpleExoplayer.duration != 0L) || forceEnable
                controls.tvGoLive.visibility = ValueUtils.toVisibility(canSeekForward)
                controls.tvLive.visibility = ValueUtils.toVisibility(!canSeekForward)
                controls.ivSeekForward.isEnabled = canSeekForward
                controls.ivSeekForward.alpha = if (canSeekForward) 1.0f else 0.5f
                updateBannerVisibility(!canSeekForward && !isFirstLoad)
            }
        }
    }

    /**
     * Joins with the V3 response, then starts the live session when the response carries an HLS
     * URL: a tutor starts the class on the server, a student plays the URL.
     */
    private fun onJoinHmsSessionV3Response(response: JoinHmsSessionResponseV3) {
        joinHmsSession(response)
        if (ValueUtils.isNotEmpty(response.data.hms.hlsUrl)) {
            startLiveSession()
        }
    }

    private fun onJoinHmsSessionResponse(model: JoinHMSSessionResponseModel?) {
        if (model != null) {
            onJoinSessionResponse(model)
        }
        if (model != null && ValueUtils.isNotEmpty(model.data.hlsUrl)) {
            startLiveSession()
        }
    }

    private fun onShowcaseCancelClick(view: View) {
        showcaseQueue?.cancel(true)
    }

    private fun onShowcaseHideClick(view: View) {
        showcaseQueue?.current?.hide()
    }

    private fun showPausedStatus() {
        binding?.tvPausedStatus?.text = resources.getText(co.valmera.app.R.string.you_paused_video)
        binding?.tvPausedStatus?.visibility = View.VISIBLE
    }

    private fun hideMicStatus() {
        Logger.d("@@LiveSessionActivity", "hideMicStatus: ")
        if (!isTutor) {
            if (!mLiveSessionViewModel.isMicUnmuted()) {
                Logger.d("@@LiveSessionActivity", "hideMicStatus: inside")
                runDelayed({
                    binding?.playerControls?.ivMic?.let { ValueUtils.hide(it) }
                    binding?.playerControls?.ivMic?.isClickable = false
                    binding?.playerControls?.ivMic?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            co.valmera.app.R.drawable.ic_new_mic_off,
                            theme
                        )
                    )
                }, 0L)
            }
        }
    }

    // Hides the player controls on every fifth second of the session time that was not handled yet.
    private fun monitorSession(status: String) {
        try {
            val timeParts = status.split(":")
            // The status is read as colon-separated fields, with the last field taken as seconds.
            // For example, "00:12:35" gives 35, which is not a multiple of 5. A non-numeric value
            // throws, and the catch below only logs it.
            val currentTime = timeParts.last().trim().toString().toInt()
            if (currentTime % 5 == 0) {
                val oldTime = mLiveSessionViewModel.getLastMonitoredSecond()
                if (oldTime != currentTime) {
                    binding?.playerControls?.root?.let { ValueUtils.hide(it) }
                }
            }
        } catch (e: Exception) {
            Logger.e("@@LiveSessionActivity", "monitorSessionPeriodically: ERROR: " + e.message)
        }
    }

    private fun resetHandRaiseOnReconnection() {
        Logger.d("@@LiveSessionActivity", "resetHandRaiseOnReconnection")
        Logger.d("@@LiveSessionActivity", "onJoin: existing session")
        val hmsSDK = HmsSdkHolder.getHmsSdk()

        val peers = hmsSDK?.peers
        val role = mLiveSessionViewModel.getViewerRole()
        for (peer in peers.orEmpty()) {
            Logger.d("@@LiveSessionActivity", "onJoin: checking for " + peer.name)
            val metaData = Gson().fromJson(
                peer.metadata,
                HmsStudentMetaData::class.java
            )
            if (metaData != null) {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onJoin: metaData for " + peer.name + " is " + metaData.handraiseStatus
                )
                if (metaData.handraiseStatus == HandRaiseAction.HR_REQ_ACC_WITHDRAW.name || metaData.handraiseStatus == HandRaiseAction.HR_ACC.name) {
                    Logger.d("@@LiveSessionActivity", "onJoin: inside = changing role")
                    HmsSdkHolder.getHmsSdk()?.changeRoleOfPeer(
                        peer,
                        role!!,
                        true,
                        object : live.hms.video.sdk.HMSActionResultListener {
                            override fun onSuccess() {
                                Logger.d("@@LiveSessionActivity", "onSuccess: handraise")
                            }

                            override fun onError(error: live.hms.video.error.HMSException) {
                                Logger.d("@@LiveSessionActivity", "onError: handraise")
                            }
                        }
                    )
                }
            }
        }
    }

    private fun showCancelHandRaiseDialog(isChatVisible: Boolean) {
        val dialog: ConfirmationDialogFragment
        if (isPortraitMode()) {
            dialog = PortraitConfirmationDialog.newInstance(
                getString(co.valmera.app.R.string.cancel),
                getString(co.valmera.app.R.string.ok),
                getString(co.valmera.app.R.string.cancel_hand_raise_message),
                null
            )

        } else {
            dialog = ConfirmationDialogFragment.newInstance(
                getString(co.valmera.app.R.string.cancel),
                getString(co.valmera.app.R.string.ok),
                getString(co.valmera.app.R.string.cancel_hand_raise_message),
                null
            )
        }

        dialog.setListener(object : ConfirmationDialogListener {
            override fun onNegativeClick() {
                dialog.dismiss()
            }

            override fun onDismiss() {
            }

            override fun onPositiveClick() {
                dialog.dismiss()
                withdrawHandRaise()
            }

            override fun onButtonClick(isSingleButton: Boolean?) {
            }
        })

        dialog.show(
            supportFragmentManager,
            getString(co.valmera.app.R.string.exit)
        )
    }

    private fun updateStatusText(time: String) {
        val newText = (time)
        if (!mLiveSessionViewModel.isDurationLocked()) {
            binding?.playerControls?.tvDuration?.text = newText
        }

        if (isTutor) {
            if (!mLiveSessionViewModel.isSessionMonitored()) {
                monitorSessionPeriodically(newText)
            }
        }
        monitorSession(newText)
    }

    private fun refreshChatCountOnUi() {
        runOnUiThread {
            updateChatCountText()
        }
    }

    private fun observeChatCount() {
        Logger.d("@@LiveSessionActivity", "observeChatCount: ")
        AppSessionRegistry.getInstance().getChatCount().observe(this) { count ->
            onChatCountChanged(count)
        }
    }

    fun showConnectedToastMessage(message: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(800L)

            binding?.connectionBanner?.root?.show()

            binding?.connectionBanner?.messageText?.text = message

            delay(3000L)

            binding?.connectionBanner?.root?.hide()
        }
    }

    fun restartExoPlayer() {
        Logger.d("@@LiveSessionActivity", "restartExoPlayer: exoPlayerURL: $pendingMessage")
        stopExoplayer()
        initExoPlayer()
        isGoLiveShown = false
        pollingActive = false
    }

    fun onClickBottomMenu() {
        Logger.d(
            "@@LiveSessionActivity",
            "onClickBottomMenu: isHandRaised: ${mLiveSessionViewModel.isHandRaised()}"
        )

        if (mLiveSessionViewModel.isLiveStreamActive()) {
            setMutedState(false)
        }

        val eventParams = hashMapOf<String, Any>("student_id" to dataManager.getUserId())
        Analytics.logEvent(
            "live_class_hand_raise",
            eventParams,
            this@LiveSessionActivity
        )

        genericCustomToastMessage(
            getString(R.string.hand_raise_request_has_been_submitted),
            R.drawable.ic_new_hand_raise_message
        )

        mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_REQ)
        mLiveSessionViewModel.setHandRaised(true)
        mLiveSessionViewModel.setHandRaised(mLiveSessionViewModel.isHandRaised())
    }

    fun resetConnectedFlag() {
        isConnected2 = false
    }

    fun showExitDialog() {
        trackEvent("batch_live_class_end_click", sessionName, batchCode)
        val title = getString(R.string.no_cancel)
        val desc = getString(R.string.yes_quite)
        val message = getString(R.string.are_you_sure_you_want_to_quit)
        val messageForStudent =
            if (isTutor) getString(R.string.student_will_not_be_able_to_join_again) else ""

        val exitDialog = ExitConfirmationDialog.newInstance(title, desc, message, messageForStudent)
        exitDialog.setListener(object : ExitDialogListener {
            override fun onConfirm() {
                resetSession()
                mLiveSessionViewModel.getEndClassResponse().observe(this@LiveSessionActivity) {
                    if (!mLiveSessionViewModel.isPromptSuppressed()) {
                        if (AppSessionRegistry.getInstance().isTrackingEnabled()) {
                            if (mLiveSessionViewModel.isPromptEligible()) {
                                if ((dataManager.getUserType() == OnboardingUtils.UserRole.GUEST.value)) {
                                    AppSessionRegistry.getInstance().recordSessionEnd()
                                } else {
                                    AppSessionRegistry.getInstance().recordSessionExit()
                                }
                            }
                        }
                    }
                    if (mLiveSessionViewModel.canPromptShare() && isSharePromptAllowed()) {
                        AppSessionRegistry.getInstance().setSharePromptPending(true)
                    }
                    exitDialog.dismiss()
                    Logger.d(
                        "@@LiveSessionActivity",
                        "insides endSessionResponse.observe tutor end: "
                    )
                    (application as ValmeraApplication).rxBus
                        .send(SessionEvent(handRaiseState))
                    it?.data?.shareabilityDialog?.let { data ->
                        (application as ValmeraApplication).rxBus.send(data)
                    }
                    performCleanUp(500)
                }
                if (dataManager.getLiveClassMode() == 1) {
                    mLiveSessionViewModel.endLiveClassForEntity(
                        EndLiveClassRequest(
                            paramList.entityName,
                            liveSessionId
                        )
                    )
                } else {
                    mLiveSessionViewModel.endLiveClass(liveSessionId, null, isAgora)
                }
                exitDialog.dismiss()
            }

            override fun onCancel() {
                updateExitState(false)
                exitDialog.dismiss()
            }
        })
        exitDialog.show(supportFragmentManager, getString(R.string.exit))
    }

    fun showTimeExceededDialog() {
        val heading = getString(R.string.time_exceed_warning)
        val message = getString(R.string.live_class_ended)
        val positiveCta = getString(R.string.end_session)

        loadingDialog = ConfirmationDialog(
            this,
            1,
            R.drawable.ic_timeelapse_dialog,
            heading,
            message,
            positiveCta,
            object : ConfirmationDialog.DialogActionListener {
                override fun onNegativeBtnClicked(btn: Int) {
                }

                override fun onPositiveBtnClicked(btn: Int) {
                    loadingDialog?.dismiss()
                }
            },
            false,
            "",
            false
        )
        loadingDialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        if (loadingDialog?.isShowing == false) loadingDialog?.show()
    }

    fun hideStatusBar() {
        Logger.d("@@LiveSessionActivity", "hideStatusBar: ")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            setSystemUiFlags(visibility)
        }
    }

    fun observeError() {
        Logger.d("@@LiveSessionActivity", "observeError: ")

        alertDialog = createOkDialog()
        exitRetryDialog = createExitRetryDialog()
        errorDialog = createErrorDialog()

        mLiveSessionViewModel.getErrorMessage().observe(this) { errorMsg ->
            onErrorMessage(errorMsg)
        }
        mLiveSessionViewModel.getToastMessage().observe(this) { errorMsg ->
            onToastMessage(errorMsg)
        }
        mLiveSessionViewModel.getErrorResponses().observe(this) { errorResponse ->
            onErrorResponses(errorResponse)
        }
    }

    fun seekToLiveEdge() {
        val player = simpleExoplayer
        if (mLiveSessionViewModel.isLiveStreamActive()) {
            val liveEdgePosition = player.duration
            player.seekTo(liveEdgePosition)
        } else {
            player.seekToDefaultPosition()
        }
    }

    fun handleControlsTap() {
        if (isTutor) {
            resetHandRaise()
        } else if (!mLiveSessionViewModel.isUserOnStage(dataManager.getUserId().toString()) && mLiveSessionViewModel.isStageActive()
            && binding?.overlayContainer?.isVisible == true && (isStreamPaused() || mLiveSessionViewModel.isThumbnailEnabled())
        ) {
            binding?.thumbnailView?.show()
        } else {
            resetHandRaise()
        }
    }

    // Runs the action after the delay unless the activity is finishing
    fun runDelayed(action: () -> Unit, delay: Long) {
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                if (!isFinishing) action()
                mainHandler.removeCallbacks(this)
            }
        }, delay)
    }

    fun seekToLive() {
        if (isReconnecting) {
            binding?.speakerControls?.playPauseIcon?.setImageDrawable(
                ContextCompat.getDrawable(this@LiveSessionActivity, R.drawable.ic_pause_new)
            )
            simpleExoplayer.play()
            isReconnecting = !isReconnecting
        }
        simpleExoplayer.seekTo(simpleExoplayer.duration)  // Seek to live edge
        updateTimeBar()
        setPlaybackPosition()
    }

    fun showHideSessionControls() {
        Logger.d("@@LiveSessionActivity", "showHideSessionControls: ")
        if (binding?.speakerControls?.root?.isVisible == true) {
            binding?.speakerControls?.root?.visibility = View.GONE
            binding?.speakerControls?.titleText?.makeInvisible()
            binding?.seekBarInclude?.root?.hide()
        } else {
            binding?.speakerControls?.root?.visibility = View.VISIBLE
            binding?.speakerControls?.root?.visibility = View.VISIBLE
            binding?.speakerControls?.titleText?.show()
            if (binding?.seekBarInclude?.root?.isVisible == true) binding?.seekBarInclude?.root?.show()
        }
    }

    fun showDisconnectingDialog() {
        newDialogFragment =
            DisconnectingDialogFragment.newInstance(getString(R.string.disconnecting), "")
        newDialogFragment?.show(
            supportFragmentManager, "@@LiveSessionActivity"
        )
    }

    fun setLiveBadgeVisible(visible: Boolean) {
        if (visible) {
            binding?.speakerControls?.viewerCountText?.hide()
        } else {
            binding?.speakerControls?.viewerCountText?.show()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setClickListeners() {
        Logger.d("@@LiveSessionActivity", "setClickListeners: ")
        binding?.tvTopLeft?.setOnClickListener(this)
        binding?.tvTopCenter?.setOnClickListener(this)
        binding?.tvTopRight?.setOnClickListener(this)
        binding?.tvTopBadge?.setOnClickListener(this)

        binding?.bottomControls?.tvChat?.setOnClickListener(this)
        binding?.bottomControls?.ivCamera?.setOnClickListener(this)
        binding?.bottomControls?.tvPolls?.setOnClickListener(this)
        binding?.bottomControls?.ivMic?.setOnClickListener(this)
        binding?.bottomControls?.tvParticipants?.setOnClickListener(this)
        binding?.bottomControls?.ivHandRaise?.setOnClickListener(this)
        binding?.bottomControls?.ivScreenShare?.setOnClickListener(this)
        binding?.bottomControls?.tvDoubts?.setOnClickListener(this)
        binding?.bottomControls?.ivSpeaker?.setOnClickListener(this)
        binding?.bottomControls?.ivFlipCamera?.setOnClickListener(this)
        binding?.ivBack?.setOnClickListener(this)

        binding?.tvSessionTitle?.setOnClickListener(this)
        binding?.bottomControls?.ivMore?.setOnClickListener(this)

        binding?.appLinkBanner?.ivLinkClose?.setOnClickListener(this)
        binding?.appLinkBanner?.tvLinkTitle?.setOnClickListener(this)
        binding?.appLinkBanner?.tvLinkOpen?.setOnClickListener(this)
        binding?.bottomControls?.ivBitrate?.setOnClickListener(this)
        binding?.appLinkBanner?.tvLinkCopy?.setOnClickListener(this)
        binding?.tvRetry?.setOnClickListener(this)


        binding?.bottomControls?.let {
            it.btnModeGrid.setOnClickListener(this)
            it.btnModeSpeaker.setOnClickListener(this)
            it.btnModeSidebar.setOnClickListener(this)
            it.btnModeFullScreen.setOnClickListener(this)
            it.btnModeAudioOnly.setOnClickListener(this)
        }

        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                Logger.d("@@LiveSessionActivity", "onDoubleTap: ${e.action}")
                if (binding?.flOverlay?.visibility == View.GONE && binding?.sidePanel?.visibility == View.GONE) {
                    onVideoDoubleTapped()
                }
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                Logger.d("@@LiveSessionActivity", "onSingleTapUp: ")
                onRefreshRequested()
                hideKeyboard()
                return super.onSingleTapUp(e)
            }
        })

        // Set OnTouchListener using the GestureDetector
        binding?.flVideoContainer?.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    private fun showHmsStatus(message: String) {
        Logger.d("@@LiveSessionActivity", "showHmsStatus: $message")
        runDelayed({
            mLiveSessionViewModel.let { viewModel ->
                if (viewModel.isStatusSuppressed().not()) {
                    binding?.tvHmsStatus?.text = message
                    binding?.tvHmsStatus?.show()
                    binding?.llHmsStatus?.show()
                    val desc = if (isTutor) getString(R.string.interact_with_your_students_live_in_the_chat) else ""
                    if (isTutor) {
                        try {
                            if (newDialogFragment == null) {
                                newDialogFragment = DisconnectingDialogFragment.newInstance(message, desc)
                                newDialogFragment?.show(supportFragmentManager, "@@LiveSessionActivity")
                            }
                            else newDialogFragment?.updateStatus(message, desc)
                        } catch (e: Exception) {
                        }
                    }
                    else {
                        binding?.studentLoader?.root?.show()
                        binding?.studentLoader?.tvLoaderStatus?.text = message
                        binding?.studentLoader?.ivLoaderLogo?.let {
                            Glide.with(this@LiveSessionActivity).load(dataManager.getOrgLogoUrl()).into(it)
                        }
                    }

                }
            }
        }, 0)
    }

    private fun dismissNewDialogFragment() {
        Logger.d("@@LiveSessionActivity", "dismissNewDialogFragment: ")
        newDialogFragment?.dismiss()
    }

    private fun hideVideoBottomTopViews() {
        Logger.d("@@LiveSessionActivity", "hideVideoBottomTopViews: ")
        if (isHideScheduled.not()) {
            ///to avoid multiple calls
            isHideScheduled = true

            runDelayed({
                val count = supportFragmentManager.backStackEntryCount
                if (count <= 0 && !keepControlsVisible) {
                    if (!::bitratePopupMenu.isInitialized || bitratePopupMenu.getPopupWindow()?.isShowing == true.not()) {
                        isHideScheduled = false
                        return@runDelayed
                    }
                }
                if (isTutor) {
                    if (mLiveSessionViewModel.isHostControlsShown()) {
                        hideHostControls()
                    }
                }
                showBottomTopViews(false)
                isHideScheduled = false
            }, bufferTimeoutMs)
        }
    }

    private fun showBannerOverlay(position: Int, imageUrl: String?) {
        binding?.liveClassLoader?.root?.show()
        binding?.liveClassLoader?.tvBannerMessage?.text = imageUrl

        binding?.liveClassLoader?.ivBannerLogo?.let {
            Glide.with(this).load(dataManager.getOrgLogoUrl()).into(it)
        }
        binding?.liveClassLoader?.tvBannerCancel?.setOnClickListener { view -> onBannerCancelClick(view) }
        binding?.liveClassLoader?.tvBannerConfirm?.setOnClickListener { view -> onBannerConfirmClick(position, view) }
    }

    private fun postToUiThread() {
        runOnUiThread {
            onUiThreadPosted()
        }
    }

    private fun initEventListeners() {
        Logger.d("@@LiveSessionActivity", "initEventListeners: ")
        Handler(Looper.getMainLooper()).post {
            registerEventListeners()
        }
    }

    /**** HMS Implementations ***/
    private fun observeSessionStore() {
        if (mLiveSessionViewModel.isSessionStoreDisabled()) return
        mLiveSessionViewModel.getSessionStore()?.addKeyChangeListener(
            listOf("pin", "pc", "blocked", "hr", "mic", "cam", "chat"),
            object : HMSKeyChangeListener {
                override fun onKeyChanged(key: String, value: JsonElement?) {
                    Logger.d("TAGGG", "Session Store: Data updated for key $key with value: $value")
                    when (key) {
                        "pin" -> {
                            value?.let {
                                val chatResponse =
                                    Gson().fromJson(value, PinnedChatData::class.java)
                                chatResponse?.let { mLiveSessionViewModel.updatePinnedChat(chatResponse) }
                            }
                            if (value == null) {
                                mLiveSessionViewModel.updatePinnedChat(PinnedChatData("", ""))
                            }

                        }
                        "pc" -> {
                            value?.let { mLiveSessionViewModel.onPcUpdated(value.asString) }
                        }
                        "blocked" -> {
                            value?.let {
                                val sampleDataList: ArrayList<String>? = Gson().fromJson(value, object : TypeToken<ArrayList<String>>() {}.type)
                                sampleDataList?.let { mLiveSessionViewModel.updateBlockedList(it) }
                            }
                        }
                        "hr" -> {
                            value?.let { mLiveSessionViewModel.onHrUpdated(value.asString) }
                        }
                        "mic" -> {
                            Log.i("##", "onKeyChanged: MIC")
                            value?.let { mLiveSessionViewModel.onMicUpdated(value.asString) }
                        }
                        "cam" -> {
                            Log.i("##", "onKeyChanged: CAM")
                            value?.let { mLiveSessionViewModel.onCamUpdated(value.asString) }
                        }
                        "chat" -> {
                            value?.let { mLiveSessionViewModel.onChatUpdated(value.asString) }
                        }
                    }
                }
            },
            object : HMSActionResultListener {
                override fun onError(error: HMSException) {
                }

                override fun onSuccess() {
                }
            })
    }

    fun updateTimeBar() {
        val player = simpleExoplayer
        binding?.layoutContent?.timeBar?.apply {
            // Short non-live streams show the current position as the bar length
            if (player.duration < 60000 && !isLive) {
                setDuration(player.currentPosition)
            } else {
                setDuration(player.duration)
            }
            setPosition(player.currentPosition)
            setBufferedPosition(player.bufferedPosition)
        }
    }

    fun initPlayerEventsCollector() {
        InitConfig(2000)
        playerEventsCollector = PlayerEventsCollector(simpleExoplayer).apply {
            addListener(object : PlayerEventsListener {
                override fun onEventUpdate(playerStats: PlayerStats) {
                    Logger.d("@@LiveSessionActivity", "onEventUpdate: $playerStats")
                    mLiveSessionViewModel.updatePlayerStats(playerStats)
                }
            })
        }

    }

    fun setDefaultParticipantCount() {
        if (mLiveSessionViewModel.isTutor() && isTutor) {
            Logger.d("@@LiveSessionActivity", "setDefaultParticipantCountForTutor: inside if")
            binding?.layoutContent?.tvParticipantCount?.text =
                mLiveSessionViewModel.participantCountText(1, 1)
        }
    }

    fun disposeHlsView() {
        Logger.d("@@LiveSessionActivity", "disposeHlsView")
        lifecycleScope.launch {
            clearHlsView()
            runDelayed({
                (binding?.hlsViewNew)?.apply {
                    setImageDrawable(null)
                }
                binding?.hlsPlayerView?.apply {
                    player = null
                }
            }, 0L)
        }
    }

    //region exoplayer init
    @SuppressLint("ClickableViewAccessibility")
    fun initExoPlayer() {
        Logger.d("@@LiveSessionActivity", "initExoPlayer: ")
        mLiveSessionViewModel.setStudentInWebRtc(false)
        binding?.surfaceView?.isVisible = false
        binding?.playerView?.isVisible = true

        if (hasPendingPoll){
            binding?.playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        } else {
            binding?.playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }

        val bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelectionFactory()

        trackSelector = DefaultTrackSelector(this, adaptiveTrackSelectionFactory)

        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setTargetBufferBytes(30_000_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        if (::simpleExoplayer.isInitialized) {
            Logger.e("@@LiveSessionActivity", "Exo Player was already init releasing it")
            simpleExoplayer.release()
        }
        simpleExoplayer = SimpleExoPlayer.Builder(
            this,
            DefaultRenderersFactory(this),
            trackSelector,
            this,
            loadControl,
            bandwidthMeter,
            DefaultAnalyticsCollector(Clock.DEFAULT)
        ).setSeekBackIncrementMs(10_000L).setSeekForwardIncrementMs(10_000L).build()
        simpleExoplayer.setSeekParameters(SeekParameters.EXACT)
        preparePlayer(pendingMessage)
        binding?.playerView?.player = simpleExoplayer

        if (!isPlayerStarted){
            isPlayerStarted = true
        }
        simpleExoplayer.setPlayWhenReady(true)

        if (mLiveSessionViewModel.isLiveStreamActive()) {
            setupTimeBarScrubbing()
            simpleExoplayer.seekTo(simpleExoplayer.duration)
            updateTimeBar()
            startSeekIncrementJob()
        } else {
            simpleExoplayer.seekTo(retryCount, savedPosition)
        }

        simpleExoplayer.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                if (error is ExoPlaybackException) {
                    when (error.type) {
                        ExoPlaybackException.TYPE_SOURCE -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_SOURCE: " + error.sourceException.message
                            )
                            if (mLiveSessionViewModel.isSessionOngoing() && mLiveSessionViewModel.canRetryPlayback()) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    initExoPlayer()
                                }
                            }
                            reportLiveError(error, false)
                        }
                        ExoPlaybackException.TYPE_REMOTE -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_REMOTE: " + error.unexpectedException.message
                            )
                            reportLiveError(error, false)
                        }
                        ExoPlaybackException.TYPE_RENDERER -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_RENDERER: " + error.rendererException.message
                            )
                            // Restart the player from the current position once the renderer has failed
                            runDelayed({
                                retryCount = simpleExoplayer.currentMediaItemIndex
                                savedPosition = simpleExoplayer.currentPosition
                                initExoPlayer()
                            }, 2000L)
                            reportLiveError(error, false)
                        }
                        ExoPlaybackException.TYPE_UNEXPECTED -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_UNEXPECTED: " + error.unexpectedException.message
                            )
                            reportLiveError(error, false)
                        }
                    }
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if(pollingActive) return
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_IDLE: $playbackState")
                        runDelayed({ simpleExoplayer.prepare() }, 0L)
                    }
                    Player.STATE_BUFFERING -> {
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_BUFFERING: $playbackState")
                        setPollVisible(true)
                    }
                    Player.STATE_READY -> {
                        setPollVisible(false)
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_READY: $playbackState")
                        if (isTutor){
                            CoroutineScope(Dispatchers.Main).launch {
                                if (mLiveSessionViewModel.isSessionOngoing()) {
                                    mLiveSessionViewModel.setStudentInWebRtc(false)
                                }
                            }
                        }
                    }
                    Player.STATE_ENDED -> {
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_ENDED: $playbackState")
                        if (mLiveSessionViewModel.shouldCloseOnEnd()) {
                            onPlaybackEnded()
                        }
                    }
                }
            }

            override fun onRenderedFirstFrame() {

                Logger.d("@@LiveSessionActivity", "initExoPlayer: onRenderedFirstFrame: ")

                binding?.tvLoadingMessage?.hide()
                binding?.llLoading?.isVisible = false
                binding?.tvStatus?.isVisible = false

                handleFirstFrame()
                refreshSessionUi()
                updatePlaybackUi(1, true)
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onVideoSizeChanged: width :" + videoSize.width + " height :" + videoSize.height
                )
                val contextInfo = HashMap<String, String>()

                contextInfo["Video resolution"] =
                    " width :" + videoSize.width + " height :" + videoSize.height
                if (binding?.layoutControls?.ivQuality?.isVisible != true){
                    mLiveSessionViewModel.setTrackSelector(trackSelector)
                    bitratePopupMenu = BitratePopupMenu(
                        dataManager.getSelectedVideoQuality(),
                        { mLiveSessionViewModel.setTrackSelector(trackSelector) }
                    )
                    mLiveSessionViewModel.setVideoResolution(videoSize.height.toString())
                    bitratePopupMenu.setUp(this@LiveSessionActivity, trackSelector, mLiveSessionViewModel.getVideoQualities())
                    if(mLiveSessionViewModel.getVideoQualities().size > 0){
                        binding?.layoutControls?.ivQuality?.show()
                    }
                }
            }

        })


        simpleExoplayer.addAnalyticsListener(object : com.google.android.exoplayer2.analytics.AnalyticsListener {
            override fun onAudioSinkError(
                eventTime: AnalyticsListener.EventTime,
                audioSinkError: Exception,
            ) {
                super.onAudioSinkError(eventTime, audioSinkError)
                val windowIndex = eventTime.currentTimeline.windowCount
                audioSinkError.printStackTrace()
                Logger.e("@@LiveSessionActivity", "onAudioSinkError: " + windowIndex + " " + Unit)
                reportAudioError(audioSinkError, false)
                runOnUiThread {
                    simpleExoplayer.next()
                    onSkippedToNextItem()
                }
            }

            override fun onAudioCodecError(
                eventTime: AnalyticsListener.EventTime,
                audioCodecError: Exception,
            ) {
                super.onAudioCodecError(eventTime, audioCodecError)
                Logger.e("@@LiveSessionActivity", "onAudioCodecError: " + audioCodecError.message)
                reportAudioError(audioCodecError, false)
            }
        })
    }

    //endregion

    // ═══════════════════════════════════════════
    //  INTERNET MONITORING
    // ═══════════════════════════════════════════
    override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider): MediaSource.Factory {
        return DefaultMediaSourceFactory(this)
    }

    private fun observeInternetConnection() {
        Logger.d("@@LiveSessionActivity", "observeInternetConnection: ")
        mLiveSessionViewModel.getSessionState()?.internetConnection?.observe(this) {
            onInternetChanged(it)
        }
    }

    private fun showMicStatus() {
        if (mLiveSessionViewModel.isPollRunning()) return

        if (!mLiveSessionViewModel.canShowMic()) return
        // ✅ Always run on Main thread
        lifecycleScope.launch(Dispatchers.Main) {
            if (mLiveSessionViewModel.isLiveStarted()) {
                setAudioEnabledUi(false)
                with(binding?.content) {
                    this?.tvLiveTag?.show()
                    this?.tvGoLiveTag?.hide()
                    this?.tvDuration?.hide()
                }
            }
            binding?.content?.ivMic?.show()
            binding?.content?.ivMic?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_new_mic,
                    theme
                )
            )
            binding?.content?.ivMic?.isClickable = true
        }
    }

    // ═══════════════════════════════════════════
    //  HELPER METHODS
    // ═══════════════════════════════════════════
    private fun disposeSideMenu() {
        Logger.d("@@LiveSessionActivity", "disposeSideMenu: ")
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        fragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
            binding?.sideMenuContainer?.hide()
        }
    }

    private fun initHmsSdk(token: String) {
        Logger.d("@@LiveSessionActivity", "initHmsSdk: ")
        HMSSDK
            .Builder(this)
            .setTrackSettings(buildTrackSettings())
            .build()
            .also {
                HmsSdkHolder.setSdk(it)
            }

        val hmsMetaData: HMSMetaData?

        if (isTutor) {
            val audioSetting =
                if (mLiveSessionViewModel.getMetaDataValues().mic) "TUTOR_MIC_UNMUTED" else "TUTOR_MIC_MUTED"
            val videoSetting =
                if (mLiveSessionViewModel.getMetaDataValues().cam) "TUTOR_VIDEO_ENABLED" else "TUTOR_VIDEO_DISABLED"
            val chatSetting =
                if (!HmsSdkHolder.isChatDisabled()) "CHAT_ENABLED" else "CHAT_DISABLED"

            HmsSdkHolder.configure(
                isAudioDisabled = !mLiveSessionViewModel.getMetaDataValues().mic,
                isVideoDisabled = !mLiveSessionViewModel.getMetaDataValues().cam,
                isChatDisabled = HmsSdkHolder.isChatDisabled(),
                isTutor = dataManager.isTutorAccount,
                shouldEnableRecording = mLiveSessionViewModel.isRecordingEnabled()
            )

            hmsMetaData = HMSMetaData(
                chatSettings = chatSetting,
                audioSettings = audioSetting,
                videoOffSetting = videoSetting,
                isdvrToggleShow = mLiveSessionViewModel.isRecordingEnabled(),
                isHandraiseEnable = if (mLiveSessionViewModel.isHandRaiseAllowed()) "HANDRAISE_ENABLED" else "HANDRAISE_DISABLED",
            )
            if (ValueUtils.isNotEmpty(hlsUrl)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    showHmsStatus(getString(R.string.your_live_session_is_starting_soon))
                }
            }
        } else {
            showHmsStatus(getString(R.string.your_live_session_is_starting_soon))
            hmsMetaData = null
            if (ValueUtils.isNotEmpty(hlsUrl) && !mLiveSessionViewModel.isStudentInWebRtc()) {
                hlsUrl?.let { startPlayback(it) }
            }
            if (mLiveSessionViewModel.isStudentInWebRtc()) {
                binding?.content?.ivCamera?.show()
            }
        }

        Logger.d("@@LiveSessionActivity", "joinHMSSession: token: $token")

        val hmsConfig =
            if (hmsMetaData != null) {
                HMSConfig(
                    dataManager.getUserName() ?: "",
                    token,
                    Gson().toJson(hmsMetaData)
                )
            } else {
                HMSConfig(dataManager.getUserName() ?: "", token)
            }

        HmsSdkHolder.getHmsSdk()?.join(hmsConfig, this)
    }

    private fun updateLeaveButtonText() {
        val text = if (isTutor)
            getString(R.string.end_live)
        else
            getString(R.string.leave)

        binding?.content?.tvLeave?.text = text
    }

    override fun showMessage(message: String?) {
        runOnUiThread {
            showSnackbar(message ?: "", Snackbar.LENGTH_LONG, 0)
        }
    }

    private fun disposeStatsObservers() {
        Logger.d("@@LiveSessionActivity", "disposeStatsObservers: ")
        if (isTutor) {
            HmsSdkHolder.getHmsSdk()?.removeRtcStatsObserver()
        } else {
            if (mLiveSessionViewModel.isStudentInWebRtc() || mLiveSessionViewModel.isHlsSession()) {
                HmsSdkHolder.getHmsSdk()?.removeRtcStatsObserver()
            } else {
                if (playerEventsCollector != null) {
                    playerEventsCollector?.removeListener()
                }
            }
        }
    }

    private fun setPollData(poll: CreatedPollData?, shouldShow: Boolean) {
        if (isPollLocked) return
        hasPendingPoll2 = false
        activePoll = poll
        poll?.optionList?.let { opts ->
            var c = 'A'
            for (o in opts) {
                if (o.text == "") o.text = c.toString()
                c++
            }
        }
        if (!mLiveSessionViewModel.isPollRunning()) {
            mLiveSessionViewModel.setPollOptions(arrayListOf())
        }
        mLiveSessionViewModel.setActivePoll(poll)

        runOnUiThread {
            showPollOnUi(shouldShow)
        }
    }

    private fun observeInternetFlowNotWorkingDialog() {
        Logger.d("@@LiveSessionActivity", "observeInternetFlowNotWorkingDialog: ")
        if (fallbackAlertDialog == null) {
            trackCaller(6, "initialiseFallbackAlertDialog")
            fallbackAlertDialog = createNetworkFailedDialog()
        }
        mLiveSessionViewModel.getFallbackDialogState().observe(this) {
            handleFallbackState(it)
        }
    }

    private fun applyExistingSessionData(data: ExistingData) {
        sessionStartTime = (data.expectedDuration)
        lastPlaybackTime = (sessionStartTime + 300)
        hasPendingPoll = (data.isWeb == 1)
        data.isSchedule
        sessionTitle = data.title
        batchCode = data.batchCode
        sessionType = data.type
        mLiveSessionViewModel.setLocalLogEnabled(data.isLocalLogEnabled)

        // Extract stream key
        data.streamKey?.let { mLiveSessionViewModel.setStreamKey(it) }

        if (sessionTitle != "") {
            binding?.content?.tvTitle?.text = sessionTitle
        }

        mLiveSessionViewModel.loadSessionDetails()
    }

    private fun disposeWebRtcView() {
        Logger.d("@@LiveSessionActivity", "disposeWebRtcView: ")
        binding?.remoteRenderer?.let { renderer ->
            mLiveSessionViewModel.getLocalVideoTrack()?.removeSink(renderer)
            mLiveSessionViewModel.getRemoteVideoTrack()?.removeSink(renderer)
            mLiveSessionViewModel.setLocalVideoTrack(null)
            mLiveSessionViewModel.setRemoteVideoTrack(null)
            renderer.release()
            mLiveSessionViewModel.setRenderingActive(false)
        }

        runDelayed({
            binding?.playerView?.show()
            binding?.remoteRenderer?.hide()
            resumeStudentSession()
        }, 0)
    }

    fun setFitScreenView() {
        Logger.d("@@LiveSessionActivity", "setFitScreenView: ")

        binding?.flLiveActionButtons?.show()

        showPlayerControls()

        binding?.layoutTimeBar?.root?.show()

        binding?.layoutTimeBar?.root?.show()

        binding?.layoutTimeBar?.ivMinimizePlayer?.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_new_maximize, null)
        )

        val firstBit = DimensionUtils.dpToPx(16f, this).roundToInt()

        // The player sits beside the action buttons with a margin on every side
        binding?.flExoPlayer?.let { view ->
            (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = binding?.clRootLayout?.id!!
                endToStart = binding?.flLiveActionButtons?.id!!
                topToTop = binding?.clRootLayout?.id!!
                bottomToBottom = binding?.clRootLayout?.id!!
                height = FrameLayout.LayoutParams.MATCH_PARENT
                width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                marginStart = firstBit
                marginEnd = firstBit
                topMargin = firstBit
                bottomMargin = firstBit
            }.run {
                view.layoutParams = this
            }
        }

        binding?.flExoPlayer?.setBackgroundResource(R.drawable.less_rounded_corners)

        mLiveSessionViewModel.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL.name)

        binding?.surfaceView?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)

    }

    fun showEndSessionDialog() {

        val dialog = ConfirmationDialogFragment.newInstance(
            getString(R.string.end_session),
            getString(R.string.continue_session),
            getString(R.string.no_attendees_warning),
            getString(R.string.no_attendees_have_joined_your_live_session)
        )

        dialog.setListener(object : ConfirmationListener {
            override fun onCancel() {
                dialog.dismiss()
            }

            override fun onConfirm() {
                performCleanUp(1000)
                dialog.dismiss()
            }

        })

        dialog.show(supportFragmentManager, getString(R.string.no_attendees_warning))
    }

    fun startAntMediaTask() {
        Logger.d("@@LiveSessionActivity", "doAntMediaTask: ")

        if (!mLiveSessionViewModel.isSessionInitialized()){

            if (!mLiveSessionViewModel.isSessionInitializing()){
                initSession()
                mLiveSessionViewModel.setSessionInitialized(true)
            }
        }
    }

    fun setupTimeBarScrubbing() {

        binding?.layoutTimeBar?.exoProgressTime?.apply {
            setPlayedColor(resources.getColor(R.color.colorPrimary))
            setScrubberColor(resources.getColor(R.color.white))
            setUnplayedColor(resources.getColor(R.color.color_CED5E0))
            addListener(object : TimeBar.OnScrubListener {
                override fun onScrubStart(timeBar: TimeBar, position: Long) {
                    isScrubbing = true
                }

                override fun onScrubMove(timeBar: TimeBar, position: Long) {

                }

                override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                    isRewinding = position < simpleExoplayer.currentPosition
                    simpleExoplayer.seekTo(position)
                    hideTimebarView()
                    setPlaybackPositionDefault(position)
                    isScrubbing = false
                }
            })
        }
    }

    fun observeLiveData() {

        if (!mLiveSessionViewModel.areHmsObserversRegistered()){

            mLiveSessionViewModel.getBooleanEventLiveData().observe(this) {
                onBooleanLiveEvent(this, it)
            }

            mLiveSessionViewModel.getHandRaiseLiveData().observe(this) {
                onHandRaiseClicked(this, it)
            }

            mLiveSessionViewModel.getMetaDataUpdateLiveData().observe(this) {
                onMetaDataUpdated(this, it)
            }

            mLiveSessionViewModel.getMetaDataLiveData().observe(this) {
                onMetaDataReceived(this, it)
            }
        }

        mLiveSessionViewModel.getSessionStateLiveData().observe(this) {
            onBooleanLiveEvent(this, it)
        }
    }

    fun setFullScreenView() {

        Logger.d("@@LiveSessionActivity", "setFullScreenView: ")

        binding?.flLiveActionButtons?.hide()

        resetHandRaiseDefault()

        binding?.layoutTimeBar?.ivMinimizePlayer?.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_new_minimize, null)
        )

        binding?.layoutTimeBar?.root?.hide()

        binding?.flExoPlayer?.let { view ->
            (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = binding?.clRootLayout?.id!!
                endToEnd = binding?.clRootLayout?.id!!
                topToTop = binding?.clRootLayout?.id!!
                bottomToBottom = binding?.clRootLayout?.id!!
                endToStart = ConstraintLayout.LayoutParams.UNSET
                height = FrameLayout.LayoutParams.MATCH_PARENT
                width = FrameLayout.LayoutParams.MATCH_PARENT
                marginStart = 0
                marginEnd = 0
                topMargin = 0
                bottomMargin = 0
            }.run {
                view.layoutParams = this
            }
        }

        binding?.flExoPlayer?.setBackgroundResource(0)

        binding?.flExoPlayer?.setBackgroundColor(resources.getColor(R.color.black))

    }

    fun handleBlockStatusUpdate(values: HMSMetaDataValues?) {

        if (mLiveSessionViewModel.isBlockStatusUpdated()) {
            if (mLiveSessionViewModel.isUserBlocked()) {
                val string = getString(R.string.blocked_from_the_live_session)
                val s = String.format(string, mLiveSessionViewModel.getBlockedUserName())
                genericCustomToastMessage(s, R.drawable.ic_new_blocked_user)
            } else {
                val string = getString(R.string.unblocked_from_the_live_session)
                val s = String.format(string, mLiveSessionViewModel.getBlockedUserName())
                genericCustomToastMessage(s, R.drawable.ic_new_unblocked_user)
            }
            mLiveSessionViewModel.setBlockStatusUpdated(false)
        }
        when(mLiveSessionViewModel.getMetaDataActionType()) {
            0 -> { genericCustomToastMessage(getString(R.string.message_pinned_successfully), null) }
            1 -> {
                if (mLiveSessionViewModel.isUserBlocked()){
                    genericCustomToastMessage(getString(R.string.user_blocked_successfully), null)
                }
            }
            else -> {}
        }

        runOnUiThread {
            values?.let { onMetaDataChanged(it) }
        }
    }

    fun endHmsRoom() {

        HmsSdkHolder.getHmsSdk()?.endRoom("Tutor ended session! Thanks for coming!", true, object: HMSActionResultListener{
            override fun onError(error: HMSException) {
                Logger.e("@@LiveSessionActivity", "endRoom: Error: $error")
                leaveHmsRoom()
            }

            override fun onSuccess() {
                //Room ended successfully
                if (mLiveSessionViewModel.isVideoTrackAttached()){

                    binding?.let {
                        it.surfaceView?.let{ view ->
                            getVideoTrack()?.removeSink(view)
                        }
                    }
                    binding?.surfaceView?.release()
                }

                onHmsRoomEnded()
            }
        })
    }

    fun initSession() {
        Logger.d("@@LiveSessionActivity", "initSession: ")
        // A liveSessionId of -1 means there is no session, so nothing is started.
        if (liveSessionId != -1) {

            val sessionSuffix = "$sessionTitle ${
                DateUtils.formatDate(
                    Calendar.getInstance().timeInMillis,
                    DateFormatUtils.SESSION_DATE_FORMAT
                )
            }"

            if (isReconnecting) {
                mLiveSessionViewModel.rejoinSession()
                return
            }

            if (dataManager.getUserType() == OnboardingUtils.UserRole.STUDENT.value) {
                if (isTutor) {
                    if (paramList.rejoin){
                        mLiveSessionViewModel.getExistingSessionLiveData().observe(this) {
                            onSessionFetched(this, it)
                        }
                        mLiveSessionViewModel.fetchExistingSession(paramList.entityType, liveSessionId)
                    } else {
                        joinHmsSession()
                    }
                } else {
                    joinHmsSession()
                }
            } else {
                if (isTutor) {
                    mLiveSessionViewModel.getExistingSessionLiveData().observe(this) {
                        onSessionRefreshed(this, it)
                    }
                    mLiveSessionViewModel.fetchExistingSessionById(liveSessionId, isAgora)
                } else {
                    mLiveSessionViewModel.getExistingSessionLiveData().observe(this) {
                        onSessionLoadedUi(this, it)
                    }
                    mLiveSessionViewModel.createSession(
                        liveSessionId, isTutor, sessionId, entityId, sessionType, sessionSuffix, isAgora, paramList
                    )
                }
            }
        }
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
        return DefaultMediaSourceFactory(this)
    }

    fun endLiveSession() {
        Logger.d("@@LiveSessionActivity", "endLiveSession: ")
        stopAnalyticsTimer()
        if (dataManager.getUserType() == OnboardingUtils.UserRole.STUDENT.value) {
            mLiveSessionViewModel.leaveLiveClass(
                EndLiveClassRequest(paramList.entityName, liveSessionId)
            )
        } else {
            mLiveSessionViewModel.getEndClassResponse().observe(this) {
                onEndLiveSessionResponse(this, it)
            }
            mLiveSessionViewModel.endLiveClass(liveSessionId, null, isAgora)
        }
    }

    fun setMenuVisibility(position: Int, isMediaSet: Boolean) {
        Logger.d("@@LiveSessionActivity", "setMenuVisibility: ")
        when (position) {
            0 -> {
                binding?.videoRenderer?.show()
                binding?.layoutHeader?.ivCameraDisplay?.hide()
                binding?.layoutHeader?.tvCameraOverlay?.hide()
                binding?.btnExitSession?.show()
                binding?.progressBar?.show()
                resetHandRaiseDefault()
                binding?.chronometer?.hide()
                binding?.layoutHeader?.ivVideoQuality?.hide()
                binding?.layoutHeader?.ivNetworkStatus?.show()
                binding?.layoutHeader?.btnHandRaise?.show()
                binding?.layoutHeader?.tvDuration?.show()
                binding?.layoutHeader?.tvLiveTag?.hide()
                binding?.layoutHeader?.btnFullscreen?.show()
                setVideoVisibility(false)
                binding?.progressView?.hide()
            }

            1 -> {
                Logger.d("@@LiveSessionActivity", "setMenuVisibility: hiding handraise icons")
                binding?.tvHandRaise?.visibility = View.GONE
                binding?.layoutHeader?.btnHandRaise?.hide()
                binding?.layoutHeader?.ivRaisedHands?.hide()
                if (!isMediaSet) {
                    hideVideoView()
                }
                binding?.layoutHeader?.ivCameraDisplay?.show()
                binding?.layoutHeader?.tvCameraOverlay?.hide()
                binding?.btnExitSession?.hide()
                binding?.progressBar?.hide()
                binding?.chronometer?.show()
                if (mLiveSessionViewModel.isStreamingViaPlayer()) {
                    binding?.layoutHeader?.let {
                        it.ivVideoQuality.hide()
                        it.tvLiveTag.show()
                    }
                } else if (mLiveSessionViewModel.hasRemoteVideo() && !mLiveSessionViewModel.isVideoPaused()) {
                    binding?.layoutHeader?.let {
                        setVideoVisibility(true)
                        setPlaybackPositionDefault()
                    }
                } else {
                    binding?.layoutHeader?.tvLiveTag?.show()
                    setVideoVisibility(false)
                }
                hideMicStatus()
                binding?.layoutHeader?.tvDuration?.hide()
                if (isPortraitMode()) {
                    binding?.layoutHeader?.btnFullscreen?.hide()
                }
            }
        }
        if ((mLiveSessionViewModel.isViewer())) {
            if (isTutor) binding?.btnExitSession?.show() else binding?.btnExitSession?.hide()
            binding?.progressBar?.hide()
            binding?.chronometer?.hide()
        }
    }

    fun showSideMenuFragment(fragment: Fragment) {
        Logger.d("@@LiveSessionActivity", "showSideMenuFragment: ")
        val isHidden = binding?.sideMenuContainer?.visibility == View.GONE
        if (isHidden) {
            Logger.d("@@LiveSessionActivity", "showSideMenuFragment: showing fragment")
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
            binding?.sideMenuContainer?.show()
        } else {
            Logger.d("@@LiveSessionActivity", "showSideMenuFragment: disposing fragment")
            disposeSideMenu()
        }
        handleOrientationChanges(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    @SuppressLint("WrongConstant")
    fun showSnackbar(msg: String, duration: Int, eventtype: Int) {
        runDelayed({
            this.snackbarText = msg
            binding?.layoutHeader?.root?.visibility = View.VISIBLE
            snackbar = Snackbar.make(findViewById(R.id.flSnackbarParent), msg, duration)
            snackbar
                ?.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    override fun onShown(transientBottomBar: Snackbar?) {
                        super.onShown(transientBottomBar)
                    }
                })
            if (eventtype == ConnectionEvent.NETWORK_DISCONNECTED.ordinal) {
                snackbar?.setBackgroundTint(ContextCompat.getColor(this, R.color.color_FF4C4C))
            } else if (eventtype == ConnectionEvent.NETWORK_CONNECTED.ordinal) {
                snackbar?.setBackgroundTint(ContextCompat.getColor(this, R.color.color_34C176))
            } else if ((eventtype == ConnectionEvent.SESSION_TIMER_UPDATE.ordinal) || eventtype == 0) {
                snackbar?.setBackgroundTint(ContextCompat.getColor(this, R.color.colorSkyBlue))
            } else if (eventtype == ConnectionEvent.TUTOR_NETWORK_DISCONNECTED.ordinal) {
                snackbar?.setBackgroundTint(ContextCompat.getColor(this, R.color.gray_dark))
            }
            val params: FrameLayout.LayoutParams?
            var isOverlay = false
            if (eventtype == ConnectionEvent.NETWORK_DISCONNECTED.ordinal || eventtype == ConnectionEvent.NETWORK_CONNECTED.ordinal
                || eventtype == ConnectionEvent.SESSION_TIMER_UPDATE.ordinal || eventtype == ConnectionEvent.TUTOR_NETWORK_DISCONNECTED.ordinal || eventtype == 0
            ) {
                isOverlay = true
            }
            if (isOverlay) {
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                )
                val tv = snackbar?.view
                    ?.findViewById<View>(R.id.snackbar_text) as TextView
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                } else {
                    tv.setGravity(Gravity.CENTER_HORIZONTAL)
                }
                tv.setTextSize(resources.getDimensionPixelSize(R.dimen._5ssp).toFloat())
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                if (isTutor) snackbar?.view?.translationY =
                    -(190).toFloat() else snackbar?.view?.translationY =
                    -(250).toFloat()
            } else {
                snackbar?.setBackgroundTint(ContextCompat.getColor(this, R.color.colorSkyBlue))
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.BOTTOM
            }
            snackbar?.view?.layoutParams = params
            snackbar?.setAnimationMode(1)
            snackbar?.show()
            if (isJoinRequired()) {
                if (mLiveSessionViewModel.isJoinPending()) joinSession()
            }
        }, 0L)
    }

    fun setSessionListener(listener: DisconnectingDialogFragment) {
        this.newDialogFragment = listener
    }

    fun setCourseInfo(
        courseTitle: String?
    ) {
        binding?.layoutTutorBrief?.root?.show()
        binding?.layoutTutorBrief?.tvTutorName?.text = courseTitle
        binding?.layoutTutorBrief?.ivActioIcon?.let {
            Glide.with(this).load(dataManager.getUserImageUrl()).into(it)
        }
        binding?.layoutTutorBrief?.tvAction?.setOnClickListener { onBackClicked(this, it) }
    }

    fun setObservers() {
        Logger.d("@@LiveSessionActivity", "setObservers: ")
        if ((mLiveSessionViewModel.isViewer()).not()) {
            mLiveSessionViewModel.pollOptionSelected().observe(this) { onOptionSelected(this, it) }
            mLiveSessionViewModel.getHandRaiseAction().observe(this) { onSessionEvent(this, it) }
            mLiveSessionViewModel.getMetaDataLiveData().observe(this) { onMetaDataChanged(it) }
        }
        mLiveSessionViewModel.getStudentCountResponse().observe(this) { onHybridStudentCount(it) }
        mLiveSessionViewModel.fragmentChanges().observe(this) { onFragmentClosed(it) }
        mLiveSessionViewModel.statusBarMessage().observe(this) { showHmsStatus(it) }
        mLiveSessionViewModel.getParticipantCount().observe(this) { onParticipantCountChanged(it) }
        mLiveSessionViewModel.courseDetails().observe(this) { onLiveSessionCourseDetails(it) }
        mLiveSessionViewModel.roomState().observe(this) { onReconnectResult(it) }
        mLiveSessionViewModel.liveSessionDetails().observe(this) { onLiveCourseDetails(it) }
        mLiveSessionViewModel.videoState().observe(this) { onCameraToggle(it) }
        mLiveSessionViewModel.micState().observe(this) { onMicToggle(it) }

    }

    fun leaveSession() {
        runOnUiThread {
            hideTutorLayout()
        }
        (application as ValmeraApplication).rxBus.send(HandRaiseEvent(handRaiseState))
        HmsSdkHolder.release()
        this.openEndSessionScreen()
        finish()
    }

    fun stopSession() {
        if (mLiveSessionViewModel.isSessionStopped().not()) {
            mLiveSessionViewModel.disconnect()
            mLiveSessionViewModel.endSession()
        }
    }

    fun observeEvents() {
        compositeDisposable.add(
            AppSessionRegistry.getInstance().getRxBus().toObservable()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .ofType(LiveSessionEvent::class.java)
                .subscribe({ event ->
                    onLiveEvent(this, event)
                }, { e ->
                    logObserveError(e)
                }
                )
        )
        this.lifecycleScope.launch {
            collectSessionUpdates()
        }
    }

    fun showRaiseHandDialog() {
        val raiseHandDialog = if (isPortraitMode()) PortraitConfirmationDialog.newInstance(
            getString(R.string.cancel),
            getString(R.string.ok),
            "Confirm Raise Hand ?",
            "Initiating a raise hand request would bring you to the live mode " +
                    "to interact with the host. Previous seeked position would be lost." +
                    "\nAre you sure to continue"
        ) else ConfirmationDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.ok),
            "Confirm Raise Hand ?",
            "Initiating a raise hand request would bring you to the live mode " +
                    "to interact with the host. Previous seeked position would be lost." +
                    "\nAre you sure to continue"
        )
        raiseHandDialog.setListener(object : ConfirmationDialogFragment.ClickListener {
            override fun onCancelClicked() {
                raiseHandDialog.dismiss()
            }

            override fun onOkClicked() {
                raiseHandDialog.dismiss()
                updateLiveMode(true)
            }
        })
        raiseHandDialog.show(supportFragmentManager, getString(R.string.exit))
    }

    fun initSurfaceView() {
        Logger.d("@@LiveSessionActivity", "initSurfaceView: ")
        binding?.surfaceViewRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        mLiveSessionViewModel.setScalingType("SCALE_ASPECT_FILL")
        if (isTutor && mLiveSessionViewModel.getCameraFacing() == 1) binding?.surfaceViewRenderer?.setMirror(true)
        binding?.surfaceViewRenderer?.init(SharedEglContext.getContext(), null)
    }

    fun startFloatingAnimation() {
        if (!isTutor) {
            CoroutineScope(Dispatchers.Main).launch {
                if (ValueUtils.isTrue(mLiveSessionViewModel.getLiveMetaDataFlag())) {
                    binding?.tvSessionTitle?.text = userName
                    binding?.tvUserLabel?.text =
                        dataManager.getSecondaryLabel() ?: dataManager.getFallbackLabel()
                    binding?.llSessionTitle?.visibility = View.VISIBLE
                    binding?.llUserLabel?.visibility = View.VISIBLE
                }

                if (ValueUtils.isTrue(mLiveSessionViewModel.getOrganizationDetails()?.getIsWatermarkImg())) {
                    val url = mLiveSessionViewModel.getOrganizationDetails()?.let {
                        if (it.getWaterMarkUrl().isBlank()) it.getAppIconUrl() else it.getWaterMarkUrl()
                    }
                    binding?.ivWatermark?.apply {
                        if (ValueUtils.isNotEmpty(url)) {
                            Glide.with(this@LiveSessionActivity).load(url).into(this)
                        } else {
                            Glide.with(this@LiveSessionActivity)
                                .load(R.mipmap.ic_launcher).into(this)
                        }
                    }

                    binding?.ivWatermark?.imageAlpha = 130
                    binding?.ivWatermark?.visibility = View.VISIBLE
                    binding?.ivWatermark?.apply {
                        Glide.with(this@LiveSessionActivity)
                            .load(dataManager.getWatermarkImage()).into(this)
                    }
                }

                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                floatingTimer?.cancel()
                val timer = Timer()
                floatingTimer = timer
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { animateFloatingViews() }
                    }
                }, 0L, 3000L)
            }
        }
    }

    fun genericCustomToastMessage(message: String, iconRes: Int? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(800L)
            binding?.tvToastMessage?.text = message
            binding?.clCustomToast?.let { ValueUtils.show(it) }
            if (iconRes != null) {
                binding?.ivToastIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, iconRes, theme)
                )
            } else {
                binding?.ivToastIcon?.let { ValueUtils.hide(it) }
            }
            binding?.ivToastIcon?.setColorFilter(
                ContextCompat.getColor(this@LiveSessionActivity, R.color.white),
                PorterDuff.Mode.SRC_IN
            )
            delay(3000L)
            binding?.clCustomToast?.let { ValueUtils.hide(it) }
        }
    }

    fun initViews() {
        Logger.d("@@LiveSessionActivity", "initViews: ")
        setUpUi()
        setVideoRoundCorners(true)
    }

    /**
     * Start playback of streaming url
     */
    fun startPlayback(exoPlayerURL: String) {
        Logger.d("@@LiveSessionActivity", "startPlayback: exoPlayerURL: $exoPlayerURL")
        lifecycleScope.launch(Dispatchers.Main) {
            pendingMessage = exoPlayerURL
            initExoPlayer()
            mLiveSessionViewModel.setPlaybackStarted(true)
            preparePlaybackViews()
            updatePlaybackControls()
            binding?.llPlaceholder?.visibility = View.GONE
            binding?.tvPlaceholder?.visibility = View.GONE
            refreshPlayerLayout()
            updatePlaybackUi()
            AppSessionRegistry.getInstance().getRxBus().send(PlaybackStartedEvent())
        }
    }

    fun genericToastMessage(message: String, duration: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            // Launching on Main lets callers use this from any thread.
            Toast.makeText(this@LiveSessionActivity, message, duration).show()
        }
    }

    fun initWebRtc() {
        Logger.d("@@LiveSessionActivity", "initWebRtc: ")
        val isStudentInWebRtc = mLiveSessionViewModel.isStudentInWebRtc()

        if (isStudentInWebRtc || mLiveSessionViewModel.isWebRtcStarted()) return else {
            Logger.d("@@LiveSessionActivity", "initWebRtc: isStudentInWebRtc: $isStudentInWebRtc")
            initSurfaceView()
            mLiveSessionViewModel.setStudentInWebRtc(true)
            mLiveSessionViewModel.setWebRtcStarted(true)
        }
    }

    /**
     * Start countdown timer
     * @param durationMillis countdown length in milliseconds
     */
    fun startCountdown(durationMillis: Long) {
        countDownTimer = object : CountDownTimer(durationMillis, 1000L) {
            override fun onFinish() {}
            override fun onTick(millisUntilFinished: Long) {}

        }
        isPollLocked = true
        countDownTimer?.start()
    }

    /**
     * Method to create an alert dialog with OK button
     * @return an alert dialog
     */
    fun createOkDialog(): AlertDialog {
        return AlertDialog.Builder(this)
            .setPositiveButton("OK") { di, which ->
                onAlertDismissed(di, which)
            }
            .setCancelable(false)
            .create()
    }

    /*
        Handle queue requirements

     */
    fun startQueue() {
        Logger.d("@@LiveSessionActivity", "startQueue: ")
        sessionQueue?.setCompletionListener(object : QueueCompletionListener {
            override fun onComplete() {
                updateLiveMode(true)
                onQueueCompleted()
            }
        })
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStackImmediate()
        sessionQueue?.start()
    }

    /** Updates the playback position label once a second while the player exists. */
    fun startSeekIncrementJob() {
        lifecycleScope.launch(Dispatchers.Main) {
            while (::simpleExoplayer.isInitialized) {
                if (!isBroadcasting()) {
                    refreshPlaybackUi()
                    binding?.layoutPlayer?.tvPosition?.text = ValueUtils.formatTime(simpleExoplayer.currentPosition)
                }
                delay(1000L)
            }
        }
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource =
        DefaultMediaSourceFactory(getDataSourceFactory()).createMediaSource(mediaItem)

    /**
     * Reads the student metadata from the local peer.
     */
    fun getStudentMetaData(): HmsStudentMetaData? {
        val metaDataConfig =
            HmsSdkHolder.getHmsSdk()?.localPeer?.metadata
        return if (metaDataConfig != null) {
            metaDataConfig.let {
                JsonBuilder().create().fromJson(
                    it,
                    HmsStudentMetaData::class.java
                )
            }
        } else null
    }

    fun observeNetworkChange() {
        Logger.d("@@LiveSessionActivity", "observeNetworkChange: ")
        mLiveSessionViewModel.getNetworkMonitor()?.isConnected?.observe(this, Observer { connected ->
            onReconnectResult(connected)
        })
    }

    /** Stops and releases the player, keeping its position and window index. */
    fun stopExoplayer() {
        Logger.d("@@LiveSessionActivity", "stopExoplayer: ")
        if (::simpleExoplayer.isInitialized) {
            savedPosition = simpleExoplayer.currentPosition
            retryCount = simpleExoplayer.currentWindowIndex

            simpleExoplayer.stop()
            simpleExoplayer.clearMediaItems()
            simpleExoplayer.clearVideoSurface()
            simpleExoplayer.release()

            refreshTrackParameters()
            storePlaybackPosition()
        }
        mLiveSessionViewModel.getPlaybackQueue().clear()
        mLiveSessionViewModel.setPlaybackQueue(arrayListOf())
        binding?.layoutPlayer?.ivPlayer?.makeInvisible()
    }

    /**
     * Builds the non-cancelable dialog shown when the network connection failed,
     * offering to retry or cancel.
     */
    fun createNetworkFailedDialog(): AlertDialog {
        val fallbackDialog: AlertDialog = AlertDialog.Builder(this)
            .setMessage(R.string.network_connection_failed)
            .setPositiveButton(R.string.retry,
                DialogInterface.OnClickListener { dialog, which ->
                    onFallbackDialogPositiveClicked(dialog, which)
                }).setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    onFallbackDialogNegativeClicked(dialog, which)
                }).setCancelable(false).create()
        return fallbackDialog
    }

    fun observeParticipantCount() {
        Logger.d("@@LiveSessionActivity", "observeParticipantCount: ")
        mLiveSessionViewModel.getParticipantCount().observe(this, Observer { count ->
            onParticipantCountChanged(count)
        })
    }

    fun stopService() {
        Logger.d("@@LiveSessionActivity", "stopService: ")
        // Unbind first if the screen capture service is still bound
        if (isPlayerInitialized)
            serviceConnection?.let { unbindService(it) }
        val stopIntent = Intent(this, ScreenCaptureService::class.java)
        stopIntent.action = "STOP"
        stopService(stopIntent)
        isPlayerInitialized = false
    }

    /** Index 1 expects the front camera, index 0 the back camera. */
    fun checkCameraFacing() {
        if (cameraFacingIndex == 1 &&
            HmsSdkHolder.getHmsSdk()?.localPeer?.videoTrack?.settings?.cameraFacing
                ?.name == HMSVideoTrackSettings.CameraFacing.FRONT.name
        ) {
            setMuted(false)
        } else if (cameraFacingIndex == 0 &&
            HmsSdkHolder.getHmsSdk()?.localPeer?.videoTrack?.settings?.cameraFacing
                ?.name == HMSVideoTrackSettings.CameraFacing.BACK.name
        ) {
            setMuted(false)
        }
    }

    fun getDataSourceFactory(): DataSource.Factory = dataSourceFactoryLazy.value

    /**
     * Builds the HMS track settings.
     * Tutors get echo-canceller and video settings, students only audio settings.
     */
    fun buildTrackSettings() = if (isTutor) {
        HMSTrackSettings.Builder()
            .audio(HMSAudioTrackSettings.Builder().setUseHardwareAcousticEchoCanceler(isTutor && mLiveSessionViewModel.isHardwareAecEnabled()).build())
            .video(HMSVideoTrackSettings.Builder().disableAutoResize(true).build()).build()
    } else {
        HMSTrackSettings.Builder()
            .audio(HMSAudioTrackSettings.Builder().setUseHardwareAcousticEchoCanceler(false).build()).build()
    }

    fun createErrorDialog(): AlertDialog {
        val errorDialog: AlertDialog = AlertDialog.Builder(this)
            .setNegativeButton(R.string.exit,
                DialogInterface.OnClickListener { dialog, which ->
                    onHmsErrorExitClick(dialog, which)
                }).setPositiveButton(R.string.retry,
                DialogInterface.OnClickListener { dialog, which ->
                    onHmsErrorRetryClick(dialog, which)

                }).setCancelable(false).create()
        return errorDialog
    }

    /**
     * Adds an RTC stats observer to the HMS SDK that forwards stats to the view model.
     */
    fun observeRtcStats() {
        HmsSdkHolder.getHmsSdk()?.addRtcStatsObserver(object : HMSStatsObserver {
            override fun onLocalAudioStats(
                audioStats: HMSLocalAudioStats,
                track: HMSTrack?,
                peer: HMSPeer?,
            ) {
                Logger.d("@@LiveSessionActivity", "onLocalAudioStats: $audioStats")
                if (isTutor) {
                    mLiveSessionViewModel.updateLocalAudioStats(audioStats)
                }
            }

            override fun onLocalVideoStats(
                videoStats: MutableList<HMSLocalVideoStats>, track: HMSTrack?, peer: HMSPeer?
            ) {
                Logger.d("@@LiveSessionActivity", "onLocalVideoStats: $videoStats")
                if (isTutor && videoStats.isNotEmpty()) {
                    mLiveSessionViewModel.updateLocalVideoStats(videoStats[0])
                }
            }

            override fun onRTCStats(rtcStats: HMSRTCStatsReport) {
                Logger.d("@@LiveSessionActivity", "onRTCStats: $rtcStats")
                if (isTutor) {
                    mLiveSessionViewModel.updateRtcStats(rtcStats)
                }
            }

            override fun onRemoteAudioStats(
                audioStats: HMSRemoteAudioStats, track: HMSTrack?, peer: HMSPeer?,
            ) {
                Logger.d("@@LiveSessionActivity", "onRemoteAudioStats: $audioStats")
                if (!isTutor) {
                    mLiveSessionViewModel.updateRemoteAudioStats(audioStats)
                }
            }

            override fun onRemoteVideoStats(
                videoStats: HMSRemoteVideoStats, track: HMSTrack?, peer: HMSPeer?,
            ) {
                Logger.d("@@LiveSessionActivity", "onRemoteVideoStats: $videoStats")
                if (!isTutor) {
                    mLiveSessionViewModel.updateRemoteVideoStats(videoStats)
                }
            }
        })
    }

    fun observeStats() {
        Logger.d("@@LiveSessionActivity", "observeStats: ")
        if (isTutor) {
            observeRtcStats()
        } else if (mLiveSessionViewModel.isZeroLag() || mLiveSessionViewModel.isOnStage()) {
            observeRtcStats()
        } else {
            initPlayerEventsCollector()
        }
    }

    /**
     * Switches student to watch the zero lag video.
     */
    fun switchStudentViewToZeroLagLive() {
        Logger.d("@@LiveSessionActivity", "switchStudentViewToZeroLagLive: ")
        if (!isTutor)
            lifecycleScope.launch(Dispatchers.Main) {
                prepareZeroLagView()
                binding?.layoutPlayer?.ivLive?.let(ValueUtils::show)
                binding?.layoutPlayer?.tvInfo?.let(ValueUtils::hide)
                binding?.tvStatus?.let(ValueUtils::show)
            }
    }

    /**
     * Switches the student back to the HLS stream when zero lag is not active
     * and shows the rejoining message.
     */
    fun switchStudentToHls() {
        Logger.d("@@LiveSessionActivity", "switchStudentToHls: zeroLag?: ${mLiveSessionViewModel.isZeroLag()}")
        if (!mLiveSessionViewModel.isZeroLag()) {
            mLiveSessionViewModel.setZeroLagRequested(false)
            disposeWebRtcView()
            hideMicStatus()
            runDelayed({
                if (mLiveSessionViewModel.shouldMuteStudent()) {
                    setStudentMuted(true)
                }
                binding?.layoutPlayer?.ivLive?.let(ValueUtils::show)
                binding?.layoutPlayer?.tvInfo?.let(ValueUtils::hide)
                binding?.tvStatus?.let(ValueUtils::show)
                binding?.tvStatus?.text = getString(R.string.rejoining_the_live_session)
            }, 0L)
        }
    }

    fun readIntentData() {

        Logger.d("@@LiveSessionActivity", "getIntentData: ")
        mLiveSessionViewModel.setPcSession(intent.getBooleanExtra("PARAM_PC_SESSION", false))
        mLiveSessionViewModel.setLayoutMode(mLiveSessionViewModel.getDefaultLayoutMode())
        sessionId = intent.getStringExtra("PARAM_IS_EXISTING_SESSION")
        whoCalledMe = intent?.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        handRaiseState = intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false)
        isAgora = intent.getIntExtra("PARAM_IS_AGORA", -1)
        mLiveSessionViewModel.setAgoraType(isAgora)
        HmsSdkHolder.setSdkConfig(mLiveSessionViewModel.getSdkConfig())
        if (sessionId.equals("0")) {
            entityId = intent.extras?.getInt("PARAM_ENTITY_ID") ?: 0
            sessionType = intent.extras?.getInt("PARAM_TYPE") ?: 0
            sessionTitle = intent.extras?.getString("PARAM_TITLE") ?: ""


        } else if (sessionId == null) {
            sessionId = "0"
        }
        // The literal string "null" is excluded before the numeric parse; otherwise liveSessionId
        // stays -1.
        if (ValueUtils.isNotEmpty(intent?.getStringExtra("LIVE_SESSION_ID")) && intent?.getStringExtra(
                "LIVE_SESSION_ID"
            ) != "null"
        ) {
            liveSessionId = intent?.getStringExtra("LIVE_SESSION_ID")?.toInt() ?: -1
        }

        mLiveSessionViewModel.getMetaDataValues().cam =
            intent.getBooleanExtra("PARAM_VIDEO_TYPE", true)
        mLiveSessionViewModel.getMetaDataValues().mic =
            intent.getBooleanExtra("PARAM_MIC_TYPE", true)
        cameraFacingIndex = intent.extras?.getInt("PARAM_CAMERA_TYPE") ?: 0
        intent.getBooleanExtra("PARAM_IS_DEEPLINK", false)


        userName = dataManager.getUserName().toString()

        pendingUrl = intent.getStringExtra("PARAM_SCREEN_TYPE")

        // Runs last so that a parsed PARAM_LIST overrides liveSessionId, entityId and sessionTitle
        // taken from the separate extras above.
        val paramListString = intent.getStringExtra("PARAM_LIST")
        if (paramListString != null && (paramListString != "null" && paramListString?.isNotEmpty() == true)) {
            paramList = Gson().fromJson(paramListString, ParamList::class.java)
            paramList.sessionId?.let {
                liveSessionId = it
            }
            entityId = paramList.entityIds?.get(0)?.toInt() ?: -1
            sessionTitle = paramList.entityName.toString()
        }
    }

    fun toggleAspectRatio() {
        Logger.d("@@LiveSessionActivity", "onAspectRatioChangeCalled: ")
        if (!mLiveSessionViewModel.isStudentInWebRtc()) {
            binding?.playerView?.let {
                it.resizeMode = if (it.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH) {
                    AspectRatioFrameLayout.RESIZE_MODE_FIT
                } else {
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                }
            }

        } else {
            toggleScalingType()
        }
    }

    fun refreshParticipantsViews() {
        Logger.d("@@LiveSessionActivity", "setParticipantsViews: ")

        runOnUiThread {
            onRoleChanged()
        }
    }

    fun switchToHandRaiseView() {
        Logger.d("@@LiveSessionActivity", "switchViewToWebRtc: isWebRtc requested:")
        lifecycleScope.launch {
            if (mLiveSessionViewModel.isPlayerInitialized()) {
                stopExoplayer()
            }
            onSessionStarted()
            binding?.surfaceViewRenderer?.let { ValueUtils.show(it) }
            binding?.handRaiseLayout?.ivHandRaise?.let { ValueUtils.show(it) }
            binding?.handRaiseLayout?.tvHandRaise?.let { ValueUtils.hide(it) }

        }
    }

    fun getMuteMessage(isMic: Boolean?, isSelf: Boolean = false): String {
        return if (isMic != null && !isMic) {
            if (isSelf) {
                if (mLiveSessionViewModel.getMetaDataValues().mic)
                    getString(R.string.you_has_turned_off_their_video)
                else
                    getString(R.string.you_have_turned_off_their_mic_and_video)
            } else {
                if (mLiveSessionViewModel.getMetaDataValues().mic)
                    getString(R.string.tutor_has_turned_off_their_video)
                else
                    getString(R.string.tutor_have_turned_off_their_mic_and_video)
            }
        } else {
            ""
        }
    }

    fun onJoinSessionResponse(response: JoinHMSSessionResponseModel) {
        hlsUrl = response.data.hlsUrl
        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: $hlsUrl")
        if (isTutor) {
            runDelayed({
                showHmsStatus(getString(R.string.joining_the_live_session))
                resetTutorState()
            }, 0L)
        }
        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: $hlsUrl")
        Logger.d("@@LiveSessionActivity", "joinHMSSession: token received")

        mLiveSessionViewModel.setStreamKey(response.data.streamKey)
        mLiveSessionViewModel.setToken(response.data.token)
        mLiveSessionViewModel.setMeetingUrl(response.data.meetingUrl)
        mLiveSessionViewModel.setRejoinDelay(response.data.rejoinDelay)
        mLiveSessionViewModel.setSeekbar(response.data.seekbar)
        entityType = response.data.entityType
        if (response.data.screenMirroring) {
            mLiveSessionViewModel.setScreenMirroring(1)
        }
        mLiveSessionViewModel.setEchoCancellation(response.data.echoCancellation)
        mLiveSessionViewModel.setDoubleStudentCount(response.data.doubleStudentCount)
        setDefaultParticipantCount()
        mLiveSessionViewModel.setHideStudentCount(response.data.hideStudentCount)
        mLiveSessionViewModel.setHideStudentCount(response.data.hideStudentCount)
        response.data.metadata?.session?.noChats?.let { mLiveSessionViewModel.setNoChats(it) }
        mLiveSessionViewModel.setHybridSession(response.data.hybridSession)
        if (response.data.hybridSession) {
            mLiveSessionViewModel.setZeroLag(false)
            mLiveSessionViewModel.setHandRaiseAllowed(false)
        } else {
            mLiveSessionViewModel.setZeroLag(response.data.zeroLag)
            mLiveSessionViewModel.setHandRaiseAllowed(response.data.allowHandraise)
            if (sessionId == "0") {
                mLiveSessionViewModel.setHandRaiseEnabled(response.data.allowHandraise)
                mLiveSessionViewModel.saveHandRaiseSetting(response.data.allowHandraise)
            }
        }

        if (!mLiveSessionViewModel.isHlsSession() && !mLiveSessionViewModel.isHybridSession()) {
            initHmsSdk(response.data.token)
        } else {
            if (isTutor) {
                initHmsSdk(response.data.token)
            } else {
                hlsUrl?.let { startPlayback(it) }
            }
            AppSessionRegistry.getInstance().updateMediaState(
                mLiveSessionViewModel.getMetaDataValues().mic,
                mLiveSessionViewModel.getMetaDataValues().cam
            )
        }

        mLiveSessionViewModel.setJoinInProgress(false)
        updateLeaveButtonText()
        resetRaisedHand()
        runDelayed({
            applyMetadata(mLiveSessionViewModel.getMetaDataValues().apply { chat = response.data.metadata?.session?.noChats != true })
        }, 2000L)
    }

    fun clearPollState() {
        countDownTimer?.cancel()
        if (!isPollRunning) {
            createdPollData = null
            mLiveSessionViewModel.setActivePoll(null)
        }
        pendingOption = null
        mLiveSessionViewModel.setOptionSelected(false)
        if (isPollRunning) isPollRunning = false
    }

    fun createExitRetryDialog(): AlertDialog {
        return AlertDialog.Builder(this)
            .setNegativeButton(R.string.exit) { dialog, which ->
                onHmsEndErrorPositiveClicked(dialog, which)
            }
            .setPositiveButton(R.string.retry) { dialog, which ->
                onHmsErrorRetryClick(dialog, which)
            }
            .setCancelable(false)
            .create()
    }

    fun joinHmsSession(responseBody: JoinHmsSessionResponseV3?) {
        val body = responseBody!!
        hlsUrl = body.data.hms.hlsUrl

        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: ${hlsUrl}")
        runDelayed(
            {
                if (isTutor) {
                    showHmsStatus(getString(R.string.joining_the_live_session)
                    )
                    resetTutorState()
                }
                binding?.toolbarLayout?.tvSessionTitle?.text = body.data.entityName
            }, 0
        )

        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: ${hlsUrl}")
        Logger.d("@@LiveSessionActivity", "joinHMSSession: token: ${body.data.hms.token}")

        mLiveSessionViewModel.setStreamKey(body.data.hms.streamKey)
        mLiveSessionViewModel.setSeekbar(body.data.hms.seekbar)
        mLiveSessionViewModel.setToken(body.data.hms.token)
        mLiveSessionViewModel.setMeetingUrl(body.data.hms.meetingUrl ?: "")
        mLiveSessionViewModel.setRejoinDelay(body.data.hms.rejoinDelay)
        mLiveSessionViewModel.setTextAnimationEnabled(if (body.data.liveWatermark.isTextAnimationEnabled) 1 else 0)
        mLiveSessionViewModel.setEntityName(body.data.entityName)
        entityType = body.data.entityType
        if (body.data.hms.screenMirroring)
            mLiveSessionViewModel.setScreenMirroring(1)

        mLiveSessionViewModel.setEchoCancellation(body.data.hms.echoCancellation)
        mLiveSessionViewModel.setDoubleStudentCount(body.data.hms.doubleStudentCount)
        setDefaultParticipantCount()
        mLiveSessionViewModel.setHideStudentCount(body.data.hms.hideStudentCount)
        mLiveSessionViewModel.setHideStudentCount(body.data.hms.hideStudentCount)

        val hybridSession = body.data.hms.hybridSession

        mLiveSessionViewModel.setHybridSession(hybridSession)

        if (hybridSession) {
            // disable zero lag
            mLiveSessionViewModel.setZeroLag(false)
            // disable hand raise
            mLiveSessionViewModel.setHandRaiseAllowed(false)
        } else {
            mLiveSessionViewModel.setZeroLag(body.data.hms.zeroLag)
            val allowHandraise = body.data.hms.allowHandraise
            mLiveSessionViewModel.setHandRaiseAllowed(allowHandraise)
            if (sessionId == "0") {
                mLiveSessionViewModel.setHandRaiseEnabled(allowHandraise)
                mLiveSessionViewModel.setHandRaiseButtonVisible(allowHandraise)
            }
        }

        if (mLiveSessionViewModel.isHlsSession()) {
            if (isTutor) {
                initHmsSdk(body.data.hms.token)
            }
        } else {
            initHmsSdk(body.data.hms.token)
        }

        mLiveSessionViewModel.setLoading(false)

        setupSessionUi()

        refreshSessionState()
    }

    fun setPollResultFromHms(hmsPollResultData: PollResultDataHMS) {
        if (pollResults.size > 0) {
            pollResults.clear()
        }

        hmsPollResultData.options.forEach { data ->
            pollResults.add(
                PollResultData(
                    data.index,
                    data.percent,
                    data.selection
                )
            )
        }

        updatePollResults(pollResults)
    }

    fun showRequiredPermissionAndFinish() {
        showSnackbar(
            getString(R.string.required_permission),
            1, 0
        )
        showToast(R.string.required_permission)
        finish()
    }

    fun submitPollOption(data: OptionData?) {
        if (!mLiveSessionViewModel.isPollTimeOver()) {
            activePoll?.let { poll -> submitPollAnswer(poll, data) }
        } else showToast(R.string.time_over_poll)
    }

    fun updatePollResults(updatedPollResults: ArrayList<PollResultData>) {
        if (updatedPollResults.size == 0) {
            activePoll?.optionList?.forEachIndexed { index, _ ->
                updatedPollResults.add(
                    PollResultData(
                        index.toString(),
                        0f,
                        0
                    )
                )
            }
        }

        var nameValue = 65
        // Results are only applied when the active poll has options
        val optionList = activePoll?.optionList ?: return
        optionList.forEach { optionData ->
            optionData.apply {
                name = nameValue.toChar().toString() + "."
                updatedPollResults.firstOrNull { it.index == optionData.index }
                    ?.let { pollResult ->
                        percent = pollResult.percent
                        selection = pollResult.selection
                    }
            }
            nameValue = nameValue.toChar().inc().toInt()
        }


        pollPrefs.setEditable(false)

        mLiveSessionViewModel.setPollData(activePoll)

        Log.i("@@LiveSessionActivity", "setPollResult: Poll Result Data ==> $activePoll")
    }

    fun showPermissionSettingsAndFinish() {
        showSnackbar(
            getString(R.string.enable_permissions_from_settings),
            0, 0
        )
        showToast(R.string.enable_permissions_from_settings)
        finish()
    }

    fun onPublishStarted(roomId: String?) {
        Logger.d("@@LiveSessionActivity", "onPublishStarted: ")
        // On a first publish the local user is inserted at the head of the participant list. On a
        // reconnect, refreshParticipantsOnUi runs on the UI thread instead of adding the user again.
        if (!mLiveSessionViewModel.isReconnecting()) {
            Logger.d("@@LiveSessionActivity", "onPublishStarted: creating participant")
            AppSessionRegistry.apply {
                getInstance().getParticipants()
                    .add(
                        0, RoomParticipants(
                            getStreamId(),
                            getInstance().getUserName(),
                            android.R.drawable.sym_contact_card,
                            false,
                            false,
                            ParticipantStatus.JOINED.ordinal,
                            isStudent,
                            dataManager.getParentId().toString(),
                            "",
                            false,
                            null,
                            null
                        )
                    )

                getInstance().getParticipants().size
                getInstance().notifyParticipantsUpdated()
                getInstance().getRxBus().send(RefreshEvent())

                refreshParticipants()

            }
        } else {
            runOnUiThread {
                refreshParticipantsOnUi(roomId)
            }
        }


        CoroutineScope(Dispatchers.Default).launch {
            if (hasPendingAction()) {
                runPendingAction()
            } else {
                if (dataManager.getUserId() == getTutorId()) {

                    if (!mLiveSessionViewModel.isSessionStarted()) {
                        val delayTime = getPublishDelay()
                        delay(delayTime)
                    }
                }
            }
        }
    }

    fun setPollResultOnReJoin() {

        Logger.d("@@LiveSessionActivity", "setPollResultOnReJoin: called")

        var peer: HMSPeer? = null
        val hmssdk = HmsSdkHolder.getHmsSdk()

        val peersList = mutableListOf<HMSPeer>()

        hmssdk?.peers?.let { peers ->
            peersList.addAll(peers)

            peer =
                peersList.find { it.hmsRole.name.equals("tutor", ignoreCase = true) }

        }


        Logger.d(
            "@@LiveSessionActivity",
            "Peer Name: ${peer?.name} || Peer Role: ${peer?.hmsRole?.name} || metaData: ${peer?.metadata}"
        )


        if (!peer?.metadata.isNullOrEmpty()) {

            try {
                val metaData = Gson().fromJson(peer?.metadata, HMSMetaData::class.java)
                displayPoll(metaData.poll, false)

                val resultData = metaData.pollResults
                if (resultData != null && !isPollLocked)
                    setPollResultFromHms(resultData)
            } catch (e: Exception) {
                Logger.e("@@LiveSessionActivity", "setPollResultOnReJoin: ERROR: ${e.message}")
            }
        }

    }

    fun setOverlayVisible(visible: Boolean) {
        if (visible) {
            binding?.ivOverlay?.show()
            onOverlayShown()
        } else {
            binding?.ivOverlay?.hide()
        }
    }

    fun participantJoinedSession(eventType: Int, peer: HMSPeer) {
        AppSessionRegistry.getInstance().getParticipants().forEach {

            Logger.d(
                "@@LiveSessionActivity",
                "onPeerUpdate: PEER_JOINED: connid: ${it.connectionID}; cid: ${peer.customerUserID}; pid: ${peer.peerID}"
            )

            if (it.hmsUniqueID == peer.customerUserID) {

                Logger.d(
                    "@@LiveSessionActivity",
                    "onPeerUpdate: PEER_JOINED: removing duplicate student: peer: ${it.name}; pid: ${it.hmsPeer?.peerID}"
                )
                Logger.d(
                    "@@LiveSessionActivity",
                    "onPeerUpdate: PEER_JOINED: connID: ${it.connectionID}; huid: ${it.hmsUniqueID}; uid: ${it.uniqueID}"
                )

                AppSessionRegistry.getInstance().removeParticipant(
                    Events(
                        it.connectionID.toString(),
                        it.uniqueID.toString(),
                        "",
                        0,
                        false,
                        eventType,
                        it.name.toString(),
                        ""
                    )
                )

                Logger.d(
                    "@@LiveSessionActivity",
                    "participantJoinedSession: metaData: ${peer.metadata}: previous meta:" +
                            "${it.studentMetaData}"
                )
                it.studentMetaData?.let { studentMetaData ->
                    if (studentMetaData.handraiseStatus == HandRaiseAction.HR_ACC.name)
                        mLiveSessionViewModel.setHandRaiseAccepted(false)
                }

            }
        }

        AppSessionRegistry.getInstance().addParticipant(
            JoinSession(
                peer.peerID,
                peer.hmsRole.name == "tutor",
                peer.customerUserID.toString(),
                peer.name,
                "",
                "",
                "",
                peer.customerUserID.toString()
            ), peer
        )
    }

    fun initiateSession() {
        Logger.d("@@LiveSessionActivity", "initiateSession: ")
        val status = getString(R.string.Initiating_the_live_session)
        showHmsStatus(status)
        if (isFirstRun) {
            startAntMediaTask()
            isFirstRun = false
        } else {
            if (!isTutor) {
                // This runs after a 3 second wait, so the checks below see state as it is after
                // the rejoin settles; on the main thread, as it changes views.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(3000)
                    if (isScreenShared() && !mLiveSessionViewModel.isTutor()) {
                        if (createdPollData != null && pendingOption != null
                        ) {
                            showPollData(createdPollData!!,
                                pendingOption!!
                            )
                        }
                    } else {
                        pendingOption = null
                    }

                    if (!mLiveSessionViewModel.isTutor()) {
                        onRoomNameChanged(getString(R.string.network_issue_tutor_end_error))
                    } else {
                        refreshUi()
                    }
                }

                val status = getString(R.string.connected)
                showHmsStatus(status)
                hideStudentLoader()
                refreshChatCountOnUi()
            }
            runDelayed(
                {
                    if (isTutor){
                        if (isRejoining()) {
                            Logger.d("@@LiveSessionActivity", "observeInternetConnection: rejoining hms session")
                            rejoinHmsSession()
                            resumeSession()
                        }
                    } else {
                        if(mLiveSessionViewModel.isJoinPending()){
                            val player = simpleExoplayer
                            if (player != null) {
                                player.playWhenReady = true
                                isTutorVideoWaiting = false
                            }
                            if (!mLiveSessionViewModel.isPaused()) {
                                resumeSession()
                            }
                        }
                    }
                    refreshUi()
                },
                0
            )
        }
    }

    fun setDeferredShowcase(value: Boolean) {
        deferredShowcase = value
    }

    fun setHandRaiseIconVisible(isVisible: Boolean) {
        if (isVisible) {
            binding?.ivHandRaise?.show()
        } else {
            binding?.ivHandRaise?.hide()
        }
    }

    fun showFancyShowCase(
        view: View?,
        title: String,
        type: OnViewInflateListener,
        state: DismissListener,
        listener: FocusShape = FocusShape.ROUNDED_RECTANGLE
    ) {
        if (view != null) {
            showcaseQueue?.add(
                FancyShowCaseView.Builder(this) // Activity instance
                    .customView(
                        R.layout.fancyshowcase_template,
                        type
                    )
                    .focusOn(view)
                    .title(title)
                    .focusShape(listener)
                    .closeOnTouch(true)
                    .enableTouchOnFocusedView(true)
                    .dismissListener(
                        state
                    )
                    .disableFocusAnimation()
                    .backgroundColor(resources.getColor(R.color.colorPrimary))
                    .roundRectRadius(5)
                    .fitSystemWindows(false)
                    .build()
            )
        } else {
            showcaseQueue?.add(
                FancyShowCaseView.Builder(this) // Activity instance
                    .customView(
                        R.layout.fancyshowcase_template,
                        type
                    )
                    .title(title)
                    .closeOnTouch(true)
                    .enableTouchOnFocusedView(false)
                    .dismissListener(
                        state
                    )
                    .disableFocusAnimation()
                    .backgroundColor(resources.getColor(R.color.colorPrimary))
                    .roundRectRadius(5)
                    .fitSystemWindows(false)
                    .build()
            )
        }
    }

    fun getDimensionFromResources(resources: Resources, resourceId: Int): Float {
        val typedValue = TypedValue()
        resources.getValue(resourceId, typedValue, true)
        return TypedValue.complexToFloat(typedValue.data)
    }

    fun isHandRaiseActive(): Boolean {
        return if (mLiveSessionViewModel.getHandRaiseAction().value == HandRaiseAction.HR_REQ ||
            mLiveSessionViewModel.getHandRaiseAction().value == HandRaiseAction.HR_ACC
        )
            true else false
    }

    fun toggleLocalMedia() {
        postToUiThread()
        if (snackbar?.isShown == true && connectivityStatus == getString(R.string.no_internet_error)) snackbar?.dismiss()
        mLiveSessionViewModel.setCameraEnabled(mLiveSessionViewModel.getMetaDataValues().cam)
        mLiveSessionViewModel.setMicEnabled(mLiveSessionViewModel.getMetaDataValues().mic)
        HmsSdkHolder.setMediaToggled(!HmsSdkHolder.isMediaToggled())
    }

    fun setupSeekBar() {
        Logger.d("@@LiveSessionActivity", "setSeekBar: ")
        binding?.layoutVolume?.seekBar?.max = 10
        binding?.layoutVolume?.seekBar?.progress = mLiveSessionViewModel.getVolume().toInt()
        binding?.layoutVolume?.seekBar!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Logger.d("@@LiveSessionActivity", "seek value: $progress")
                if (progress == 0) {
                    binding?.layoutVolume?.seekBar?.progress = 1
                    mLiveSessionViewModel.setVolume(1.toDouble())
                } else
                    mLiveSessionViewModel.setVolume(progress.toDouble())

                val track = mLiveSessionViewModel.getAudioTrack()
                if (track is HMSRemoteAudioTrack)
                    track.setVolume(mLiveSessionViewModel.getVolume())

                updateSeekProgress(mLiveSessionViewModel.getVolume().toInt()
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    fun applyMetadata(values: HMSMetaDataValues) {
        setStatusText(getMuteMessage(values.cam, true))
        updateBannerVisibility(!values.cam)
    }

    fun isDeferredShowcase(): Boolean {
        return deferredShowcase
    }

    fun isLocalAudioEnabled(): Boolean = if (mLiveSessionViewModel.getLocalPeerState()?.isLocal == true) {
        mLiveSessionViewModel.getLocalPeerState()?.isMicOn ?: false
    } else {
        mLiveSessionViewModel.getLocalPeerState()?.micOnLiveData?.value ?: true
    }

    fun handleStartSessionResponse() {
        Logger.d("@@LiveSessionActivity", "onStartSessionResponse: ")
        if (!mLiveSessionViewModel.isTutor()) {
            binding?.llStatus?.visibility = View.GONE
            binding?.tvStatus?.visibility = View.GONE
            dismissNewDialogFragment()
            val status = getString(R.string.connected)
            showHmsStatus(status)
            hideStudentLoader()
        }
        mLiveSessionViewModel.setSessionStarted(true)
        mLiveSessionViewModel.setSessionEnded(false)
        isReconnecting = false
        mLiveSessionViewModel.setReconnecting(false)
        Logger.d("session recording ", mLiveSessionViewModel.isRecordingEnabled().toString())
        if (!isReconnecting) {
            mLiveSessionViewModel.loadSessionInfo()
        }

        mLiveSessionViewModel.refreshSession()
        Logger.d(
            "@@LiveSessionActivity",
            "hybrid: ${mLiveSessionViewModel.isHybridSession()};hideCount: ${mLiveSessionViewModel.shouldHideCount()}"
        )

        Logger.d(
            "@@LiveSessionActivity",
            "polling required: ${if (mLiveSessionViewModel.isHybridSession()) !mLiveSessionViewModel.shouldHideCount() else false}"
        )

        if (mLiveSessionViewModel.isHybridSession() && !mLiveSessionViewModel.shouldHideCount()) {
            lifecycleScope.launch {
                // Polls every 5 seconds; the loop ends when the lifecycle scope is cancelled during delay
                while (NonCancellable.isActive) {
                    mLiveSessionViewModel.refreshCount()
                    delay(5000)
                }
            }
        }
    }

    fun updateViewVisibilityOnUi(isMirror: Boolean) {
        runOnUiThread { updateViewVisibility(isMirror) }
    }

    fun updateCameraOptionForTutor(isFront: Boolean) {
        if (!isConnected2) {
            CoroutineScope(Dispatchers.Main).launch {
                HmsSdkHolder.getHmsSdk()?.let {
                    val camTrack =
                        (it.localPeer?.videoTrack)
                    camTrack?.switchCamera(
                        SwitchCameraCallback(this@LiveSessionActivity, isFront)
                    )
                }
                onCameraOptionUpdated()
            }
        }
    }

    fun getPlayerComponent(): PlayerComponent = lazyComponent.value

    fun buildDashMediaSource(uri: Uri?): DashMediaSource {
        Logger.d("@@LiveSessionActivity", "buildDashMediaSource: ")
        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setLiveTargetOffsetMs(0)
                .build()

        return DashMediaSource.Factory(getDataSourceFactory()).createMediaSource(mediaItem)
    }

    fun buildHlsMediaSource(uri: Uri?): HlsMediaSource {
        Logger.d("@@LiveSessionActivity", "buildHLSMediaSource: ")
        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setLiveTargetOffsetMs(0)
                .build()

        return HlsMediaSource.Factory(getDataSourceFactory())
                .setAllowChunklessPreparation(true)
                .createMediaSource(mediaItem)
    }

    fun isPortraitMode() = (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT).also { Logger.d("@@LiveSessionActivity", "isPortraitMode: $it") }

    fun onHandRaiseTapped(isManual: Boolean) {
        if (!mLiveSessionViewModel.isHandRaiseEnabled() && !mLiveSessionViewModel.isHandRaised()) {
            val message = getString(R.string.tutor_has_disabled_the_handraise)
            genericCustomToastMessage(message, R.drawable.ic_new_hand_raise_message)
            return
        }
        if (mLiveSessionViewModel.isJoinedInRoom()) {
            raiseHand(isManual)
        } else {
            // Playback lags more than 10 seconds behind the end of the stream
            if (mLiveSessionViewModel.isPlayingStream() &&
                    simpleExoplayer.currentPosition + 10000L < simpleExoplayer.duration) {
                showGoLiveDialog()
                return
            }
            requestHandRaise()
        }
    }

    fun refreshListRange() {
        if (sessionType == 1 && !mLiveSessionViewModel.isChatOpen()) {
            AppSessionRegistry.getInstance().getRxBus()
                    .send(PageRange(0, AppSessionRegistry.getInstance().getItems().size))
        }
    }

    fun isShowcaseShownBefore(): Boolean {
        if (isTutor) {
            val showcaseId = getString(R.string.openvidu_showcase_tutor_overview_id)
            if (FancyShowCaseView.Builder(this).showOnce(showcaseId).build().isShownBefore()) {
                return true
            }
        }
        if (!isTutor) {
            val showcaseId = getString(R.string.openvidu_showcase_student_overview_id)
            if (FancyShowCaseView.Builder(this).showOnce(showcaseId).build().isShownBefore()) {
                return true
            }
        }
        return false
    }

    fun onTapAspectRatioFullScreen() {
        Logger.d("@@LiveSessionActivity", "onTapAspectRatioFullScreen: ")
        if (binding?.fitScreenContainer?.visibility == View.VISIBLE) {
            setFullScreenView()
        } else {
            setFitScreenView()
        }
    }

    fun applySideMargins() {
        val leftParams = controlsLayout?.layoutParams as ConstraintLayout.LayoutParams
        leftParams.leftMargin = DimensionUtils.dpToPx(180f, this).roundToInt()
        controlsLayout?.layoutParams = leftParams

        val rightParams = bottomControlsLayout?.layoutParams as ConstraintLayout.LayoutParams
        rightParams.leftToRight = -1
        rightParams.rightMargin = DimensionUtils.dpToPx(180f, this).roundToInt()
        bottomControlsLayout?.layoutParams = rightParams
    }

    fun updateHandRaiseIcon(handRaiseAction: HandRaiseAction) {
        when (handRaiseAction) {
            HandRaiseAction.HR_REQ -> {
                binding?.ivHandRaise?.let {
                    Glide.with(this)
                            .load(R.drawable.ic_new_hand_raise_student)
                            .into(it)
                }
            }
            HandRaiseAction.HR_ACC -> {
                binding?.ivHandRaise?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_new_hand_raise_cancel,
                                theme
                        )
                )
            }
            else -> {
                if (!mLiveSessionViewModel.getMetaDataValues().hr) {
                    mLiveSessionViewModel.setHandRaised(false)
                    updateHandRaiseView()
                }
                binding?.ivHandRaise?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_new_hand_raise,
                                theme
                        )
                )
            }
        }
    }

    override fun onBackPressed() {
        Logger.d("@@LiveSessionActivity", "onBackPressed: ")
        val controlLayout = binding?.fullScreenContainer?.isVisible ?: false

        if (controlLayout) {
            if (isPortraitMode()) {
                mLiveSessionViewModel.setFullScreen(false)
            } else {
                disposeSideMenu()
                setFitScreenView()
            }
        } else {
                if (isTutor || !allowBackExit) {
                    callLeaveSession()
                } else {
                    super.onBackPressed()
                }
            }
    }

    // Routes clicks from the session's on-screen controls by view id.
    override fun onClick(v: View?) {
        Logger.d("@@LiveSessionActivity", "onClick: ")
        when (v?.id) {
            R.id.tvLiveSessionChat, R.id.tvNewMessageCount -> {
                Logger.d("@@LiveSessionActivity", "onClick: CHAT")
                val map = HashMap<String, Any>()
                map["status"] = true
                Analytics.logEvent("live_class_chat", map, this)
                showSideMenuFragment(repository)
                AppSessionRegistry.getInstance().markChatRead()
            }

            R.id.tvPeople, R.id.ivPeople, R.id.tvTotalParticipantCount -> {
                if (!(!isTutor || mLiveSessionViewModel.isInSession())) {
                    Logger.d("@@LiveSessionActivity", "onClick: ROOM")
                    showSideMenuFragment(sessionConfig)
                    binding?.slideDrawer?.hide()
                }
            }

            R.id.tvSettings -> {
                Logger.d("@@LiveSessionActivity", "onClick: SETTINGS")
                Analytics.logEvent("live_class_settings_click", HashMap<String, Any>(), this)
                showSideMenuFragment(
                    SettingsDialogFactory.create(
                        mLiveSessionViewModel.settingsState.isChatEnabled,
                        mLiveSessionViewModel.settingsState.isPollsEnabled,
                        mLiveSessionViewModel.isRecordingEnabled(),
                        false,
                        !mLiveSessionViewModel.isTutor(),
                        dataManager.isLiveEnabled(),
                        cameraFacingIndex,
                        mLiveSessionViewModel.isInSession()
                    )
                )
            }

            R.id.ivBackButton -> {
                Logger.d("@@LiveSessionActivity", "onClick: BACK")
                onBackPressed()
            }

            co.valmera.fec.R.id.localGLSurfaceView -> {
                Logger.d("@@LiveSessionActivity", "onClick: VIDEO (surface view)")
            }

            R.id.ivSpeaker -> {
                Logger.d("@@LiveSessionActivity", "onClick: VOLUME")
                toggleVolumeControl()
            }

            R.id.tvWifiQuality -> {
                Logger.d("@@LiveSessionActivity", "onClick: WIFI_QUALITY")
            }

            R.id.ivAspectRatio, R.id.tvAspectRatio -> {
                Logger.d("@@LiveSessionActivity", "onClick: FIT-FULL SCREEN")
                if (isPortraitMode()) {
                    mLiveSessionViewModel.setFullScreen(false)
                    val fr =
                        supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                    if (fr != null) {
                        supportFragmentManager.beginTransaction().remove(fr).commit()
                        binding?.llFragmentContainer?.hide()
                    }
                } else {
                    disposeSideMenu()
                }
                updateVideoCorners()
            }

            R.id.ivVideoQuality -> {
                Logger.d("@@LiveSessionActivity", "onClick: QUALITY OPTIONS")
                bitratePopupMenu.getPopupWindow().contentView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                Logger.d("@@LiveSessionActivity", "onClick: ${bitratePopupMenu.getPopupWindow().contentView.measuredHeight}")
                bitratePopupMenu.getPopupWindow().showAsDropDown(
                    v!!,
                    0,
                    -v.height - bitratePopupMenu.getPopupWindow().contentView.measuredHeight,
                    Gravity.TOP
                )
            }

            R.id.ivVideoStatus -> {
                if (isTutor && mLiveSessionViewModel.isMediaToggleAllowed()) {
                    Logger.d("@@LiveSessionActivity", "onClick: VIDEO STATUS")
                    v!!.isClickable = false
                    if (mLiveSessionViewModel.isInSession()) {
                        AppSessionRegistry.getInstance().setCamEnabled(!mLiveSessionViewModel.getMetaDataValues().cam)
                    } else {
                        mLiveSessionViewModel.setCameraEnabled(!mLiveSessionViewModel.getMetaDataValues().cam)
                    }
                    v.isClickable = true
                }
            }

            R.id.ivMuteStatus -> {
                if (mLiveSessionViewModel.isMediaToggleAllowed()) {
                    Logger.d("@@LiveSessionActivity", "onClick: MUTE STATUS")
                    v!!.isClickable = false
                    if (isTutor) {
                        if (mLiveSessionViewModel.isInSession()) {
                            AppSessionRegistry.getInstance().setMicEnabled(
                                !mLiveSessionViewModel.getMetaDataValues().mic
                            )
                        } else {
                            mLiveSessionViewModel.setMicEnabled(
                                !mLiveSessionViewModel.getMetaDataValues().mic
                            )
                        }
                    } else {
                        postStudentAudioStatus(!mLiveSessionViewModel.isAudioEnabled)
                    }
                    v.isClickable = true
                }
            }

            R.id.ivHandRaise -> {
                Logger.d("@@LiveSessionActivity", "onClick: HR: isHandRaised: ${mLiveSessionViewModel.isHandRaised()}")
                handlePlaybackTap(true)
            }

            R.id.ivEndCall -> {
                Logger.d("@@LiveSessionActivity", "onClick: END CALL")
                isCallEnding = true
                endCall()
            }

            R.id.ivNewEndCall -> {
                Logger.d("@@LiveSessionActivity", "onClick: END CALL")
                if (mLiveSessionViewModel.fullScreenMode.value == true) {
                    mLiveSessionViewModel.setFullScreen(false)
                }
                isCallEnding = true
                endCall()
            }

            R.id.ivRotateCamera -> {
                Logger.d("@@LiveSessionActivity", "onClick: ROTATE CAM")
                v!!.isClickable = false
                rotateCamera(true)
                v.isClickable = true
            }

            R.id.tvPolls -> {
                Logger.d("@@LiveSessionActivity", "onClick: POLL")
                findViewById<TextView>(R.id.tvPollCount)!!.hide()
                showSideMenuFragment(pollPrefs)
            }
            R.id.ivLiveSessionPortraitClose -> {
                mLiveSessionViewModel.setFullScreen(false)
                mLiveSessionViewModel.setActiveFragment("ChatFragment")
            }
            R.id.tvLiveSessionChatHeader -> {
                Logger.d("@@LiveSessionActivity", "onClick: CHAT-PORTRAIT")
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChat
                    ?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChatPolls
                    ?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionCourse
                    ?.setBackgroundResource(0)
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, repository).commit()
            }
            R.id.tvLiveSessionChatPolls -> {
                Logger.d("@@LiveSessionActivity", "onClick: POLL-PORTRAIT")
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChat?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionCourse?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChatPolls?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
                hideKeyboard()
                findViewById<TextView>(R.id.tvPollCount)!!.hide()
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, pollPrefs).commit()
            }

            R.id.tvBuyCourse -> {
                Logger.d("@@LiveSessionActivity", "onClick: Buy Course")
                showSideMenuFragment(coursePanel)
            }
            R.id.tvLiveSessionCourse -> {
                Logger.d("@@LiveSessionActivity", "onClick: POLL-PORTRAIT")
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChat?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChatPolls?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionCourse?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
                hideKeyboard()
                findViewById<TextView>(R.id.tvPollCount)!!.hide()
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, coursePanel).commit()
            }
            R.id.ivDots -> {
                Logger.d("@@LiveSessionActivity", "onClick: OPTIONS POPUP")
                disposeSideMenu()
                setFitScreenView()
                val anchor = binding?.bottomControls?.ivDots
                statsPopup = StatsPopupMenu(R.layout.popup_layout_stats_for_nerds, anchor!!, object : StatsPopupMenu.Listener {
                    override fun onItemSelected(resId: Int) {
                        if (resId == R.id.tvStateNerds) {
                            onStatsForNerdsSelected()
                            StatsForNerdsDialog.newInstance().show(supportFragmentManager, getString(R.string.stats_for_nerds))
                        }
                    }
                    override fun onDismiss() { }
                })
                statsPopup!!.showAt(100f, 50f)
            }
            R.id.ivPlayPause -> {
                if (isConnected) {
                    binding?.bottomControls?.ivPlayPause?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_new))
                    simpleExoplayer.play()
                    setPlaybackPositionDefault()
                } else {
                    binding?.bottomControls?.ivPlayPause?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_live_play))
                    simpleExoplayer.pause()
                    updateSessionStatusOnUiThread(null, true)
                }
                isConnected = !isConnected
            }
            co.valmera.fec.R.id.ivBack -> {
                simpleExoplayer.seekBack()
                isLive = true
                updateTimeBar()
                setPlaybackPositionDefault()
            }
            R.id.ivForward -> {
                simpleExoplayer.seekForward()
                updateTimeBar()
                setPlaybackPositionDefault()
            }
            R.id.tvGoLiveTag -> {
                if (canGoLive())
                    goLive()
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("@@LiveSessionActivity", "onCreate: ")
        LogConfig.clearAdapters()
        LogConfig.addAdapter(DefaultLogAdapter())
        this.also { requestWindowFeature(Window.FEATURE_NO_TITLE) }.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState)

        setupDependencies()


        showcaseQueue = FancyShowCaseQueue()
        binding = LiveSessionBinding.inflate(layoutInflater).also { setContentView(it.root) }
        mLiveSessionViewModel = ViewModelProvider(this, viewModelFactory).get(LiveSessionViewModel::class.java)
        binding?.viewModel = mLiveSessionViewModel
        binding?.lifecycleOwner = this

        readIntentData()
        setObservers()
        initViews()
        setClickListeners()
        setViewModelData()
        if (isTutor) {
            val mediaProjectionIntent = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        }
        mLiveSessionViewModel.initSession()
        checkInternetConnection()
        mLiveSessionViewModel.loadSessionDetails()
        initEventListeners()
        initDefaults()
        initReconnectLogic()
    }

    override fun onDestroy() {
        if(!isActivityFinishing && !isAudioEnabled){
            if(!mLiveSessionViewModel.isSessionClosed() ) {
                performCleanUp(0L)
            }

        }
        floatingTimer?.cancel()
        internetJob?.cancel()
        networkJob?.cancel()
        mLiveSessionViewModel.setActivityDestroyed(true)
        super.onDestroy()
    }

    @SuppressLint("StringFormatMatches")
    override fun onError(error: HMSException) {
        Logger.e(
            "@@LiveSessionActivity",
            "onError: HMSException: " +
                    "name: ${error.name}; desc: ${error.description}; code: ${error.code}; msg: ${error.message}"
        )
        lifecycleScope.launch(Dispatchers.Main) {
            trackHmsError(error, HmsErrorEvent.HMS_ERR_PERMISSION_DENIED)
        }
    }

    override fun onJoin(room: HMSRoom) {

        Logger.d("@@LiveSessionActivity", "onJoin: ")
        isAudioMuted = false

        if(ValueUtils.isNotEmpty(sessionId)) {
            mLiveSessionViewModel.setCameraEnabled(mLiveSessionViewModel.getMetaDataValues().cam)
            mLiveSessionViewModel.setMicEnabled(mLiveSessionViewModel.getMetaDataValues().mic)
        }

        onPositionUpdate()

        if (isTutor) {
            val hasVideoRecording = (mLiveSessionViewModel.getJoinSessionResponse().value?.`data`?.hasRecording
                ?.video) == true
            val hasHlsRecording = (mLiveSessionViewModel.getJoinSessionResponse().value?.`data`?.hasRecording
                ?.hls) == true

            val recordingConfig = HMSHlsRecordingConfig(
                hasVideoRecording,
                hasHlsRecording
            )

            val meetingURLVariant = listOf(
                HMSHLSMeetingURLVariant(
                    mLiveSessionViewModel.getMeetingUrl()
                )
            )
            mLiveSessionViewModel.setHlsConfig(
                HMSHLSConfig(
                    meetingURLVariant,
                    recordingConfig
                )
            )

            HmsSdkHolder.getHmsSdk()
                ?.startHLSStreaming(mLiveSessionViewModel.getHlsConfig(), object:
                    HMSActionResultListener {
                    override fun onError(error: HMSException) {
                        // Handle error
                        Logger.e("@@LiveSessionActivity", "onJoin: startHLSStreaming; error: ${error.message} ")
                        trackHmsError(error, HmsErrorEvent.HMS_ERR_START_HLS_STREAM)
                    }

                    override fun onSuccess() {
                        Logger.d("@@LiveSessionActivity", "onJoin: startHLSStreaming onSuccess: ")
                        showHmsStatus(getString(R.string.your_live_session_is_starting_soon))
                        Logger.d("@@LiveSessionActivity", "onSuccess: roomId: ${HmsSdkHolder.getHmsSdk()?.room?.roomId}")
                    }
                })
            if ((isTutor && isReconnecting) || (!isTutor && isTutorVideoWaiting) || shouldRejoin) {
                startPublishing()
            } else {
                onPublishStarted(room.roomId)
            }
            isReconnecting = false
            shouldRejoin = false
            resetHandRaiseOnReconnection()
        }
        else {
            isTutorVideoWaiting = false
            shouldRejoin = false
            HmsSdkHolder.getHmsSdk()?.peers?.filter {
                !it.hmsRole.name.equals("student", ignoreCase = true)
            }?.getOrNull(0)?.let { tutorPeer: HMSPeer -> checkTutorMetaData(tutorPeer.metadata) }

            HmsSdkHolder.getHmsSdk()?.peers?.filter {
                !it.hmsRole.name.equals("studentwebrtc", ignoreCase = true)
            }?.getOrNull(0)?.let { tutorPeer: HMSPeer -> checkTutorMetaData(tutorPeer.metadata) }


            if(mLiveSessionViewModel.isStudentInWebRtc()) {
                Logger.d("@@LiveSessionActivity", "onJoin: student disconnect case on webrtc; pid: ${HmsSdkHolder.getHmsSdk()?.localPeer?.peerID}")
                switchStudentToHls()
                runDelayed({
                    mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                    mLiveSessionViewModel.setHandRaised(false)
                }, 0)

            }
        }

        setPollResultOnReJoin()

    }

    override fun onMessageReceived(message: HMSMessage) {
        Logger.d(
            "@@LiveSessionActivity",
            "onMessageReceived: type: ${message.type}; message:${message.message}"
        )
        if (message.type == "chat".uppercase(Locale.ROOT) && ValueUtils.isFalse(message.sender?.isLocal)) {
            val timestamp = DateUtils.formatDate(Date().time, DateFormatUtils.TIME_FORMAT)
                ?: ""
            val newMessage = Gson().fromJson(message.message, SendNewMessage::class.java)
            if (mLiveSessionViewModel.isTutor()) {
                mLiveSessionViewModel.addChatMessage(newMessage)
                AppSessionRegistry.getInstance().addMessage(
                    Messages(
                        newMessage.user.name,
                        newMessage.message,
                        timestamp,
                        MessageType.INCOMING_MESSAGE.ordinal,
                        newMessage.user.id.toString(),
                        false,
                        newMessage.user.imageUrl,
                        message.sender?.hmsRole?.name == "tutor"
                    )
                )
            } else {
                if (!mLiveSessionViewModel.getMetaDataValues().pc || message.sender?.hmsRole?.name == "tutor") {
                    mLiveSessionViewModel.addChatMessage(newMessage)
                    AppSessionRegistry.getInstance().addMessage(
                        Messages(
                            newMessage.user.name,
                            newMessage.message,
                            timestamp,
                            MessageType.INCOMING_MESSAGE.ordinal,
                            newMessage.user.id.toString(),
                            false,
                            newMessage.user.imageUrl,
                            message.sender?.hmsRole?.name == "tutor"
                        )
                    )
                }
            }
        } else if (message.type == "poll_created".uppercase(Locale.getDefault())) {
            val createdPollData: CreatedPollData =
                Gson().fromJson(message.message, CreatedPollData::class.java)
            AppSessionRegistry.getInstance().getRxBus().send(PollCreatedEvent(createdPollData))
        } else if (message.type == "POLL_RESULT") {
        } else if (message.type == "TUTOR_MIC_MUTED") {
            if (!isTutor)
                AppSessionRegistry.getInstance().getRxBus().send(TutorAudioDisabledEvent())
        } else if (message.type == "TUTOR_MIC_UNMUTED") {
            if (!isTutor)
                AppSessionRegistry.getInstance().getRxBus().send(TutorAudioEnabledEvent())
        } else if (message.type == "TUTOR_VIDEO_ENABLED") {
            if (!isTutor)
                AppSessionRegistry.getInstance().getRxBus().send(TutorVideoEnabledEvent())
        } else if (message.type == "TUTOR_VIDEO_DISABLED") {
            if (!isTutor)
                AppSessionRegistry.getInstance().getRxBus().send(TutorVideoDisabledEvent())
        } else if (message.type == "CHAT_ENABLED") {
        } else if (message.type == "CHAT_DISABLED") {
        } else if (message.type == "END_LIVE_SESSION") {
            if (!isTutor)
                AppSessionRegistry.getInstance().getRxBus().send(TutorEndedEvent())
        } else if (message.type == "HR_REQ_REJ") {
            Logger.d("@@LiveSessionActivity", "messageReceived: HR_REQ_REJ: msg: ${message.message}; type: ${message.type}")
            val handRaise = Gson().fromJson(
               message.message,
                HandRaiseMessage::class.java
             )
            if (!isTutor) {
                Logger.d("@@LiveSessionActivity", "Constants.HR_REQ_REJ: ${handRaise.userId},   ${dataManager.getUserId()}")
                if(mLiveSessionViewModel.isHandRaised()) {
                    updateHandRaise(true)
                }
                if(Integer.parseInt(handRaise.userId!!) == dataManager.getUserId()) {
                    runDelayed({
                        genericCustomToastMessage(getString(R.string.handraise_denied), R.drawable.ic_new_hand_raise_message)
                        mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                        mLiveSessionViewModel.setHandRaised(false)

                    }, 0
                    )
                    mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                }

            }

        } else if (message.type == "STUDENT_MIC_UNMUTED") {
            if (isTutor) genericCustomToastMessage(
                getString(R.string.student_unmuted_the_mic),
                R.drawable.ic_new_microphone_toast_on
            )
        } else if (message.type == "STUDENT_MIC_MUTED") {
            if (isTutor) genericCustomToastMessage(
                getString(R.string.student_muted_the_mic),
                R.drawable.ic_new_microphone_toast_off
            )
        } else if (message.type == "SESSION_METADATA_UPDATED") {
            onPositionUpdate(0L)
        }
    }

    override fun onPeerUpdate(type: HMSPeerUpdate, peer: HMSPeer) {

        Logger.d(
            "@@LiveSessionActivity",
            "onPeerUpdate: " +
                    "type : " + type.name + "; " +
                    "name: " + peer.name + "; " + "role: " + peer.hmsRole.name
        )

        when (type) {
            HMSPeerUpdate.PEER_JOINED -> {

                if (peer.customerUserID.hasText()) {
                    // 1 for any student role, 0 otherwise
                    val userTypeEvent =
                        if (peer.hmsRole.name == "student" || peer.hmsRole.name == "studenthandraise" || peer.hmsRole.name == "studentwebrtc") 1 else 0

                    refreshChatCountOnUi()

                    if (userTypeEvent == 0 && !isTutor) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (mLiveSessionViewModel.isReconnecting()) {
                                onTitleChanged(getString(R.string.connected))
                                toggleScreenVisibility()
                            }
                        }
                    }

                    if ((isTutor && userTypeEvent == 1) || (!isTutor)) {
                            handlePeerJoined(userTypeEvent, peer)
                    }

                    if (userTypeEvent == 0 && !isTutor && peer.metadata.hasText()) {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_JOINED: tutor; meta: ${peer.metadata}")
                        if (!mLiveSessionViewModel.isTutorMetaChecked()) {
                            checkTutorMetaData(peer.metadata)
                            updateRaiseHandStatus(peer.metadata)
                        }
                    }
                }
            }
            HMSPeerUpdate.PEER_LEFT -> {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onPeerUpdate: " +
                            "PEER_LEFT; name: ${peer.name}" +
                            "; cid: ${peer.customerUserID}; pid: ${peer.peerID}"
                )
                if (peer.customerUserID.hasText()) {

                    // 1 for any student role, 0 otherwise
                    val userTypeEvent =
                        if (peer.hmsRole.name == "student" || peer.hmsRole.name == "studenthandraise" || peer.hmsRole.name == "studentwebrtc") 1 else 0

                    Logger.d("@@LiveSessionActivity", "onPeerUpdate: : PEER_LEFT: userTypeEvent: $userTypeEvent")
                    if ((isTutor && userTypeEvent == 1) || (!isTutor)) {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; calling leftSession; 2")
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; ${peer.customerUserID}; ${peer.peerID};")
                        val peerToBeRemoved =
                            AppSessionRegistry.getInstance().getParticipants().filter {
                                it.hmsPeer?.peerID == peer.peerID
                            }.firstOrNull()
                        Logger.d(
                            "@@LiveSessionActivity",
                            "onPeerUpdate: PEER_LEFT: peerToBeRemoved: ${peerToBeRemoved?.name}"
                        )
                        if ((isTutor && peerToBeRemoved != null) || (!isTutor)) {

                            val handRaiseStatus = peerToBeRemoved?.studentMetaData ?.handraiseStatus
                            handRaiseStatus?.let {
                                if(it == HandRaiseAction.HR_ACC.name)
                                    sessionConfig.setHandRaiseAccepted(false)
                            }

                            AppSessionRegistry.getInstance().postEvent(
                                Events(
                                    peer.customerUserID.toString(),
                                    peer.peerID,
                                    "",
                                    0,
                                    false,
                                    userTypeEvent,
                                    peer.name,
                                    ""
                                )
                            )
                        }
                    }

                    if (userTypeEvent == 0 && !isTutor) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            onRoomNameChanged(getString(R.string.network_issue_tutor_end_error))
                        }
                    }
                    Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; checking tutor disconnection case")
                    if (!isTutor) {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; current is student; peer role: ${peer.hmsRole.name}")
                        if ((peer.hmsRole.name == "tutor")) {
                            Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; peer left is tutor; ${peer.name}")
                            val currentRole = HmsSdkHolder.getHmsSdk()?.localPeer?.hmsRole?.name
                            when (currentRole) {
                                "studenthandraise" -> {
                                    Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; handraise session & tutor disconnection")
                                    mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_REQ_ACC_WITHDRAW)
                                    mLiveSessionViewModel.setStudentOnStage(false)
                                    mLiveSessionViewModel.setLastHandRaiseAction(HandRaiseAction.HR_NONE)
                                }
                            }
                        }
                    } else {
                        Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; isTutor")
                        if ((peer.hmsRole.name == "studenthandraise")) {
                            Logger.d("@@LiveSessionActivity", "onPeerUpdate: PEER_LEFT; peer left is student; ${peer.name}")
                        }
                    }
                }
            }
            HMSPeerUpdate.METADATA_CHANGED -> {
                val metaData = peer.metadata
                Logger.d("@@LiveSessionActivity", "onPeerUpdate: HMSPeerUpdate.METADATA_CHANGED; metaData: $metaData")
                if (isTutor) {
                    GsonHelper().create().fromJson(metaData, HmsStudentMetaData::class.java)
                        ?.let { hmsStudentMetaData ->

                            Logger.d(
                                "@@LiveSessionActivity",
                                "onPeerUpdate: HMSPeerUpdate.METADATA_CHANGED: participantsSize: ${AppSessionRegistry.getInstance().getParticipants().size}"
                            )

                            if (AppSessionRegistry.getInstance().getParticipants().size > 0) {
                                for (participant in AppSessionRegistry.getInstance().getParticipants()) {
                                    if (peer.customerUserID == participant.hmsUniqueID) {

                                        Logger.d(
                                            "@@LiveSessionActivity",
                                            "onPeerUpdate: metaDataChanged: assigning meta to participant: ${participant.name}; ${hmsStudentMetaData.handraiseStatus}"
                                        )
                                        participant.studentMetaData = hmsStudentMetaData

                                        if(hmsStudentMetaData.handraiseStatus == HandRaiseAction.HR_REQ_ACC_WITHDRAW.name){
                                            val newRole = mLiveSessionViewModel.getStudentRole()
                                            HmsSdkHolder.getHmsSdk()?.changeRoleOfPeer(peer, newRole!!, true, RoleChangeListener(participant, this))
                                        } else if(hmsStudentMetaData.handraiseStatus == HandRaiseAction.HR_REQ.name){

                                            if (isTutor) {
                                                genericCustomToastMessage(
                                                    String.format(
                                                        getString(R.string.has_sent_hand_raise),
                                                        peer.name
                                                    ),
                                                    R.drawable.ic_new_hand_raise_message
                                                )
                                                if(!sessionConfig.isAdded) {

                                                    runDelayed({
                                                        binding?.ivHandRaise ?.let { iv->
                                                            Glide.with(this@LiveSessionActivity)
                                                                .load(R.drawable.ic_new_hand_raise_yellow)
                                                                .into(iv)
                                                        }
                                                        binding ?.ivHandRaise ?.show()
                                                    }, 0)
                                                }

                                                if(mLiveSessionViewModel.isHandraiseSoundOn()) {
                                                    if (mLiveSessionViewModel.isHandRaiseAllowed()) {
                                                        val mediaPlayer = MediaPlayer.create(this, R.raw.hand_raise_notication_sound)
                                                        mediaPlayer.setOnCompletionListener { mp -> mp.release() }
                                                        mediaPlayer.start() // no need to call prepare(); create() does that for you
                                                    }


                                                }
                                            }

                                        } else if (hmsStudentMetaData.handraiseStatus == HandRaiseAction.HR_REQ_WITHDRAW.name){
                                            runDelayed({
                                                binding ?.ivHandRaise ?.hide()
                                            },0)
                                        }
                                        mLiveSessionViewModel.updateParticipant(participant)
                                    }
                                }
                            }
                        }
                } else {
                    if (peer.hmsRole.name == "tutor") {

                        val hmsMetaData =
                            GsonHelper().create().fromJson(metaData, HMSMetaData::class.java)
                        if(hmsMetaData.isHandraiseEnable == "HANDRAISE_DISABLED") {
                            if(mLiveSessionViewModel.isHandRaiseEnabled()) {
                                mLiveSessionViewModel.setHandRaiseEnabled(false)
                                mLiveSessionViewModel.setHandRaiseButtonVisible(false)
                                genericCustomToastMessage(
                                    getString(R.string.tutor_has_disabled_handraise),
                                    R.drawable.ic_new_hand_raise_message
                                )
                            }
                        } else if(hmsMetaData.isHandraiseEnable == "HANDRAISE_ENABLED"){
                            if(!mLiveSessionViewModel.isHandRaiseEnabled()){
                                mLiveSessionViewModel.setHandRaiseEnabled(true)
                                mLiveSessionViewModel.setHandRaiseButtonVisible(true)
                                if (mLiveSessionViewModel.hasUser(dataManager.getUserId().toString())) {
                                } else {
                                    if(mLiveSessionViewModel.isHandRaiseAllowed()) {
                                        if(mLiveSessionViewModel.isHandRaiseEnabled()) {
                                        }
                                    }
                                }
                            }
                        }
                        hmsMetaData.pollResults?.let{
                            setPollResultFromHms(it)
                        }
                    }
                }
            }
            HMSPeerUpdate.ROLE_CHANGED -> {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onPeerUpdate: role changed to : ${peer.hmsRole.name}; " + "pid: ${peer.peerID}"
                )
                val hmsStudentMetaData =
                    GsonHelper().create().fromJson(peer.metadata, HmsStudentMetaData::class.java)

                if (!isTutor) {
                    if ((peer.hmsRole.name == "student" || peer.hmsRole.name == "studentwebrtc") && peer.isLocal) {
                        when (hmsStudentMetaData?.handraiseStatus) {
                            HandRaiseAction.HR_ACC.name,
                            HandRaiseAction.HR_REQ.name,
                            HandRaiseAction.HR_REQ_ACC_WITHDRAW.name,
                            HandRaiseAction.HR_REQ_WITHDRAW.name -> {
                                mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                            }
                            HandRaiseAction.HR_REQ_REJ.name -> {
                                genericCustomToastMessage(
                                    getString(R.string.tutor_reject_your_handraise),
                                    R.drawable.ic_new_hand_raise_message
                                )
                                mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                            }
                        }
                        mLiveSessionViewModel.setLastHandRaiseAction(HandRaiseAction.HR_NONE)
                        mLiveSessionViewModel.setStudentOnStage(false)

                        if (!mLiveSessionViewModel.isZeroLagLive()) {

                            mLiveSessionViewModel.setActivePeer(null)
                            switchStudentToHls()
                        } else {
                            switchStudentViewToZeroLagLive()
                        }
                    } else if (peer.isLocal && peer.hmsRole.name == "studenthandraise") {
                        mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_ACC)
                        genericCustomToastMessage(
                            getString(R.string.tutor_accepted_your_handraise),
                            R.drawable.ic_new_hand_raise_message
                        )
                        switchToWebRtcView()
                    } else {
                        Logger.d(
                            "@@LiveSessionActivity",
                            "onPeerUpdate: ROLE_CHANGED: peer isn't local; pid: ${peer.peerID}"
                        )
                    }
                }
            }
        }
    }

    override fun onReconnected() {
        super.onReconnected()
        Logger.d("@@LiveSessionActivity", "onReconnected: ")
        onPositionUpdate(0L)
        postToUiThread()
        refreshChatCountOnUi()
        snackbar?.apply { if (isShown && connectivityStatus == getString(R.string.no_internet_error)) dismiss() }
        if(isTutor) {
            mLiveSessionViewModel.setCameraEnabled(mLiveSessionViewModel.getMetaDataValues().cam)
            mLiveSessionViewModel.setMicEnabled(mLiveSessionViewModel.getMetaDataValues().mic)
        }
    }

    override fun onReconnecting(error: HMSException) {
        Logger.d("@@LiveSessionActivity", "onReconnecting: ")
        super.onReconnecting(error)
        Logger.e("@@LiveSessionActivity", "onReconnecting: error: ${error.description}")
        trackHmsError(error, HmsErrorEvent.HMS_ERR_EVENT_RECONN)
    }

    override fun onRemovedFromRoom(notification: HMSRemovedFromRoom) {
        super.onRemovedFromRoom(notification)
        Logger.d("onRemovedFromRoom", "${notification.reason} ${notification.peerWhoRemoved} ${notification.roomWasEnded}")
        lifecycleScope.launch(Dispatchers.Main) {
            setAudioMuted(true)
            val endedError = getString(R.string.label_ended_live_error, "101")
            delay(1000)
            mLiveSessionViewModel.postSessionEndedError(endedError)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            16 -> {
                // Stays false when no permission was returned or one of them was refused
                var allPermissionsGranted = false
                for (permission in permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        allPermissionsGranted = false
                        showRequiredPermissionAndFinish()
                        break
                    } else if (!hasPermission(permission)) {
                        allPermissionsGranted = false
                        showPermissionSettingsAndFinish()
                        break
                    }
                    allPermissionsGranted = true
                }
                if (allPermissionsGranted) {
                    observeNetworkChange()
                    observeInternetConnection()
                }
            }
        }
    }

    override fun onResume() {
        Logger.d("@@LiveSessionActivity", "onResume: ")
        internetJob?.cancel()
        internetJob = ConnectivityMonitor().observeInternetConnectivity()
            .onEach { hasInternet ->
                mLiveSessionViewModel.setInternetObserverActive(true)
                trackCaller(2, "observeInternetConnectivity")
                if (mLiveSessionViewModel.getConnectivityStatus()?.internetObserverDisabled == false) {
                    if (!mLiveSessionViewModel.isLeavingSession()) {
                        mLiveSessionViewModel.setInternetStateReported(true)
                        mLiveSessionViewModel.getConnectivityStatus()?.isInternetAvailable?.postValue(hasInternet)
                        trackCaller(3, "observeInternetConnectivity")
                    }
                }
            }
            .launchIn(CoroutineScope(Dispatchers.Default))
        networkJob?.cancel()
        networkJob = ConnectivityMonitor().observeNetworkConnectivity(applicationContext)
            .onEach { connectivity ->
                trackCaller(4, "observeNetworkConnectivity")
                if (mLiveSessionViewModel.getConnectivityStatus()?.networkObserverDisabled == false) {
                    if (!mLiveSessionViewModel.isLeavingSession()) {
                        mLiveSessionViewModel.getConnectivityStatus()?.isNetworkAvailable?.postValue(connectivity.isAvailable)
                        trackCaller(5, "observeNetworkConnectivity")
                    }
                }
            }
            .launchIn(CoroutineScope(Dispatchers.Default))
        if(isFirstResume) {
            isFirstResume = false
            super.onResume()
            return
        }
        if (mLiveSessionViewModel.isSessionStarted()) {
            if(isTutor) {
                binding?.layoutTutorControls?.root?.run {
                    visibility = View.VISIBLE
                    invalidate()
                }
                if (deferredShowcase && mLiveSessionViewModel.isVideoControlsVisible()) {
                    hideVideoBottomTopViews()
                }
                if (mLiveSessionViewModel.getMetaDataValues().cam) {
                    HmsSdkHolder.setCameraEnabled(true)
                }
                if (mLiveSessionViewModel.getMetaDataValues().mic) {
                    HmsSdkHolder.setMicEnabled(true)
                }
            }
            else {
                if (!mLiveSessionViewModel.isStudentPlaybackActive()) {
                    runDelayed(
                        action = { resumeStudentSession() },
                        delay = 0
                    )
                    isGoLiveShown = false
                    pollingActive = false
                }
            }
        }
        setObservers()

        shouldRelaunch = false
        super.onResume()
    }

    override fun onRoleChangeRequest(request: HMSRoleChangeRequest) {
        Logger.d("@@LiveSessionActivity", "onRoleChangeRequest: ")
    }

    override fun onRoomUpdate(type: HMSRoomUpdate, hmsRoom: HMSRoom) {
        Logger.d("@@LiveSessionActivity", "onRoomUpdate: roomName: ${hmsRoom.name} type: $type; isExistingSession: $sessionId")
        if (type == HMSRoomUpdate.HLS_STREAMING_STATE_UPDATED) {
            if (hlsUrl.isNullOrEmpty()) {
                val url = (HmsSdkHolder.getHmsSdk()?.room?.hlsStreamingState?.variants)?.firstOrNull()?.hlsStreamUrl
                Logger.d("@@LiveSessionActivity", "onRoomUpdate: url: $url")
                if (url != null) {
                    lifecycleScope.launch(Dispatchers.Main) { resetRoomView() }
                    if (isTutor.not()) {
                        if (mLiveSessionViewModel.isZeroLagLive().not()) {
                            try {
                                val observeStreamUrl = !streamUrlObserved
                                streamUrlObserved = true
                                if (observeStreamUrl) lifecycleScope.launch(Dispatchers.Main) {
                                    mLiveSessionViewModel.getHmsStreamUrlResponse().observe(this@LiveSessionActivity) {
                                        val streamRequiredUrl = it?.data ?: url
                                        streamRequiredUrl.takeIf { it.isNotEmpty() }?.also { streamUrl ->
                                            startPlayback(streamUrl)
                                        } ?: startPlayback(url)
                                    }
                                }
                                mLiveSessionViewModel.fetchHmsStreamUrl(liveSessionId.toString(), url)
                            } catch (e: Exception) {
                                startPlayback(url)
                                reportLiveError(e, HmsErrorEvent.API_ERR, "streamUrl api error")
                            }
                        } else {
                            mLiveSessionViewModel.setZeroLagLive(true)
                            switchStudentViewToZeroLagLive()
                        }
                        startFloatingAnimation()
                    }
                }
            }
        }
    }

    // region Interface Methods
    override fun onSessionStoreAvailable(sessionStore: HmsSessionStore) {
        Logger.d("@@LiveSessionActivity", "onSessionStoreAvailable Invoked!!")
        mLiveSessionViewModel.setSessionStore(sessionStore)
        observeSessionStore()
        if (sessionId == "0") {
            mLiveSessionViewModel.startNewSession()
        }
        super.onSessionStoreAvailable(sessionStore)
    }

    override fun onStart() {
        Logger.d("@@LiveSessionActivity", "onStart")
        super.onStart()

        when {
            isScreenBlocked() -> {
                handleBlockedScreen()
                return
            }
            isTutor -> checkPermissions()
            else -> checkSecurePackages()
        }
    }

    override fun onStop() {
        if (!isActivityFinishing) {
            if (isTutor) {
                if (!mLiveSessionViewModel.shouldKeepAudioOnStop()) {
                    HmsSdkHolder.setTutorMicState(false)
                    HmsSdkHolder.setStudentMicState(false)
                }
            } else {
                stopExoplayer()
            }
        }
        super.onStop()
    }

    override fun onTrackUpdate(type: HMSTrackUpdate, track: HMSTrack, peer: HMSPeer) {
        Logger.d(
            "@@LiveSessionActivity",
            "onTrackUpdate: source: ${track.source}; type: ${type.name}; id: ${track.trackId}; peer: ${peer.name}"
        )

        // region isTutor
        if (isTutor) {
            var studentToBeUpdated: RoomParticipants? = null
            if (AppSessionRegistry.getInstance().getParticipants().isNotEmpty()) {
                for (item in AppSessionRegistry.getInstance().getParticipants()) {
                    if (peer.customerUserID == item.hmsUniqueID) {
                        studentToBeUpdated = item
                        break
                    }
                }
            }
            when (type) {
                HMSTrackUpdate.TRACK_ADDED -> {
                    // RENDER FOR TUTOR from TUTOR PEER
                    Logger.d("@@LiveSessionActivity", "onTrackUpdate: Track_Added for Tutor")
                    if ((peer is HMSLocalPeer) && (track.source == "regular")) {
                        runDelayed({
                            localVideoTrack = peer.videoTrack
                            binding?.surfaceViewTutor?.let { renderer ->
                                localVideoTrack?.addSink(renderer)
                            }
                        }, 0L)
                    }
                }
                HMSTrackUpdate.TRACK_MUTED -> {
                    studentToBeUpdated?.setMuted(true)
                    if (studentToBeUpdated != null) {
                        mLiveSessionViewModel.updateParticipant(studentToBeUpdated)
                    }
                }
                HMSTrackUpdate.TRACK_UNMUTED -> {
                    studentToBeUpdated?.setMuted(false)
                    if (studentToBeUpdated != null) {
                        mLiveSessionViewModel.updateParticipant(studentToBeUpdated)
                    }
                }
                else -> {}
            }
        } else {
            runDelayed({ onTrackUpdateDeferred(type, peer, track) }, 0L)
        }
        // endregion
    }

    // endregion
    // region public methods
    fun openEndSessionScreen() {
        var mSessionDate = binding?.layoutSessionDetails?.tvSessionDate?.text.toString()
        var mBatchName: String = mLiveSessionViewModel.getLiveCourseDetails()?.details?.name ?: ""
        var mTutorName: String = mLiveSessionViewModel.getLiveCourseDetails()?.details?.description ?: ""
        var mCoverImage: String = mLiveSessionViewModel.getLiveCourseDetails()?.details?.imageUrl ?: ""

        startActivity(
            EndSessionActivity.createIntent(this, sessionTitle,
                isTutor, sessionType, allowBackExit, mSessionDate, liveSessionId, whoCalledMe, isAgora,
                intent.getStringExtra("PARAM_LIST") ?: "",
                pendingUrl, entityType, dataManager.getOrgCode(),
                mLiveSessionViewModel.isFeedbackEnabled(), mBatchName, mTutorName, mCoverImage,
                mLiveSessionViewModel.isRecordingAvailable(), mLiveSessionViewModel.getEndSessionExtras())
        )
    }

    fun isShowingLiveSessionFragment(): Boolean {
        val show = binding?.flLiveSessionFragment?.visibility == View.VISIBLE
        Logger.d("@@LiveSessionActivity", "isShowingLiveSessionFragment: $show")
        return show
    }

    fun pausePlayer() {
        Logger.d("@@LiveSessionActivity", "pausePlayer: ")
        // simpleExoplayer is lateinit, and reading it before assignment throws, hence the check.
        if (::simpleExoplayer.isInitialized) {
            simpleExoplayer.playWhenReady = false
        }
    }

    fun withdrawHandRaise() {
        var oldStatus = when (getStudentMetaData()?.handraiseStatus) {
            HandRaiseAction.HR_REQ.name -> {
                HandRaiseAction.HR_REQ_WITHDRAW
            }
            HandRaiseAction.HR_ACC.name -> {
                HandRaiseAction.HR_REQ_ACC_WITHDRAW
            }
            else -> null
        }
        oldStatus?.let {
            mLiveSessionViewModel.setHandRaiseAction(it)
            mLiveSessionViewModel.setHandRaised(false)
        }
    }

    fun callStartSession() {
        Logger.d("@@LiveSessionActivity", "callStartSession: ")
        mLiveSessionViewModel.getStartSessionResponse().observe(this) { response -> handleStartSessionResponse(); onLiveEvent(this, StartSessionEvent()) }
        if (dataManager.getCourseType() == 1) {
            val entityName = paramList.entityName
            mLiveSessionViewModel.startSessionForEntity(EndLiveClassRequest(entityName, liveSessionId))
        } else {
            mLiveSessionViewModel.startSession(liveSessionId, sessionId, isAgora)
        }
    }

    fun isErrorSnackbarShowing(): Boolean {
        return snackbar?.isShown == true && (connectivityStatus == getString(R.string.waiting_for_video)
                || connectivityStatus == getString(R.string.no_internet_error)
                || connectivityStatus == getString(R.string.tutor_facing_connectivity_issues)
                )
    }

    fun performCleanUp(delayTime: Long) {
        Logger.d("@@LiveSessionActivity", "performCleanUp")
        mainHandler.postDelayed({
            // After finish() a cleanup still runs once; a repeat, such as one from the end
            // response observed again, is skipped.
            if (isFinishing && isCleanedUp) return@postDelayed
            try {
                try {
                    if (isTutor) {
                        isSessionStarting = true
                        disposeSideMenu()
                    }
                    if (!isTutor) {
                        if (::simpleExoplayer.isInitialized) {
                            simpleExoplayer.playWhenReady = false
                            simpleExoplayer.stop()
                            simpleExoplayer.clearMediaItems()
                            simpleExoplayer.clearVideoSurface()
                            simpleExoplayer.release()
                            binding?.playerView?.player = null
                            binding?.playerView?.videoSurfaceView?.setOnClickListener(null)
                        }
                    }
                    HmsSdkHolder.getHmsSdk()?.leave()
                    isMuted = true
                    loadingDialog?.dismiss()
                    alertDialog?.dismiss()
                    endLiveSession()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        updateSessionView()
                    }
                    isCleanedUp = true
                    mLiveSessionViewModel.setSessionJoined(false)
                    isWaitingForTutor = false
                    if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
                    mLiveSessionViewModel.setSessionActive(false)
                    mLiveSessionViewModel.clearSessionState()

                    if (!isTutor) {
                        closeSession()
                    }
                } catch (e: Exception) {
                    Logger.e("@@LiveSessionActivity", "cleanup_exception: $e")
                    val bundle = Bundle()
                    bundle.putString("liveSessionID", liveSessionId.toString())
                    bundle.putString("methodName", "performCleanUp()")
                    bundle.putString("URL", streamUrl)
                    bundle.putString("userType", isStudent.toString())
                    e.printStackTrace()
                    bundle.putString("error", e.toString())
                    mLiveSessionViewModel.logEvent(this, "cleanup_exception", bundle)
                    finish()
                }
            } finally {
                viewModelStore.clear()
            }
        }, delayTime)
    }

    fun setViewModelData() {
        Logger.d("@@LiveSessionActivity", "setVMData: ")

        mLiveSessionViewModel.setUserName(userName)
        mLiveSessionViewModel.setUserType(isStudent)
        mLiveSessionViewModel.setSessionId(liveSessionId.toString())
        mLiveSessionViewModel.setSessionTitle(sessionTitle)
    }

    fun updateSessionStatusOnUiThread(delayTime: Long?, timeoutReached: Boolean) {
        runOnUiThread {
            onTimeout(delayTime, timeoutReached)
        }
    }

    fun handleExoViewAspectRatio(origWidth: Int, origHeight: Int) {
        runDelayed({
            Logger.d("@@LiveSessionActivity", "handleExoViewAspectRatio: ")
            if (isHandRaised) {
                val currentWidth: Int? = binding?.flPlayerContainer?.width

                Logger.d("@@LiveSessionActivity", "handleExoViewAspectRatio: currentWidth: $currentWidth")
                val height = currentWidth?.times(0.56)?.toInt()

                currentWidth?.let {
                    Logger.d("@@LiveSessionActivity", "handleExoViewAspectRatio: setting ht to: $height")
                    binding?.flPlayerContainer?.let { frameLayout ->
                        val params = frameLayout.layoutParams as ConstraintLayout.LayoutParams
                        params.height = height ?: 0
                        frameLayout.layoutParams = params
                    }
                }
            }
        }, 100L)
    }

    // endregion

    fun endRoom() {
        if (shouldLeaveDirectly) {
            leaveSession()
        } else {
            val hmsSdk = HmsSdkHolder.getHmsSdk()
            hmsSdk?.stopHLSStreaming(mLiveSessionViewModel.roomId(), object : HMSActionResultListener {
                override fun onError(error: HMSException) {
                    Logger.e("@@LiveSessionActivity", "endRoom: Error: $error")
                    onRoomEnded()
                }

                override fun onSuccess() {
                    onRoomEnded()
                }
            })
            HmsSdkHolder.release()
        }
    }

    fun setVideoRoundCorners(enable: Boolean) {
        Logger.d("@@LiveSessionActivity", "setVideoRoundCorners: ")
        findViewById<FrameLayout>(R.id.flSnackbarParent).clipToOutline = enable
    }

    fun resetRaisedHand() {
        runDelayed({
            val mTutor = isTutor
            if (!mTutor) {
                if (mLiveSessionViewModel.isSessionActive() && !mLiveSessionViewModel.isAudioMuted()) {
                    if (binding?.raisedHandView?.visibility == View.VISIBLE) {
                        resetHandRaiseDefault()
                        binding?.ivHandRaise?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_new_hand_raised_disabled, theme
                            )
                        )
                    }
                }
            }
        }, 0L)
    }

    fun updateSpeakerIcon(state: Int) {
        if (state == 0) {
            binding?.bottomControls?.ivSpeaker?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_new_speaker_off
                )
            )
        } else {
            binding?.bottomControls?.ivSpeaker?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_new_speaker_on
                )
            )
        }
    }

    fun joinHmsSession() {
        Logger.d("@@LiveSessionActivity", "call: joinHMSSession: isTutor: $isTutor")
        mLiveSessionViewModel.initJoinSession()
        if (dataManager.userType == OnboardingUtils.UserRole.STUDENT.value) {
            mLiveSessionViewModel.joinSessionResponseV3().observe(this) { response ->
                onJoinHmsSessionV3Response(response
                )
            }
        } else {
            mLiveSessionViewModel.joinSessionResponse().observe(this) { response ->
                onJoinHmsSessionResponse(response
                )
            }
        }
        mLiveSessionViewModel.joinRoom(paramList)
    }

    fun submitPollOption(createdPoll: CreatedPollData, option: OptionData) {
        if (isPollEnabled()) {
            val pollData =
                SubmitPollData(
                    createdPoll.pollId,
                    createdPoll.sessionId,
                    dataManager.userId.toString(),
                    option.index ?: ""
                )
            HmsSdkHolder.sendPollData(pollData)
            if (!mLiveSessionViewModel.isPollClosed()) {
                mLiveSessionViewModel.submittedPolls().add(pollData)
            }
            hasPendingPoll = true
        } else {
            pendingOption = option
            hasPendingPoll = false
        }
    }

    fun markViewActive() {
        Logger.d("@@LiveSessionActivity", "setViewActive: ")
        showShowcase()
        if (deferredShowcase) {
            if (mLiveSessionViewModel.shouldHideControls()) {
                hideVideoBottomTopViews()
            }
        }
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        Logger.d("@@LiveSessionActivity", "onBlockedPackagesFetched")
        super.onBlockedPackagesFetched(blockedPackages)
        MainScope().launch {
            PermissionRequester(this@LiveSessionActivity).request(
                blockedPackages,
                BlockedPackagesCallback(
                    this,
                    this@LiveSessionActivity
                )
            )
        }
    }

    fun updateVideoCorners() {
        onTapAspectRatio()
        if (binding?.sidePanel?.visibility == View.GONE && binding?.raisedHandView?.visibility == View.GONE) {
            setVideoRoundCorners(false)
        } else {
            setVideoRoundCorners(true)
        }
    }

    fun handleOrientationChanges(isPortraitRequested: Boolean) {
        Logger.d("@@LiveSessionActivity", "handleOrientationChanges: isPortraitRequested: $isPortraitRequested")
        if (isPortraitRequested) {
            //make it default portrait
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            //background remove runtime
            binding?.bottomBar?.tvSelectedTab?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
            binding?.bottomBar?.tvOtherTab?.setBackgroundResource(0)

            if (mLiveSessionViewModel.isViewOnlyMode()) {
                binding?.bottomBar?.tvOtherTab?.hide()
            }

            binding?.clLandscapeControls?.hide()

            binding?.videoContainer?.let {
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.startToStart =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.topToTop =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                constraintParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                constraintParams.height = 0
                constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT

                constraintParams.matchConstraintPercentHeight = 0.4f

                constraintParams.setMarginStart(0)
                constraintParams.setMarginEnd(0)
                constraintParams.topMargin = 0
                constraintParams.bottomMargin = 0
                it.layoutParams = constraintParams
            }

            binding?.bottomBar?.root?.visibility = View.VISIBLE

            //set group
            binding?.contentGroup?.let {
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.bottomToBottom =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.endToEnd =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.startToStart =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.topToBottom =
                    if (binding != null && binding?.bottomBar != null && binding?.bottomBar?.root != null) binding?.bottomBar?.root!!.id else null!!
                constraintParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                constraintParams.height = 0
                constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                it.layoutParams = constraintParams
            }

            if (mLiveSessionViewModel.isSpeakerGridEnabled()) {
                //set speaker grid constraintParams runtime
                binding?.speakerControls?.speakerGrid?.let {
                    val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                    constraintParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.startToStart =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.root != null) binding?.speakerControls?.root!!.id else null!!
                    constraintParams.endToEnd =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.root != null) binding?.speakerControls?.root!!.id else null!!
                    constraintParams.bottomToBottom =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.root != null) binding?.speakerControls?.root!!.id else null!!
                    constraintParams.setMarginEnd(0)
                    it.layoutParams = constraintParams
                }
            }

            setVideoRoundCorners(false)

            binding?.speakerControls?.ivLandscapeOption?.hide()
        } else {
            prepareForLandscape()
            //make it default landscape
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            //hide bottom bar
            binding?.bottomBar?.root?.visibility = View.GONE

            val marginSize = DisplayUtils.dpToPx(13.0f, this).toInt()

            binding?.clLandscapeControls?.show()

            //set video view constraintParams runtime
            binding?.videoContainer?.let {
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.startToStart =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.topToTop =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.bottomToBottom =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.endToStart =
                    if (binding != null && binding?.endAnchor != null) binding?.endAnchor!!.id else null!!
                constraintParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                constraintParams.width = 0
                constraintParams.setMarginStart(marginSize)
                constraintParams.setMarginEnd(marginSize)
                constraintParams.topMargin = marginSize
                constraintParams.bottomMargin = marginSize
                it.layoutParams = constraintParams
            }

            binding?.contentGroup?.let {
                //set group
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.bottomToBottom =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.endToEnd =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                constraintParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                constraintParams.topToTop =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.height = 0
                constraintParams.matchConstraintPercentWidth = 0.4f
                constraintParams.width = 0
                it.layoutParams = constraintParams
            }

            if (mLiveSessionViewModel.isSpeakerGridEnabled()) {
                //set speaker grid constraintParams runtime
                binding?.speakerControls?.speakerGrid?.let { cvRoot ->
                    val constraintParams = cvRoot.layoutParams as ConstraintLayout.LayoutParams
                    constraintParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.endToStart =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.anchorView != null) binding?.speakerControls?.anchorView!!.id else null!!
                    constraintParams.startToEnd =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.tvLabel != null) binding?.speakerControls?.tvLabel!!.id else null!!
                    constraintParams.bottomToBottom =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.tvLabel != null) binding?.speakerControls?.tvLabel!!.id else null!!
                    constraintParams.topToTop =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.tvLabel != null) binding?.speakerControls?.tvLabel!!.id else null!!
                    constraintParams.setMarginEnd(getDimensionFromResources(resources, R.dimen._12sdp).roundToInt())
                    cvRoot.layoutParams = constraintParams
                }
            }

            setVideoRoundCorners(true)

            binding?.speakerControls?.ivLandscapeOption?.show()
        }

        handleExoViewAspectRatio(0, 0)
        updateLayoutAfterOrientationChange()
    }

    // broadcasts the student's mic status
    fun postStudentAudioStatus(isMute: Boolean) {
        Logger.d("@@LiveSessionActivity", "postStudentAudioStatus: isMute: $isMute")
        if (mLiveSessionViewModel.shouldSendMicStatus()) {
            HmsSdkHolder.getHmsSdk()?.sendBroadcastMessage(
                "",
                if (isMute) "STUDENT_MIC_MUTED" else "STUDENT_MIC_UNMUTED",
                object : HMSMessageResultListener {
                    override fun onError(error: HMSException) {
                        Logger.d("@@LiveSessionActivity", "postStudentAudioStatus: onError: isMute: $isMute")
                    }

                    override fun onSuccess(hmsMessage: HMSMessage) {
                        Logger.d("@@LiveSessionActivity", "postStudentAudioStatus: onSuccess: isMute: $isMute")
                    }
                }
            )
        }
    }

    fun setVolumeControl() {
        Logger.d("@@LiveSessionActivity", "setVolumeControl: ")
        if (binding?.volumeControl?.root?.tag == true) {
            binding?.volumeControl?.root?.tag = false
            binding?.volumeControl?.root?.hide()
        } else {
            binding?.volumeControl?.root?.tag = true
            binding?.volumeControl?.root?.show()
        }
    }

    fun readPlayerState() {
        if (::simpleExoplayer.isInitialized) {
            val playWhenReady = simpleExoplayer.playWhenReady
            val windowIndex = simpleExoplayer.currentWindowIndex
            val cur = simpleExoplayer.contentPosition.toInt()
            val max = 0
            cur.coerceAtLeast(max)
        }
    }

    fun checkInternetConnection() {
        Logger.d("@@LiveSessionActivity", "checkInternetConnection: ")
        if (!mLiveSessionViewModel.isSessionEnded() && mLiveSessionViewModel.getNetworkChecker()?.isConnected(this) == false) {
            val message = getString(R.string.no_internet_error)
            showMessage(message)
        }
    }

    fun handleSessionMetaDataFromJoinApi(metaData: MetaDataStateFromDB?) {
        Log.i("@@LiveSessionActivity", "handleSessionMetaDataFromJoinApi invoked with metadata: $metaData")
        if (!mLiveSessionViewModel.isViewOnlyMode()) {
            if (metaData?.session != null) {
                mLiveSessionViewModel.setMetaDataAvailable(true)
                mLiveSessionViewModel.setSessionMetaData(metaData.session)
                mLiveSessionViewModel.applySessionMetaData(metaData.session)
                if (isTutor) {
                    mLiveSessionViewModel.setCameraEnabled(metaData.session?.cam == true)
                    mLiveSessionViewModel.setMicEnabled(metaData.session?.mic == true)
                }

                //handle student
                metaData.peer?.let {
                    val pcSession = it.pcSession
                    mLiveSessionViewModel.setPcSession(pcSession)
                    mLiveSessionViewModel.updatePcSession(pcSession)
                }
            } else {
                mLiveSessionViewModel.setMetaDataAvailable(false)
            }
        }
    }

    fun preparePlayer(videoUrl: String) {
        Logger.d("@@LiveSessionActivity", "preparePlayer: videoUrl: $videoUrl")
        val uri = Uri.parse(videoUrl)
        val mediaItem = if (streamFormat == "HLS") {
            buildHlsMediaSource(uri)
        } else {
            buildDashMediaSource(uri)
        }
        simpleExoplayer.setMediaSource(mediaItem)
        simpleExoplayer.prepare()
    }

    fun toggleScalingType() {
        Logger.d("@@LiveSessionActivity", "setWebRtcScalingType: current scaling: ${mLiveSessionViewModel.getScalingType()}")

        binding?.videoContainer?.apply {
            this.layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = binding?.parentContainer?.id!!
                endToEnd = binding?.parentContainer?.id!!
                topToTop = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                endToStart = ConstraintLayout.LayoutParams.UNSET
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        if (mLiveSessionViewModel.getScalingType() == SCALE_ASPECT_FIT.name) {
            mLiveSessionViewModel.setScalingType(SCALE_ASPECT_FILL.name)
            binding?.surfaceViewRenderer?.setScalingType(SCALE_ASPECT_FILL)
            Logger.d("@@LiveSessionActivity", "setWebRtcScalingType: now set to: ${mLiveSessionViewModel.getScalingType()}")

            binding?.surfaceViewRenderer?.requestLayout()
        } else if (mLiveSessionViewModel.getScalingType() == SCALE_ASPECT_FILL.name) {
            mLiveSessionViewModel.setScalingType(SCALE_ASPECT_FIT.name)
            binding?.surfaceViewRenderer?.setScalingType(SCALE_ASPECT_FIT)
            Logger.d("@@LiveSessionActivity", "setWebRtcScalingType: now set to: ${mLiveSessionViewModel.getScalingType()}")

            binding?.surfaceViewRenderer?.requestLayout()
        }
    }

    private fun updateRaiseHandStatus(metaData: String?) {
        Logger.d("@@LiveSessionActivity", "updateStudentRaiseHandStatus: ")
        try {
            val handRaiseState = Gson().fromJson(metaData, HMSMetaData::class.java).isHandraiseEnable

            val hasHandRaiseBeenDisabledByTutor = handRaiseState == "HANDRAISE_DISABLED"

            if (hasHandRaiseBeenDisabledByTutor) {
                mLiveSessionViewModel.setHandRaiseEnabled(false)
                genericCustomToastMessage(
                    getString(co.valmera.app.R.string.tutor_has_disabled_handraise),
                    co.valmera.app.R.drawable.ic_new_hand_raise_message
                )
                removeRaisedHand()
            } else if (handRaiseState == "HANDRAISE_ENABLED") {
                mLiveSessionViewModel.setHandRaiseEnabled(true)
                mLiveSessionViewModel.setHandRaiseAction(
                    HandRaiseAction.HR_NONE
                )
            }
        } catch (ex: Exception) {
            Logger.d("@@LiveSessionActivity", "updateStudentRaiseHandStatus: ERROR: ${ex.message}")
        }
    }

    private fun checkPermissions() {
        Logger.d("@@LiveSessionActivity", "checkPermission: ")
        if (chatMessages.all { hasPermission(it) }) {
            observeNetworkChange()
            observeInternetConnection()
        } else {
            requestPermissions()
        }
    }

    private fun updateMicStatus(micMuted: Boolean) {
        if (!micMuted) {
            binding?.controlsLayout?.micIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(resources, co.valmera.app.R.drawable.ic_new_mic, theme)
            )
            genericCustomToastMessage(
                getString(co.valmera.app.R.string.mic_enabled),
                co.valmera.app.R.drawable.ic_new_microphone_toast_on
            )
        } else {
            binding?.controlsLayout?.micIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    co.valmera.app.R.drawable.ic_new_mic_off,
                    theme
                )
            )
            genericCustomToastMessage(
                getString(co.valmera.app.R.string.mic_disabled),
                co.valmera.app.R.drawable.ic_new_microphone_toast_off
            )
        }
    }

    private fun leaveHmsRoom() {
        HmsSdkHolder.getHmsSdk()?.leave(object : HMSActionResultListener {
            override fun onError(error: HMSException) {
                trackHmsError(error, HmsErrorEvent.HMS_ERR_END_ROOM)
                onHmsRoomLeft()
            }

            override fun onSuccess() {
                onHmsRoomLeft()
            }
        })
    }

    private fun trackEvent(eventName: String, sessionID: String, batchCode: String) {
        try {
            val prop = HashMap<String, Any>()
            prop["screen_name"] = "live_class_screen"
            prop["session_id"] = sessionID
            prop["batch_code"] = batchCode
            if (mLiveSessionViewModel.getSessionInfo().getTutorId() != -1) {
                prop["tutor_id"] = mLiveSessionViewModel.getSessionInfo().getTutorId()
            }
            Analytics.logEvent(eventName, prop, this)
        } catch (ex: Exception) {
            CommonUtils.logException(ex)
        }
    }

    private fun setupDependencies() {
        Logger.d("@@LiveSessionActivity", "setupDependencies: ")
        activityComponent.inject(this)
        isTutor = dataManager.getUserType() == OnboardingUtils.UserRole.TUTOR.value
        isStudent = if (isTutor) 0 else 1
        chatMessages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dataManager.getUserType() == OnboardingUtils.UserRole.TUTOR.value) {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE
                )
            } else {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE
                )
            }
        } else {
            if (dataManager.getUserType() == OnboardingUtils.UserRole.TUTOR.value) {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }


        if (VersionChecks.shouldUseReadStoragePermission()) {
            chatMessages.apply {
                remove(Manifest.permission.WRITE_EXTERNAL_STORAGE) // remove
                add(Manifest.permission.READ_EXTERNAL_STORAGE) // add
            }
        }

        if (VersionChecks.shouldSkipReadStoragePermission()) {
            chatMessages.apply {
                remove(Manifest.permission.READ_EXTERNAL_STORAGE) // remove
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            chatMessages.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }

    private fun onSessionTimerTick(millisUntilFinished: Long) {
        if (millisUntilFinished == sessionStartTime - 5) {
            if (layoutMode != 1) {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
            } else {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.VISIBLE
            }
        } else {
            if (millisUntilFinished == 300L) {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
                showSnackbar(
                    getString(co.valmera.app.R.string.live_class_end),
                    5000,
                    SessionEventType.SESSION_TIMER_UPDATE.ordinal
                )
            } else if (millisUntilFinished == 295L) {
                if (layoutMode != 1) {
                    binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
                } else {
                    binding?.controlsLayout?.sessionEndWarning?.visibility = View.VISIBLE
                }
            } else if (millisUntilFinished == 0L) {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
                mLiveSessionViewModel.setSessionTimeUp(true)
                try {
                    if (shouldRelaunch) {
                        val sessionIntent = Intent(this, LiveSessionActivity::class.java)
                        val flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        sessionIntent.flags = flags
                        startActivity(sessionIntent)
                    }
                    prepareSessionEnd()
                    runDelayed({
                        updateSessionEndState(true)
                        closeSession()
                    }, 6000L)
                } catch (ex: Exception) {
                    CommonUtils.logException(ex)
                }
            }
        }
    }

    private fun checkSecurePackages() {
        Logger.d("@@LiveSessionActivity", "checkSecurePackages: ")
        val sp = getSharedPreferences("blocked_packages", MODE_PRIVATE)
        val blockedPackagesListStr = sp.getString("packages", null)

        if (ValueUtils.isNotEmpty(blockedPackagesListStr)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val list = Gson().fromJson<ArrayList<String>>(blockedPackagesListStr, type)
                handleBlockedPackages(list)
            } catch (e: Exception) {
                Logger.e("@@LiveSessionActivity",
                    e.message ?: "Exception while parsing blocked packages in LiveSessionActivity : 3795"
                )
            }
        }
        if (!ValueUtils.isNotEmpty(blockedPackagesListStr)) handleBlockedPackages(arrayListOf())
    }

    private fun updateBannerVisibility(isToBeShown: Boolean) {
        if (isToBeShown) {
            binding?.bannerLayout?.root?.let { ValueUtils.show(it) }
            binding?.bannerLayout?.bannerImage?.let { image -> Glide.with(this@LiveSessionActivity).load(dataManager.getBannerImageUrl()).into(image) }
        } else {
            binding?.bannerLayout?.root?.let { ValueUtils.hide(it) }
        }
    }

    private fun trackHmsError(e: HMSException, event: HmsErrorEvent) {
        val isSessionStarted = mLiveSessionViewModel.isClassStarted()
        val map = HashMap<String, Any?>()
        map["errorType"] = event.name
        map["classStarted"] = isSessionStarted
        map["isAgora"] = isAgora.toString()
        HmsSdkHolder.getHmsSdk()?.let {
            it.room?.hlsStreamingState?.let { map.put("hmsStreamingState", it.running) }
        }
        e.localizedMessage?.let { map["localisedMsg"] = it + e.code }
        map["message"] = e.message + e.code
        map.putAll(e.toAnalyticsProperties())
        Analytics.logEvent("live_error", map, this)
    }

    fun rejoinHmsSession() {
        Logger.d("@@LiveSessionActivity", "rejoinHMSSession: ")
        if (shouldRejoin) {
            if (HmsSdkHolder.getHmsSdk() == null) {
                HmsSdkHolder.setSdk(
                    HMSSDK.Builder(this)
                        .setTrackSettings(buildTrackSettings())
                        .build())
            }
            val metaData = (if (isTutor) {
                val hasMicOn = if (mLiveSessionViewModel.getMetaDataValues().mic)
                    "TUTOR_MIC_UNMUTED"
                else
                    "TUTOR_MIC_MUTED"

                val hasCamOn = if (mLiveSessionViewModel.getMetaDataValues().cam)
                    "TUTOR_VIDEO_ENABLED"
                else
                    "TUTOR_VIDEO_DISABLED"

                val isChatEnabled = if (HmsSdkHolder.isChatDisabled().not())
                    "CHAT_ENABLED"
                else
                    "CHAT_DISABLED"

                HmsSdkHolder.saveSessionSettings(
                    mLiveSessionViewModel.getMetaDataValues().mic.not(),
                    mLiveSessionViewModel.getMetaDataValues().cam.not(),
                    HmsSdkHolder.isChatDisabled(),
                    dataManager.isSessionFlagEnabled(),
                    mLiveSessionViewModel.getSessionMetaFlag()
                )
                HMSMetaData(
                    chatRole = isChatEnabled,
                    tutorMic = hasMicOn,
                    tutorCam = hasCamOn,
                    callEndTimestamp = mLiveSessionViewModel.getSessionMetaFlag()
                )
            } else {
                null
            })
            val tokenData =
                if (metaData != null) {
                    HMSConfig(
                        dataManager.getUserName() ?: "",
                        mLiveSessionViewModel.getAuthToken(),
                        Gson().toJson(metaData)
                    )
                } else
                    HMSConfig(dataManager.getUserName() ?: "", mLiveSessionViewModel.getAuthToken())
            HmsSdkHolder.getHmsSdk()?.join(tokenData, this)
        }
    }

    fun showShowcase() {
        if (!isShowcaseShown()) {
            val skipListener = View.OnClickListener {
                it.setOnClickListener(null)
                onCloseClick(it)
            }
            
            val showcaseCta2Listener = View.OnClickListener {
                it.setOnClickListener(null)
                onShowcaseClick(it)
            }

            val showcaseCallback = ShowcaseCallbackImpl()

            val showTutorShowcase = {
                showFancyShowCase(
                    null,
                    getString(R.string.openvidu_showcase_tutor_overview_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.openvidu_showcase_tutor_overview_title),
                            getString(R.string.openvidu_showcase_student_overview_desc1),
                            getString(R.string.openvidu_showcase_tutor_overview_desc2),
                            getString(R.string.skip),
                            getString(R.string.fancyshowcase_overview_cta2),
                            skipListener,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )

                showFancyShowCase(
                    binding?.contentBinding?.tutorRotateIcon,
                    getString(R.string.openvidu_showcase_tutor_rotate_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.openvidu_showcase_tutor_rotate_title),
                            getString(R.string.openvidu_showcase_tutor_rotate_desc1),
                            getString(R.string.openvidu_showcase_tutor_rotate_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )

                showFancyShowCase(
                    binding?.chatIcon,
                    getString(R.string.openvidu_showcase_tutor_chat_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.chat),
                            getString(R.string.openvidu_showcase_tutor_chat_desc1),
                            getString(R.string.openvidu_showcase_tutor_chat_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )
                
                showFancyShowCase(
                    binding?.contentBinding?.tutorSignalView,
                    getString(R.string.openvidu_showcase_tutor_signal_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.openvidu_showcase_tutor_signal_title),
                            getString(R.string.openvidu_showcase_tutor_signal_desc1),
                            getString(R.string.openvidu_showcase_tutor_signal_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback, FocusShape.ROUNDED_RECTANGLE
                )

                // The room step's listener is built but never added to the showcase
                ShowcaseInflateListener { view ->
                    setupShowcase(
                        view,
                        getString(R.string.room),
                        getString(R.string.openvidu_showcase_tutor_room_desc1),
                        getString(R.string.openvidu_showcase_tutor_room_desc2),
                        null,
                        getString(R.string.finish),
                        null,
                        showcaseCta2Listener
                    )
                }
            }

            val showStudentShowcase = {
                showFancyShowCase(
                    null,
                    getString(R.string.openvidu_showcase_student_overview_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.openvidu_showcase_tutor_overview_title),
                            getString(R.string.openvidu_showcase_student_overview_desc1),
                            getString(R.string.openvidu_showcase_tutor_overview_desc2),
                            getString(R.string.skip),
                            getString(R.string.fancyshowcase_overview_cta2),
                            skipListener,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )
                
                showFancyShowCase(
                    binding?.chatIcon,
                    getString(R.string.openvidu_showcase_student_chat_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.chat),
                            getString(R.string.openvidu_showcase_student_chat_desc1),
                            getString(R.string.openvidu_showcase_student_chat_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )
                
                showFancyShowCase(
                    binding?.contentBinding?.studentSignalIcon,
                    getString(R.string.openvidu_showcase_student_signal_id),
                    ShowcaseInflateListener { view ->
                        setupShowcase(
                            view,
                            getString(R.string.openvidu_showcase_tutor_signal_title),
                            getString(R.string.openvidu_showcase_tutor_signal_desc1),
                            getString(R.string.openvidu_showcase_tutor_signal_desc2),
                            null,
                            getString(R.string.finish),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback, FocusShape.ROUNDED_RECTANGLE
                )
            }

            if (isTutor) showTutorShowcase() else showStudentShowcase()
            startShowcases()
        } else {
            deferredShowcase = true
        }
    }

    fun refreshTrackParameters() {
        // Only touch the selector once it has been set up
        if (::trackSelector.isInitialized) {
            trackSelector.parameters
        }
    }

    fun checkTutorMetaData(metadata: String?) {
        Logger.d("@@LiveSessionActivity", "checkTutorMetaData: ")
        metadata?.let {
            if (it.isNotEmpty()) {
                try {
                    val mHMSMetaData = Gson().fromJson(it, HMSMetaData::class.java)

                    when (mHMSMetaData.micStatus) {
                        "TUTOR_MIC_MUTED" -> AppSessionRegistry.getInstance().getRxBus().send(TutorAudioDisabledEvent())
                        "TUTOR_MIC_UNMUTED" -> AppSessionRegistry.getInstance().getRxBus().send(TutorAudioEnabledEvent())
                    }

                    when (mHMSMetaData.videoStatus) {
                        "TUTOR_VIDEO_ENABLED" -> AppSessionRegistry.getInstance().getRxBus().send(TutorVideoEnabledEvent())
                        "TUTOR_VIDEO_DISABLED" -> AppSessionRegistry.getInstance().getRxBus().send(TutorVideoDisabledEvent())
                    }

                    when (mHMSMetaData.chatStatus) {
                        "CHAT_ENABLED" -> {
                            if (AppSessionRegistry.getInstance().getChatDisabledFlag().get()) {
                                AppSessionRegistry.getInstance().getRxBus().send(ChatEnabledEvent())
                            }
                        }
                        "CHAT_DISABLED" -> {
                            if (!AppSessionRegistry.getInstance().getChatDisabledFlag().get()) {
                                AppSessionRegistry.getInstance().getRxBus().send(ChatDisabledEvent())
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.e("@@LiveSessionActivity", "checkTutorMetaData: ERROR: ${e.message}")
                }
            }
        }
    }

    fun updateVideoPlaceholder(show: Boolean) {
        if (show) {
            binding?.videoPlaceholder?.show()
        } else {
            if (mLiveSessionViewModel.getHandRaiseAction().value != HandRaiseAction.HR_REQ
                && mLiveSessionViewModel.getHandRaiseAction().value != HandRaiseAction.HR_ACC) {
                binding?.videoPlaceholder?.show()
                return
            }
            // Hand raise requested or accepted: only when the video container is gone
            if (binding?.videoContainer?.visibility == View.GONE) {
                binding?.videoPlaceholder?.show()
            }
        }
    }

    fun reportLiveError(ex: Exception?, type: HmsErrorEvent, desc: String) {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["errorType"] = type.name
        hashMap["classStarted"] = mLiveSessionViewModel.isClassStarted()
        hashMap["isAgora"] = this.isAgora.toString()
        hashMap["description"] = desc

        HmsSdkHolder.getHmsSdk()?.room?.let { room ->
            room.hlsStreamingState?.let { state -> hashMap["hmsStreamingState"] = state.running }
        }

        if (ex != null) {
            ex.localizedMessage?.let { e -> hashMap["message"] = e }
        }

        if (ex != null) {
            ex.message?.let { m -> hashMap["localisedMsg"] = m }
        }

        Analytics.logEvent("live_error", hashMap, this)
    }

    fun reportAudioError(e: Exception?, showToast: Boolean) {
        if (showToast) showToast(R.string.label_audio_error_live_error)

        val map: HashMap<String, Any> = HashMap()
        map["class_started"] = mLiveSessionViewModel.isClassStarted()
        map["is_agora"] = this.isAgora ?: -1

        HmsSdkHolder.getHmsSdk()?.room?.let { room ->
            room.hlsStreamingState?.let { state -> map["hms_streaming_state"] = state.running }
        }

        map["exception"] = JSONObject().apply { put("stackTrace", Log.getStackTraceString(e)) }
        map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_AUDIO
        map["ex_msg"] = e?.message.toString()
        map["ex_c_msg"] = e?.cause?.message.toString()
        Analytics.logEvent("live_error", map, this)
        CommonUtils.logException(e)
    }

    fun setStatusText(statusString: String?) {
        binding?.constraintBinding?.statusView?.text = statusString
    }

    fun syncMediaState() {
        if (!mLiveSessionViewModel.getMetaDataValues().cam) {
            runOnUiThread { showPausedMessage() }
        }
        if (!mLiveSessionViewModel.getMetaDataValues().mic) {
            mLiveSessionViewModel.setMicEnabled(!mLiveSessionViewModel.getMetaDataValues().mic)
            runOnUiThread { showMicOffMessage() }
        }

        mLiveSessionViewModel.hardUpdateMediaStates()
    }

    fun reportLiveError(exoError: ExoPlaybackException, isBackground: Boolean) {
        Logger.d(TAG, "reportError")
        if (isBackground) {
            val errorMsg = getString(R.string.label_error_live_error, "10${exoError.type}")
            showToast(errorMsg)
        }
        val map = hashMapOf<String, Any>(
            "class_started" to mLiveSessionViewModel.isClassStarted(),
            "is_agora" to (isAgora ?: -1)
        )
        HmsSdkHolder.getHmsSdk()?.room?.hlsStreamingState?.let {
            map["hms_streaming_state"] = it.running
        }
        val stackTrace = Log.getStackTraceString(exoError)
        Logger.d(TAG, "2. stackTrace: $stackTrace")
        map["exception"] = JSONObject().apply {
            put("stackTrace", stackTrace)
        }
        when (exoError.type) {
            ExoPlaybackException.TYPE_UNEXPECTED -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_UNEXPECTED.name
                map["ex_msg"] = exoError.unexpectedException.message.toString()
                map["ex_c_msg"] = exoError.unexpectedException.cause?.message.toString()

            }
            ExoPlaybackException.TYPE_RENDERER -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_RENDERER.name
                map["ex_msg"] = exoError.rendererException.message.toString()
                map["ex_c_msg"] = exoError.rendererException.cause?.message.toString()
            }
            ExoPlaybackException.TYPE_SOURCE -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_SOURCE.name
                map["ex_msg"] = exoError.sourceException.message.toString()
                map["ex_c_msg"] = exoError.sourceException.cause?.message.toString()
            }
            ExoPlaybackException.TYPE_REMOTE -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_REMOTE.name
                map["ex_msg"] = exoError.message.toString()
                map["ex_c_msg"] = exoError.cause?.message.toString()
            }
        }
        Analytics.logEvent("live_error", map, this)
        // Report the full exception
        CommonUtils.logException(exoError)
    }

    fun updateVideoState(isEnabled: Boolean) {
        if (isTutor) {
            if (isEnabled) {
                binding?.layoutTutorControls?.ivVideo?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_video, theme)
                )
                genericCustomToastMessage(getString(R.string.video_resumed), R.drawable.ic_new_video_on)
                binding?.layoutVideoPaused?.root?.hide()
            } else {
                binding?.layoutTutorControls?.ivVideo?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_video_of, theme)
                )
                genericCustomToastMessage(getString(R.string.video_paused), R.drawable.ic_new_video_off)
            }
            setStatusText(getMuteMessage(isEnabled, true))
            updateBannerVisibility(!isEnabled)
            HmsSdkHolder.muteCam(!isEnabled)
            mLiveSessionViewModel.setCameraEnabled(isEnabled)


        } else {
            if (isEnabled.not()) {
                binding?.ivVideoOff?.show()
            } else {
                binding?.ivVideoOff?.hide()
            }
        }
    }

    fun hideStudentLoader() {
        Logger.d(TAG, "hideLiveClassStudentLoader: ")
        binding?.studentLoader?.root?.hide()
        binding?.liveClassLoader?.root?.hide()
        binding?.sessionLoader?.root?.hide()
    }

    // Checks the attendees every 5 seconds of session time ("mm:ss")
    fun monitorSessionPeriodically(time: String) {
        // Parses the last two fields as "mm:ss" session time. A malformed value such as "5" throws
        // and is only logged, so monitoring silently skips that tick.
        try {
            val parts = time.split(":")
            val minutes = parts[parts.size - 2].trim().toInt()
            val seconds = parts[parts.size - 1].trim().toInt()
            val totalDur = (minutes * 60) + seconds
            if (seconds != 0) {
                if (totalDur % 5 == 0) {
                    if (mLiveSessionViewModel.getLastMonitoredSecond() != totalDur) {
                        mLiveSessionViewModel.updateLastMonitoredSecond(totalDur)
                        val attendeesMap = AppSessionRegistry.getInstance().attendees
                        if (attendeesMap.size <= 1) {
                            Logger.d("@@LiveSessionActivity", "monitorSessionPeriodically: no-attendees")
                            showEndSessionDialog()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, "monitorSessionPeriodically: ERROR: ${e.message}")
        }
    }

    fun requestPermissions() {
        ActivityCompat.requestPermissions(this, chatMessages.toTypedArray(), 16)
    }

    fun setupShowcase(
        view: View, title: String?, description1: String?,
        description2: String?, cta1: String?, cta2: String?,
        callback1: View.OnClickListener?, callback2: View.OnClickListener?
    ) {
        titleView = view.findViewById(R.id.fancyshowcase_title)
        titleView = view.findViewById(R.id.fancyshowcase_title)
        description1View = view.findViewById(R.id.fancyshowcase_description1)
        description2View = view.findViewById(R.id.fancyshowcase_description2)
        controlsLayout = view.findViewById(R.id.fancyshowcase_cta1)
        bottomControlsLayout = view.findViewById(R.id.fancyshowcase_cta2)
        cta1Text = view.findViewById(R.id.fancyshowcase_cta1_txt)
        statusText = view.findViewById(R.id.fancyshowcase_cta2_txt)

        if (callback1 != null) {
            controlsLayout?.setOnClickListener(callback1)
        }

        if (callback2 != null) {
            bottomControlsLayout?.setOnClickListener(callback2)
        }

        if (TextUtils.isEmpty(title)) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.text = title
        }

        if (TextUtils.isEmpty(description1)) {
            description1View?.visibility = View.GONE
        } else {
            description1View?.text = description1
        }

        if (TextUtils.isEmpty(description2)) {
            description2View?.visibility = View.GONE
        } else {
            description2View?.text = description2
        }

        if (TextUtils.isEmpty(cta1)) {
            controlsLayout?.visibility = View.GONE
        } else {
            controlsLayout?.visibility = View.VISIBLE
            adjustLayoutMargins()
            cta1Text?.text = cta1
        }

        if (TextUtils.isEmpty(cta2)) {
            bottomControlsLayout?.visibility = View.GONE
        } else {
            bottomControlsLayout?.visibility = View.VISIBLE
            statusText?.text = cta2
        }
    }

    fun updateMicState(isEnabled: Boolean) {
        if (isTutor) {
            if (isEnabled) {
                binding?.layoutTutorControls?.ivMic?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_mic, theme)
                )
                genericCustomToastMessage(getString(R.string.mic_enabled), R.drawable.ic_new_microphone_toast_on)
            } else {
                binding?.layoutTutorControls?.ivMic?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_mic_off, theme)
                )
                genericCustomToastMessage(getString(R.string.mic_disabled), R.drawable.ic_new_microphone_toast_off)
            }
            setStatusText(getMuteMessage(mLiveSessionViewModel.getMetaDataValues().cam, true))
            HmsSdkHolder.muteMic(!isEnabled)
            mLiveSessionViewModel.setMicEnabled(isEnabled)
        } else {
            if (isEnabled.not())
                binding?.ivMicOff?.show()
            else
                binding?.ivMicOff?.hide()
        }

    }

    fun onPositionUpdate(position: Long = 0L) {}

    override fun getSupportedTypes(): IntArray = IntArray(0)

    override fun onChangeTrackStateRequest(details: HMSChangeTrackStateRequest) {}

    fun trackCaller(callerHash: Int, fromMethod: String) {}

    // region Members the pieces call and no piece defines

    // Status and connecting views
    fun hideProgressViews() {
        binding?.progressBar?.hide()
        binding?.progressView?.hide()
        binding?.llLoading?.hide()
    }

    fun updateConnectionViews() {
        val connected = mLiveSessionViewModel.isSessionConnected()
        binding?.llConnecting?.visibility = if (connected) View.GONE else View.VISIBLE
        binding?.tvConnecting?.visibility = if (connected) View.GONE else View.VISIBLE
    }

    fun onTitleChanged(title: String) {
        binding?.tvStatus?.text = title
        binding?.llStatus?.show()
    }

    fun onRoomNameChanged(name: String) {
        binding?.tvSessionTitle?.text = name
    }

    fun showSessionViews() {
        binding?.llSessionTitle?.show()
        binding?.layoutHeader?.root?.show()
    }

    fun showStatusBar(message: String) = showHmsStatus(message)

    fun setSystemUiFlags(visibility: Int) {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = visibility
    }

    fun setUpUi() {
        binding?.tvSessionTitle?.text = sessionTitle
        binding?.ivHandRaise?.visibility = if (isTutor) View.GONE else View.VISIBLE
    }

    fun setVideoVisibility(visible: Boolean) {
        binding?.flExoPlayer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun hideVideoView() = setVideoVisibility(false)

    fun showPlayerControls() {
        binding?.playerControls?.root?.show()
    }

    fun hideTimebarView() {
        binding?.layoutTimeBar?.root?.hide()
    }

    fun showBottomTopViews(show: Boolean) {
        binding?.layoutHeader?.root?.visibility = if (show) View.VISIBLE else View.GONE
        binding?.bottomControls?.root?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun hideHostControls() {
        binding?.layoutTutorControls?.root?.hide()
    }

    fun hideTutorLayout() {
        binding?.layoutTutorBrief?.root?.hide()
        binding?.surfaceViewTutor?.hide()
    }

    fun toggleScreenVisibility() = showBottomTopViews(binding?.layoutHeader?.root?.visibility != View.VISIBLE)

    fun toggleVideoOverlay(show: Boolean) {
        binding?.ivOverlay?.visibility = if (show) View.VISIBLE else View.GONE
        binding?.ivVideoOff?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showScreenShare() {
        binding?.ivOverlay?.hide()
    }

    fun prepareForLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    fun updateLayoutAfterOrientationChange() {
        binding?.clRootLayout?.requestLayout()
    }

    /** After cleanup: a class the server ended shows its end screen; one left after an error closes. */
    fun updateSessionView() {
        binding?.llStatus?.hide()
        if (!isTutor || isFinishing) return
        if (mLiveSessionViewModel.isSessionEnded()) leaveSession() else if (isActivityFinishing) finish()
    }

    fun updateSessionUi() {
        binding?.tvSessionTitle?.text = sessionTitle
        updateConnectionViews()
    }

    fun setupSessionUi() {
        setUpUi()
        showSessionViews()
    }

    fun refreshSessionState() = updateSessionUi()

    fun refreshSessionUi() = updateSessionUi()

    fun refreshUi() = updateSessionUi()

    fun refreshPlayerLayout() {
        binding?.playerView?.show()
        binding?.flExoPlayer?.show()
    }

    fun refreshPlaybackUi() {
        if (::simpleExoplayer.isInitialized) {
            binding?.layoutPlayer?.tvPosition?.text = ValueUtils.formatTime(simpleExoplayer.currentPosition)
        }
    }

    fun preparePlaybackViews() {
        binding?.playerView?.player = simpleExoplayer
        binding?.studentLoader?.root?.hide()
    }

    fun updatePlaybackControls() {
        val playing = ::simpleExoplayer.isInitialized && simpleExoplayer.playWhenReady
        binding?.bottomControls?.ivPlayPause?.setImageResource(if (playing) R.drawable.ic_pause_new else R.drawable.ic_live_play)
    }

    fun updatePlaybackUi(state: Int = 0, isLive: Boolean = this.isLive) {
        updatePlaybackControls()
        binding?.layoutHeader?.tvLiveTag?.visibility = if (isLive) View.VISIBLE else View.GONE
        binding?.layoutPlayer?.ivLive?.visibility = if (state == 1 || isLive) View.VISIBLE else View.GONE
    }

    fun setPlaybackPosition() {
        if (::simpleExoplayer.isInitialized) lastPlaybackTime = simpleExoplayer.currentPosition
    }

    fun setPlaybackPositionDefault(position: Long = if (::simpleExoplayer.isInitialized) simpleExoplayer.currentPosition else 0L) {
        lastPlaybackTime = position
        isLive = ::simpleExoplayer.isInitialized && simpleExoplayer.isCurrentMediaItemLive &&
            simpleExoplayer.duration - position < LIVE_EDGE_MS
        updatePlaybackUi()
    }

    fun setPollVisible(visible: Boolean) {
        binding?.progressView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showPausedMessage() {
        binding?.tvPausedStatus?.text = getString(R.string.you_paused_video)
        binding?.tvPausedStatus?.show()
    }

    fun showMicOffMessage() {
        binding?.ivMicOff?.show()
    }

    fun setAudioEnabledUi(enabled: Boolean) {
        binding?.ivMicOff?.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    fun updateTutorMicIcon(enabled: Boolean) {
        binding?.layoutTutorControls?.ivMic?.setImageResource(if (enabled) R.drawable.ic_new_mic else R.drawable.ic_new_mic_off)
    }

    fun updateChatCountText() {
        val count = AppSessionRegistry.getInstance().getChatCount().value ?: 0
        findViewById<TextView>(R.id.tvNewMessageCount)?.text = count.toString()
    }

    fun onChatCountChanged(count: Int?) = updateChatCountText()

    fun updateSeekProgress(progress: Int) {
        binding?.layoutVolume?.seekBar?.progress = progress
    }

    fun updateViewVisibility(isMirror: Boolean) {
        binding?.surfaceViewRenderer?.setMirror(isMirror)
    }

    fun updateHandRaiseView() {
        binding?.raisedHandView?.visibility = if (mLiveSessionViewModel.isHandRaised()) View.VISIBLE else View.GONE
        binding?.tvHandRaise?.visibility = binding?.raisedHandView?.visibility ?: View.GONE
    }

    fun updateHandRaise(raised: Boolean) {
        mLiveSessionViewModel.setHandRaiseAction(if (raised) HandRaiseAction.HR_REQ else HandRaiseAction.HR_NONE)
        updateHandRaiseIcon(mLiveSessionViewModel.getHandRaiseAction().value ?: HandRaiseAction.HR_NONE)
    }

    fun updateHandRaiseStatus() = updateHandRaiseIcon(mLiveSessionViewModel.getHandRaiseAction().value ?: HandRaiseAction.HR_NONE)

    fun resetHandRaise() = updateHandRaise(false)

    fun resetHandRaiseDefault() {
        binding?.raisedHandView?.hide()
        binding?.tvHandRaise?.hide()
    }

    fun removeRaisedHand() {
        resetHandRaiseDefault()
        mLiveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
    }

    fun animateFloatingViews() {
        binding?.ivWatermark?.animate()?.alpha(0.5f)?.setDuration(500)?.start()
    }

    fun adjustLayoutMargins() = applySideMargins()

    fun setLoading(loading: Boolean) {
        mLiveSessionViewModel.setLoading(loading)
        binding?.llLoading?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun buildStatusText(cam: Boolean): String =
        getString(if (cam) R.string.video_resumed else R.string.tutor_has_turned_off_their_video)

    fun setMenuVisibility(visibility: Int) = setMenuVisibility(visibility, false)

    // Session flow
    fun onSessionConnected() {
        dismissNewDialogFragment()
        binding?.studentLoader?.root?.hide()
        binding?.liveClassLoader?.root?.hide()
        setLiveBadgeVisible(true)
        updateSessionUi()
    }

    fun onSessionStarted() {
        mLiveSessionViewModel.setSessionStarted(true)
        onSessionConnected()
    }

    fun setupChat() {
        observeChatCount()
    }

    fun setupParticipants() {
        setDefaultParticipantCount()
    }

    fun onPeersUpdated() = refreshParticipants()

    fun refreshParticipants() {
        val count = HmsSdkHolder.getHmsSdk()?.peers?.size ?: AppSessionRegistry.getInstance().getParticipants().size
        findViewById<TextView>(R.id.tvTotalParticipantCount)?.text = count.toString()
    }

    fun onRoleChanged() = refreshParticipants()

    fun joinSession() = joinHmsSession()

    fun isJoinRequired(): Boolean = HmsSdkHolder.getHmsSdk()?.room == null

    fun isJoinedAsParticipant(): Boolean = mLiveSessionViewModel.isStudentInWebRtc()

    fun isRejoining(): Boolean = paramList.rejoin || shouldRejoin

    fun resumeSession() {
        if (isTutor) callStartSession() else resumeStudentSession()
    }

    fun resumeStudentSession() {
        if (hlsUrl.hasText()) startPlayback(hlsUrl!!)
    }

    fun resetSession() {
        isSessionStarting = false
        mLiveSessionViewModel.setSessionStarted(false)
    }

    fun resetTutorState() {
        isCallEnding = false
        mLiveSessionViewModel.setReconnecting(false)
    }

    /** The class is being left: its state is dropped and the screen closes after cleanup. */
    fun clearSessionState() {
        isActivityFinishing = true
        mLiveSessionViewModel.clearSessionState()
    }

    /** A student's class is over: the end screen follows. */
    fun closeSession() {
        stopSession()
        if (!isFinishing) leaveSession()
    }

    fun prepareSessionEnd() {
        isCallEnding = true
        hideVideoBottomTopViews()
    }

    fun updateSessionEndState(ending: Boolean) {
        isCallEnding = ending
    }

    /** Back or the end button: the user confirms ending (tutor) or leaving (student) the class. */
    fun callLeaveSession() = showExitDialog()

    fun endCall() = callLeaveSession()

    fun onRoomEnded() {
        runOnUiThread { endLiveSession() }
    }

    fun onHmsRoomEnded() = onRoomEnded()

    fun onHmsRoomLeft() {
        runOnUiThread { leaveSession() }
    }

    fun onHmsEndErrorCancelled() {
        if (isTutor) endHmsRoom() else leaveHmsRoom()
    }

    /** The class goes live: a tutor starts it on the server, a student plays its stream. */
    fun startLiveSession() {
        if (isTutor) callStartSession() else hlsUrl?.takeIf { it.isNotEmpty() }?.let { startPlayback(it) }
    }

    fun startPublishing() {
        onPublishStarted(dataManager.getUserId().toString())
    }

    fun refreshParticipantsOnUi(roomId: String?) {
        runOnUiThread { refreshParticipants() }
    }

    fun hasPendingAction(): Boolean = pendingOption != null && createdPollData != null

    fun runPendingAction() {
        val poll = createdPollData ?: return
        val option = pendingOption ?: return
        submitPollOption(poll, option)
    }

    fun getTutorId(): Int = mLiveSessionViewModel.getSessionInfo().getTutorId()

    fun getPublishDelay(): Long = (mLiveSessionViewModel.getRejoinDelay() * 1000L).coerceAtLeast(0L)

    fun initDefaults() {
        isFirstLoad = true
        lastPlaybackTime = 0L
        binding?.root?.let { listenForClicks(it) }
    }

    /** Every control that onClick handles, wherever the layout places it, reports its taps there. */
    private fun listenForClicks(view: View) {
        if (view.id in CLICKABLE_IDS) view.setOnClickListener(this)
        if (view is ViewGroup) for (i in 0 until view.childCount) listenForClicks(view.getChildAt(i))
    }

    /** Reconnects start clean; failed calls and dropped connections show their dialogs. */
    fun initReconnectLogic() {
        mLiveSessionViewModel.setReconnecting(false)
        observeError()
    }

    fun registerEventListeners() = observeEvents()

    fun collectSessionUpdates() = observeSessionStore()

    fun logObserveError(e: Throwable) {
        Logger.e("@@LiveSessionActivity", "observeEvents: ${e.message}")
    }

    fun onUiThreadPosted() = updateSessionUi()

    fun stopAnalyticsTimer() {
        countDownTimer?.cancel()
    }

    fun onTimeout(delayTime: Long?, timeoutReached: Boolean) {
        if (timeoutReached) showHmsStatus(getString(R.string.waiting_for_video))
    }

    fun updateExitState(exiting: Boolean) {
        isActivityFinishing = exiting
    }

    fun isSharePromptAllowed(): Boolean = isTutor && !isActivityFinishing

    fun resetRoomView() {
        binding?.surfaceViewRenderer?.hide()
        binding?.remoteRenderer?.hide()
    }

    fun onQueueCompleted() = updateSessionUi()

    fun updateLiveMode(live: Boolean) {
        isLive = live
        updatePlaybackUi()
    }

    fun onTrackUpdateDeferred(type: HMSTrackUpdate, peer: HMSPeer, track: HMSTrack) {
        if (peer.hmsRole.name == "tutor") {
            when (type) {
                HMSTrackUpdate.TRACK_MUTED -> toggleVideoOverlay(true)
                HMSTrackUpdate.TRACK_UNMUTED -> toggleVideoOverlay(false)
                else -> {}
            }
        }
    }

    fun getVideoTrack(): HMSVideoTrack? = localVideoTrack ?: mLiveSessionViewModel.getRemoteVideoTrack()

    fun handlePeerJoined(userType: Int, peer: HMSPeer) {
        participantJoinedSession(userType, peer)
    }

    fun startShowcases() {
        showcaseQueue?.show()
    }

    fun isShowcaseShown(): Boolean = isShowcaseShownBefore()

    fun onShowcaseClick(view: View) {
        showcaseQueue?.current?.hide()
    }

    fun onCloseClick(view: View) {
        showcaseQueue?.cancel(true)
    }

    fun onBannerCancelClick(view: View) {
        binding?.liveClassLoader?.root?.hide()
    }

    fun onBannerConfirmClick(position: Int, view: View) {
        binding?.liveClassLoader?.root?.hide()
        joinSession()
    }

    fun onAlertDismissed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    // Player and media
    fun canGoLive(): Boolean = ::simpleExoplayer.isInitialized && !isLive

    fun goLive() = seekToLiveEdge()

    fun isStreamPaused(): Boolean = ::simpleExoplayer.isInitialized && !simpleExoplayer.playWhenReady

    fun isBroadcasting(): Boolean = isTutor

    fun handleFirstFrame() {
        binding?.studentLoader?.root?.hide()
        binding?.llPlaceholder?.hide()
    }

    fun onPlaybackEnded() {
        if (::simpleExoplayer.isInitialized) seekToLiveEdge()
    }

    fun onSkippedToNextItem() = setPlaybackPositionDefault()

    fun storePlaybackPosition() = setPlaybackPosition()

    fun clearHlsView() {
        binding?.hlsPlayerView?.player?.stop()
    }

    fun prepareZeroLagView() {
        binding?.surfaceViewRenderer?.show()
        binding?.playerView?.hide()
    }

    fun switchToWebRtcView() {
        prepareZeroLagView()
        mLiveSessionViewModel.setStudentInWebRtc(true)
    }

    fun setMuted(muted: Boolean) {
        isMuted = muted
        setAudioEnabledUi(!muted)
    }

    fun setMutedState(muted: Boolean) = setMuted(muted)

    fun setStudentMuted(muted: Boolean) {
        HmsSdkHolder.setStudentMicState(!muted)
        setMuted(muted)
    }

    fun setAudioMuted(muted: Boolean) {
        isAudioMuted = muted
        setMuted(muted)
    }

    fun isMicEnabled(): Boolean = mLiveSessionViewModel.getMetaDataValues().mic

    fun handleMicToggle(enabled: Boolean) = updateMicState(enabled)

    fun handleCameraToggle(enabled: Boolean) = updateVideoState(enabled)

    fun resetCameraIfFacing() {
        if (cameraFacingIndex == 0) rotateCamera(true)
    }

    fun rotateCamera(front: Boolean) = updateCameraOptionForTutor(front)

    fun onCameraSwitched(front: Boolean) {
        cameraFacingIndex = if (front) 1 else 0
    }

    fun toggleVolumeControl() {
        binding?.volumeControl?.root?.let { it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }

    fun onCameraOptionUpdated() {
        binding?.bottomControls?.ivFlipCamera?.isEnabled = true
    }

    fun onVideoDoubleTapped() = toggleAspectRatio()

    fun onRefreshRequested() = refreshParticipants()

    fun onTapAspectRatio() = onTapAspectRatioFullScreen()

    // Polls and hand raise
    fun isPollEnabled(): Boolean = mLiveSessionViewModel.settingsState.isPollsEnabled

    fun submitPollAnswer(poll: CreatedPollData, option: OptionData?) {
        option?.let { mLiveSessionViewModel.submitPollAnswer(poll, it.index ?: "") }
        option?.let { submitPollOption(poll, it) }
    }

    fun displayPoll(poll: CreatedPollData?, shouldShow: Boolean) {
        poll?.let { setPollData(it, shouldShow) }
    }

    fun showPollData(poll: CreatedPollData, option: OptionData) {
        setPollData(poll, true)
        pendingOption = option
    }

    fun showPollOnUi(show: Boolean) {
        findViewById<TextView>(R.id.tvPollCount)?.text = if (show) "1" else "0"
    }

    fun isScreenShared(): Boolean = mLiveSessionViewModel.isScreenShareOn()

    /** A raised hand is offered to withdraw (the cancel dialog); else the hand goes up (onClickBottomMenu). */
    fun raiseHand(isManual: Boolean) {
        if (isHandRaiseActive()) showCancelHandRaiseDialog(mLiveSessionViewModel.isChatOpen()) else onClickBottomMenu()
        updateHandRaiseIcon(mLiveSessionViewModel.getHandRaiseAction().value ?: HandRaiseAction.HR_NONE)
    }

    fun requestHandRaise() = raiseHand(true)

    fun handlePlaybackTap(raise: Boolean) {
        if (raise) onHandRaiseTapped(true) else handleControlsTap()
    }

    /** Behind the live edge a hand raise first asks to go live (the raise-hand confirmation). */
    fun showGoLiveDialog() = showRaiseHandDialog()

    fun onOverlayShown() {
        binding?.ivOverlay?.show()
    }

    fun onStatsForNerdsSelected() {
        StatsForNerdsDialog.newInstance().show(supportFragmentManager, getString(R.string.stats_for_nerds))
    }

    // Observers of the view model
    /** A failed server call: the error dialog offers to exit or retry. */
    fun onErrorMessage(message: String) {
        errorDialog?.setMessage(message)
        errorDialog?.show()
    }

    fun onToastMessage(message: String) = showToast(message)

    fun onErrorResponses(message: String) = showMessage(message)

    fun handleFallbackState(show: Boolean) {
        if (show) fallbackAlertDialog = createNetworkFailedDialog().also { it.show() } else fallbackAlertDialog?.dismiss()
    }

    /** Internet is there: the session is started (or rejoined); gone: the reconnect state shows. */
    fun onInternetChanged(connected: Boolean) {
        connectivityStatus = if (connected) "" else getString(R.string.no_internet_error)
        if (connected) initiateSession() else onReconnectResult(false)
    }

    // Blocked apps and permissions

    /** Whether this screen may not be shown: never, the screen is protected by FLAG_SECURE. */
    fun isScreenBlocked(): Boolean = false

    fun handleBlockedScreen() = finish()

    /** The blocked apps are known: which of them are installed is checked next. */
    fun handleBlockedPackages(packages: ArrayList<String>) = onBlockedPackagesFetched(packages)

    /** None of the blocked apps is installed: the class's connection is followed. */
    fun onSecurityChecked() {
        observeNetworkChange()
        observeInternetConnection()
    }

    /** A student with a blocked app installed is told which and leaves the class. */
    fun blockForInstalledApps(installed: List<String>) {
        showToast(installed.joinToString())
        finish()
    }

    // endregion
}
