package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import bf.Logger
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.gson.Gson
import g4.AppSessionRegistry
import h4.LiveSessionViewModel
import kotlinx.coroutines.launch
import live.hms.video.sdk.HMSUpdateListener
import t7.ValueUtils
import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener, View.OnClickListener {


    private lateinit var mLiveSessionViewModel: LiveSessionViewModel


    private var lastUpdateTime = 0L

    private var sessionId: String? = null

    private var entityType: String? = null

    private var whoCalledMe: String? = null

    private var handRaiseState: Boolean? = false
    private var isAgora: Int? = -1


    private var sessionTitle = ""

    private var cameraFacingIndex = -1

    private var entityId = -1

    private var sessionType = -1

    private var sessionId2 = -1

    private var paramList = ParamList()


    private var isTutor = false

    private var isMuted = false

    private var waitingForOffer = false

    private var containerLayout: LinearLayout? = null

    private var createdPollData: CreatedPollData? = null

    private var pendingOption: OptionData? = null


    private var isPollRunning = false

    private var countDownTimer: CountDownTimer? = null

    private var statusText: TextView? = null

    private var pendingUrl: String? = null

    private var binding: LiveSessionBinding? = null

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
        // A value of "0" marks a session that does not exist yet, so entity id, type and title
        // come from the extras. A missing id is set to "0" without reading them, and a null id
        // compares false here.
        if (sessionId.equals("0")) {
            entityId = intent.extras?.getInt("PARAM_ENTITY_ID") ?: 0
            sessionType = intent.extras?.getInt("PARAM_TYPE") ?: 0
            sessionTitle = intent.extras?.getString("PARAM_TITLE") ?: ""


        } else if (sessionId == null) {
            sessionId = "0"
        }
        // The literal string "null" is excluded before the numeric parse; otherwise sessionId2
        // stays -1.
        if (ValueUtils.isValidString(intent?.getStringExtra("LIVE_SESSION_ID")) && intent?.getStringExtra(
                "LIVE_SESSION_ID"
            ) != "null"
        ) {
            // Bundle.getInt returns 0 for a missing key, so these fall back to 0 even when the
            // extras exist.
            sessionId2 = intent?.getStringExtra("LIVE_SESSION_ID")?.toInt() ?: -1
        }

        mLiveSessionViewModel.getMetaDataValues().cam =
            intent.getBooleanExtra("PARAM_VIDEO_TYPE", true)
        mLiveSessionViewModel.getMetaDataValues().mic =
            intent.getBooleanExtra("PARAM_MIC_TYPE", true)
        cameraFacingIndex = intent.extras?.getInt("PARAM_CAMERA_TYPE") ?: 0
        intent.getBooleanExtra("PARAM_IS_DEEPLINK", false)


        setUserName(dataManager.getCurrentUserName().toString())

        pendingUrl = intent.getStringExtra("PARAM_SCREEN_TYPE")

        // Runs last so that a parsed PARAM_LIST overrides sessionId2, entityId and sessionTitle
        // taken from the separate extras above.
        val paramListString = intent.getStringExtra("PARAM_LIST")
        if (paramListString != null && (paramListString != "null" && paramListString?.isNotEmpty() == true)) {
            paramList = Gson().fromJson(paramListString, ParamList::class.java)
            paramList.sessionId?.let {
                sessionId2 = it
            }
            // With no entity ids in the list, entityId becomes -1.
            entityId = paramList.entityIds?.get(0)?.toInt() ?: -1
            sessionTitle = paramList.entityName.toString()
        }
    }

    /**
     * Only WebRTC views use toggleScalingType; the player swaps between FIXED_WIDTH and FIT, and
     * any other mode goes to FIXED_WIDTH.
     */
    fun toggleAspectRatio() {
        Logger.d("@@LiveSessionActivity", "onAspectRatioChangeCalled: ")
        if (!mLiveSessionViewModel.isWebRtcActive()) {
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

        // Posts onRoleChanged to the UI thread, so this can be called from any thread.
        runOnUiThread {
            onRoleChanged()
        }
    }


    fun switchToHandRaiseView() {
        Logger.d("@@LiveSessionActivity", "switchViewToWebRtc: isWebRtc requested:")
        lifecycleScope.launch {
            // The player is released only if it was set up, before the session view takes over.
            if (mLiveSessionViewModel.isPlayerInitialized()) {
                releasePlayer()
            }
            onSessionStarted()
            binding?.surfaceViewRenderer?.let { ValueUtils.show(it) }
            binding?.handRaiseLayout?.ivHandRaise?.let { ValueUtils.show(it) }
            binding?.handRaiseLayout?.tvHandRaise?.let { ValueUtils.hide(it) }

        }
    }

    /**
     * Returns "" unless isMic is exactly false. The stored mic flag then picks the message: if
     * that mic is still on, only video is reported off.
     */
    fun getMuteMessage(isMic: Boolean?, isSelf: Boolean): String {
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

    private var hlsUrl: String? = null

    fun onJoinSessionResponse(response: JoinHMSSessionResponseModel) {
        hlsUrl = response.data.hlsUrl
        Logger.d("@@LiveSessionActivity", "joinHMSSession: response received: url: $hlsUrl")
        if (isTutor) {
            // A zero delay still posts, so the tutor status and reset run after this method
            // returns.
            postDelayed({
                onStatusChanged(getString(R.string.joining_the_live_session))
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
        // Mirroring is only ever switched on here, never reset.
        if (response.data.screenMirroring) {
            mLiveSessionViewModel.setScreenMirroring(1)
        }
        mLiveSessionViewModel.setEchoCancellation(response.data.echoCancellation)
        mLiveSessionViewModel.setDoubleStudentCount(response.data.doubleStudentCount)
        setDefaultParticipantCount()
        mLiveSessionViewModel.setHideStudentCount(response.data.hideStudentCount)
        setHideStudentCount(response.data.hideStudentCount)
        response.data.metadata?.session?.noChats?.let { mLiveSessionViewModel.setNoChats(it) }
        mLiveSessionViewModel.setHybridSession(response.data.hybridSession)
        // Hybrid sessions always force zero lag and hand raise off, whatever the response says.
        if (response.data.hybridSession) {
            mLiveSessionViewModel.setZeroLag(false)
            mLiveSessionViewModel.setAllowHandraise(false)
        } else {
            mLiveSessionViewModel.setZeroLag(response.data.zeroLag)
            mLiveSessionViewModel.setAllowHandraise(response.data.allowHandraise)
            // Hand raise is enabled and saved only when starting a new session ("0"); rejoining
            // keeps the stored setting.
            if (sessionId == "0") {
                mLiveSessionViewModel.setHandRaiseEnabled(response.data.allowHandraise)
                mLiveSessionViewModel.saveHandRaiseSetting(response.data.allowHandraise)
            }
        }

        // Plain sessions and tutors join through the HMS SDK. Students in HLS or hybrid sessions
        // only play the HLS URL, and nothing plays if that URL is null.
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
        // Metadata is applied 2000 ms after the join setup.
        postDelayed({
            applyMetadata(response.data.metadata)
        }, 2000L)
    }

    /**
     * While a poll runs, its data and the active poll are kept and only the selection and running
     * flag reset. A second call then clears the poll data too.
     */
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
        // Not cancelable, so the dialog closes only through one of its two buttons.
        return AlertDialog.Builder(this)
            .setNegativeButton(R.string.exit) { dialog, which ->
                onHmsErrorRetry2(dialog, which)
            }
            .setPositiveButton(R.string.retry) { dialog, which ->
                onHmsErrorDismiss(dialog, which)
            }
            .setCancelable(false)
            .create()
    }
}
