package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.Events
import co.valmera.app.data.model.antmedia.JoinSession
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.data.model.antmedia.PollResultData
import co.valmera.app.data.model.antmedia.PollResultDataHMS
import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.gson.Gson
import registry.AppSessionRegistry
import viewmodel.LiveSessionViewModel
import components.SessionConfig
import components.PollPrefs
import hms.HmsSdkHolder
import logging.Logger
import helpers.SessionHelper
import schedulers.SchedulerProvider
import events.RefreshEvent
import participants.ParticipantStatus
import extensions.hide
import extensions.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSPeer
import databinding.LiveSessionBinding
import javax.inject.Inject

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener,
    View.OnClickListener {

    @Inject
    lateinit var viewModelFactory2: SchedulerProvider

    private var binding: LiveSessionBinding? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel


    private var isSessionActive: Boolean = false
    private var isTutor: Boolean = false
    private var isStudent: Int = 1
    private var pollResults: ArrayList<PollResultData> = arrayListOf()
    val sessionConfig by lazy { SessionConfig() }
    val pollPrefs by lazy { PollPrefs() }
    private var activePoll: CreatedPollData? = null
    private var sessionStartTime: Long = 0L

    private var retryCount: Int = 0
    private var isPollLocked: Boolean = false

    private var entityType: String? = null
    private var hlsUrl: String? = null
    private var entityId: Int = -1
    private var sessionId: String? = null
    private var hasPendingPoll: Boolean = false
    private var controlsLayout: LinearLayout? = null
    var newDialogFragment: SessionHelper? = null
    private var isFirstLoad: Boolean = true


    fun joinHmsSession(responseBody: JoinHmsSessionResponseV3?) {
        // A null response throws here, before any state is changed.
        val body = responseBody!!
        hlsUrl = body.data.hms.hlsUrl

        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: ${hlsUrl}")
        runDelayed(
            {
                if (isUserTutor()) {
                    onStatusChanged(
                        this,
                        getString(R.string.joining_the_live_session)
                    )
                    resetTutorState(this)
                }
                binding?.toolbarLayout?.tvSessionTitle?.text = body.data.entityName
            }, 0
        )

        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: ${hlsUrl}")
        Logger.d("@@LiveSessionActivity", "joinHMSSession: token: ${body.data.hms.token}")

        mLiveSessionViewModel.setStreamKey(body.data.hms.streamKey)
        mLiveSessionViewModel.setSeekbar(body.data.hms.seekbar)
        mLiveSessionViewModel.setHmsToken(body.data.hms.token)
        mLiveSessionViewModel.setMeetingUrl(body.data.hms.meetingUrl ?: "")
        mLiveSessionViewModel.setRejoinDelay(body.data.hms.rejoinDelay)
        // The view model takes this flag as 1 or 0 rather than a boolean.
        mLiveSessionViewModel.setTextAnimationEnabled(if (body.data.liveWatermark.isTextAnimationEnabled) 1 else 0)
        mLiveSessionViewModel.setEntityName(body.data.entityName)
        entityType = body.data.entityType
        // Screen mirroring is only ever set on here. A false value leaves whatever was set before.
        if (body.data.hms.screenMirroring)
            mLiveSessionViewModel.setScreenMirroring(1)

        mLiveSessionViewModel.setEchoCancellation(body.data.hms.echoCancellation)
        mLiveSessionViewModel.setDoubleStudentCount(body.data.hms.doubleStudentCount)
        updateStudentCountView()
        mLiveSessionViewModel.setHideStudentCount(body.data.hms.hideStudentCount)
        setStudentCountHidden(body.data.hms.hideStudentCount)

        val hybridSession = body.data.hms.hybridSession

        mLiveSessionViewModel.setHybridSession(hybridSession)

        // A hybrid session overrides the server's zeroLag and allowHandraise values and forces
        // both off.
        if (hybridSession) {
            // disable zero lag
            mLiveSessionViewModel.setZeroLag(false)
            // disable hand raise
            mLiveSessionViewModel.setHandRaiseAllowed(false)
        } else {
            mLiveSessionViewModel.setZeroLag(body.data.hms.zeroLag)
            val allowHandraise = body.data.hms.allowHandraise
            mLiveSessionViewModel.setHandRaiseAllowed(allowHandraise)
            // Hand raise is only switched on and shown when sessionId is "0". Otherwise only the
            // allowed flag is set.
            if (sessionId == "0") {
                mLiveSessionViewModel.setHandRaiseEnabled(allowHandraise)
                mLiveSessionViewModel.setHandRaiseButtonVisible(allowHandraise)
            }
        }

        // In HLS mode only the tutor joins the HMS room. In every other mode all users join.
        if (mLiveSessionViewModel.isHlsMode()) {
            if (isTutor) {
                joinHmsRoom(body.data.hms.token)
            }
        } else {
            joinHmsRoom(body.data.hms.token)
        }

        mLiveSessionViewModel.setLoading(false)

        setupSessionUi()

        refreshSessionState()
    }

    fun setPollResultFromHms(hmsPollResultData: PollResultDataHMS) {
        // Earlier results are dropped so the list holds only the options from this payload.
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
        showMessage(
            getString(R.string.required_permission),
            1
        )
        finish()
    }

    fun submitPollOption(data: OptionData?) {
        // Answers are only submitted before the poll time runs out. With no active poll nothing is
        // sent.
        if (!mLiveSessionViewModel.isPollTimeOver()) {
            activePoll?.let { poll -> submitPollAnswer(poll, data) }
        } else showToast(R.string.time_over_poll)
    }

    fun updatePollResults(updatedPollResults: ArrayList<PollResultData>) {
        // An empty result list is filled in place with one zero-percent, zero-selection entry per
        // option of the active poll, using the option's position as its index. This mutates the
        // caller's list.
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

        // Option labels start at character code 65, which is 'A', and advance one character per
        // option, so the third option is labelled "C.".
        var nameValue = 65
        // Results are only applied when the active poll has options
        val optionList = activePoll?.optionList ?: return
        optionList.forEach { optionData ->
            optionData.apply {
                name = nameValue.toChar().toString() + "."
                // An option with no result of the same index keeps whatever percent and selection
                // it already had.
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
        showMessage(
            getString(R.string.enable_permissions_from_settings),
            0
        )
        finish()
    }

    fun onPublishStarted(roomId: String?) {
        Logger.d("@@LiveSessionActivity", "onPublishStarted: ")
        // On a first publish the local user is inserted at the head of the participant list. On a
        // reconnect, onPublishStarted2 runs on the UI thread instead of adding the user again.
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
                            ParticipantStatus.REJECTED.ordinal,
                            isStudent,
                            dataManager.getParentId(),
                            "",
                            false,
                            null,
                            null
                        )
                    )

                getInstance().getParticipants().size
                getInstance().notifyParticipantsUpdated()
                getInstance().getEventBus().send(RefreshEvent())

                refreshParticipants()

            }
        } else {
            runOnUiThread {
                onPublishStarted2(roomId)
            }
        }


        CoroutineScope(Dispatchers.Default).launch {
            // A pending action takes precedence. The publish delay is only considered for the user
            // whose id matches the tutor id, and only while the session has not started.
            if (hasPendingAction(this@LiveSessionActivity)) {
                runPendingAction(this@LiveSessionActivity)
            } else {
                if (dataManager.getUserId() == getTutorId(this@LiveSessionActivity).toString()) {

                    if (!mLiveSessionViewModel.isSessionStarted()) {
                        val delayTime = getPublishDelay(this@LiveSessionActivity)
                        delay(delayTime)
                    }
                }
            }
        }
    }


    fun setPollResultOnReJoin() {

        Logger.d("@@LiveSessionActivity", "setPollResultOnReJoin: called")

        var peer: HMSPeer? = null
        val hmssdk = HmsSdkHolder.hmsSdk

        val peersList = mutableListOf<HMSPeer>()

        hmssdk?.peers?.let { peers ->
            peersList.addAll(peers)

            // This is the first peer whose role name is "tutor", ignoring case. It stays null when
            // there is no such peer.
            peer =
                peersList.find { it.hmsRole.name.equals("tutor", ignoreCase = true) }

        }


        Logger.d(
            "@@LiveSessionActivity",
            "Peer Name: ${peer?.name} || Peer Role: ${peer?.hmsRole?.name} || metaData: ${peer?.metadata}"
        )


        // Without a tutor peer or with empty metadata, nothing is restored. Malformed metadata is
        // logged and otherwise ignored.
        if (!peer?.metadata.isNullOrEmpty()) {

            try {
                val metaData = Gson().fromJson(peer?.metadata, HMSMetaData::class.java)
                // The poll is shown before its results are applied, so the results have an active
                // poll to attach to.
                displayPoll(metaData.poll, false)

                val resultData = metaData.pollResults
                // While the poll is locked, results from metadata are not applied.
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
        // An earlier entry with the same customer user id as the joining peer is removed, so a
        // rejoining peer is listed once.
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

        // The tutor flag here compares the role name exactly, including case, unlike the
        // case-insensitive lookup in setPollResultOnReJoin.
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

}
