package co.valmera.app.ui.antmedia.ui.session.activities

import android.annotation.SuppressLint
import android.content.Context
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import appsession.AppSessionRegistry
import chat.MessageType
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.HandRaiseMessage
import co.valmera.app.data.model.antmedia.Messages
import co.valmera.app.data.model.antmedia.SendNewMessage
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.gson.Gson
import common.ValueUtils
import databinding.LiveSessionBinding
import errors.HmsErrorEvent
import events.EndLiveSessionEvent
import events.PollCreatedEvent
import events.TutorMicMutedEvent
import events.TutorMicUnmutedEvent
import events.TutorVideoDisabledEvent
import events.TutorVideoEnabledEvent
import hms.HmsSdkHolder
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSHLSConfig
import live.hms.video.sdk.models.HMSHLSMeetingURLVariant
import live.hms.video.sdk.models.HMSHlsRecordingConfig
import live.hms.video.sdk.models.HMSMessage
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.HMSRoom
import logadapters.DefaultLogAdapter
import logging.LogConfig
import schedulers.SchedulerProvider
import util.DateFormatUtils
import util.Logger
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener, View.OnClickListener {

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private var binding : LiveSessionBinding? = null

    private lateinit var liveSessionViewModel: LiveSessionViewModel

    private lateinit var compositeDisposable: jv.a_2
    private var isActivityFinishing = false

    private var shouldRejoin = false
    private var isReconnecting = false
    private var isTutor = false
    private var isAudioMuted = false
    private var isAudioEnabled = false
    private var isTutorVideoWaiting = false
    private var isSessionActive = false
    private var isMuted = false
    private var isFirstLoad = true
    private var handRaiseState : Boolean? = false
    private var sessionId : String? =null

    private lateinit var controlsLayout: LinearLayout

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


        compositeDisposable = jv.a_2()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_session)
        liveSessionViewModel = ViewModelProvider(this, viewModelFactory).get(LiveSessionViewModel::class.java)
        binding?.viewModel = liveSessionViewModel
        binding?.lifecycleOwner = this

        readIntentData()
        setObservers()
        initViews()
        setClickListeners()
        setViewModelData()
        if (isTutor) {
            val mediaProjectionIntent = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        }
        liveSessionViewModel.initSession()
        checkInternetConnection()
        liveSessionViewModel.loadSessionDetails()
        initEventListeners()
        initDefaults()
        initReconnectLogic()
    }

    override fun onDestroy() {
        if(!isActivityFinishing && !isAudioEnabled){
            if(!liveSessionViewModel.isSessionClosed() ) {
                performCleanUp2(0L)
            }

        }
        liveSessionViewModel.setActivityDestroyed(true)
        super.onDestroy()
    }

    @SuppressLint("StringFormatMatches")
    override fun onError(error: HMSException) {
        Logger.e(
            "@@LiveSessionActivity",
            "onError: HMSException: " +
                    "name: ${error.name}; desc: ${error.description}; code: ${error.code}; msg: ${error.message}"
        )
        lifecycleScope.launch(ru.b1_2.c()) {
            onHmsError(error, HmsErrorEvent.HMS_ERR_PERMISSION_DENIED)
        }
    }

    override fun onJoin(room: HMSRoom) {

        Logger.d("@@LiveSessionActivity", "onJoin: ")
        isAudioMuted = false

        if(ValueUtils.isNullOrEmpty(sessionId).not()) {
            liveSessionViewModel.setCameraEnabled(liveSessionViewModel.getSessionSettings().cam)
            liveSessionViewModel.setMicEnabled(liveSessionViewModel.getSessionSettings().mic)
        }

        onPositionUpdate()

        if (isTutor) {
            val hasVideoRecording = (liveSessionViewModel.getJoinSessionResponse().f()?.`data`?.hasRecording
                ?.video) == true
            val hasHlsRecording = (liveSessionViewModel.getJoinSessionResponse().f()?.`data`?.hasRecording
                ?.hls) == true

            val recordingConfig = HMSHlsRecordingConfig(
                hasVideoRecording,
                hasHlsRecording
            )

            val meetingURLVariant = listOf(
                HMSHLSMeetingURLVariant(
                    liveSessionViewModel.getMeetingUrl()
                )
            )
            liveSessionViewModel.setHlsConfig(
                HMSHLSConfig(
                    meetingURLVariant,
                    recordingConfig
                )
            )

            HmsSdkHolder.INSTANCE.getHmsSdk()
                ?.startHLSStreaming(liveSessionViewModel.getHlsConfig(), object:
                    HMSActionResultListener {
                    override fun onError(error: HMSException) {
                        // Handle error
                        Logger.e("@@LiveSessionActivity", "onJoin: startHLSStreaming; error: ${error.message} ")
                        onHmsError(error, HmsErrorEvent.HMS_ERR_START_HLS_STREAM)
                    }

                    override fun onSuccess() {
                        Logger.d("@@LiveSessionActivity", "onJoin: startHLSStreaming onSuccess: ")
                        onStatusChanged(getString(R.string.your_live_session_is_starting_soon))
                        Logger.d("@@LiveSessionActivity", "onSuccess: roomId: ${HmsSdkHolder.INSTANCE.getHmsSdk()?.getRoom()?.roomId}")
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
            HmsSdkHolder.INSTANCE.getHmsSdk()?.getPeers()?.filter {
                !it.hmsRole.name.equals("student", ignoreCase = true)
            }?.getOrNull(0)?.let { tutorPeer: HMSPeer -> checkTutorMetaData(tutorPeer.metadata) }

            HmsSdkHolder.INSTANCE.getHmsSdk()?.getPeers()?.filter {
                !it.hmsRole.name.equals("studentwebrtc", ignoreCase = true)
            }?.getOrNull(0)?.let { tutorPeer: HMSPeer -> checkTutorMetaData(tutorPeer.metadata) }


            if(liveSessionViewModel.isStudentOnWebRtc()) {
                Logger.d("@@LiveSessionActivity", "onJoin: student disconnect case on webrtc; pid: ${HmsSdkHolder.INSTANCE.getHmsSdk()?.getLocalPeer()?.peerID}")
                switchStudentToHls()
                runDelayed({
                    liveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                    liveSessionViewModel.setHandRaised(false)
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
            val timestamp = DateFormatUtils.DateFormatter.getFormattedDate(Date().time, DateFormatUtils.TIME_FORMAT)
                ?: ""
            val newMessage = Gson().fromJson(message.message, SendNewMessage::class.java)
            if (liveSessionViewModel.isTutorUser()) {
                liveSessionViewModel.addChatMessage(newMessage)
                AppSessionRegistry.instance().addMessage(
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
                if (!liveSessionViewModel.getSessionSettings().pc || message.sender?.hmsRole?.name == "tutor") {
                    liveSessionViewModel.addChatMessage(newMessage)
                    AppSessionRegistry.instance().addMessage(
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
            AppSessionRegistry.instance().getEventBus().send(PollCreatedEvent(createdPollData))
        } else if (message.type == "POLL_RESULT") {
        } else if (message.type == "TUTOR_MIC_MUTED") {
            if (!isTutor)
                AppSessionRegistry.instance().getEventBus().send(TutorMicMutedEvent())
        } else if (message.type == "TUTOR_MIC_UNMUTED") {
            if (!isTutor)
                AppSessionRegistry.instance().getEventBus().send(TutorMicUnmutedEvent())
        } else if (message.type == "TUTOR_VIDEO_ENABLED") {
            if (!isTutor)
                AppSessionRegistry.instance().getEventBus().send(TutorVideoEnabledEvent())
        } else if (message.type == "TUTOR_VIDEO_DISABLED") {
            if (!isTutor)
                AppSessionRegistry.instance().getEventBus().send(TutorVideoDisabledEvent())
        } else if (message.type == "CHAT_ENABLED") {
        } else if (message.type == "CHAT_DISABLED") {
        } else if (message.type == "END_LIVE_SESSION") {
            if (!isTutor)
                AppSessionRegistry.instance().getEventBus().send(EndLiveSessionEvent())
        } else if (message.type == "HR_REQ_REJ") {
            Logger.d("@@LiveSessionActivity", "messageReceived: HR_REQ_REJ: msg: ${message.message}; type: ${message.type}")
            val handRaise = Gson().fromJson(
               message.message,
                HandRaiseMessage::class.java
             )
            if (!isTutor) {
                Logger.d("@@LiveSessionActivity", "Constants.HR_REQ_REJ: ${handRaise.userId},   ${getDataManager().getUserId()}")
                if(liveSessionViewModel.isHandRaiseActive()) {
                    updateHandRaise(true)
                }
                if(Integer.parseInt(handRaise.userId!!) == getDataManager().getUserId()) {
                    runDelayed({
                        postStatus(getString(R.string.handraise_denied), R.drawable.ic_new_hand_raise_message)
                        liveSessionViewModel.setHandRaiseAction(HandRaiseAction.HR_NONE)
                        liveSessionViewModel.setHandRaised(false)

                    }, 0
                    )
                    liveSessionViewModel.setHandRaiseRequestState(HandRaiseAction.HR_NONE)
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


}
