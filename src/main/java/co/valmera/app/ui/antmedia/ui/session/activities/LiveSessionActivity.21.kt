package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.RoomParticipants
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import databinding.LiveSessionBinding
import hms.HmsSdkHolder
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSLocalPeer
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.enums.HMSTrackUpdate
import live.hms.video.sessionstore.HmsSessionStore
import logging.Logger
import params.SessionEntityParams
import registry.AppSessionRegistry
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(),
    Player.Listener,
    MediaSourceFactory,
    HMSUpdateListener,
    View.OnClickListener {

    private lateinit var whoCalledMe: String

    private var isActivityFinishing: Boolean = false

    private lateinit var exoPlayer: SimpleExoPlayer

    private var snackbar: Snackbar? = null

    private var sessionId: String? = null

    private var entityType: String? = null

    private var controlsLayout: LinearLayout? = null

    var isTutor: Boolean = false

    lateinit var userName: String

    private var statusText: TextView? = null

    private var pendingUrl: String? = null

    private var binding: LiveSessionBinding? = null

    private lateinit var liveSessionViewModel: LiveSessionViewModel

    private var allowBackExit: Boolean = false

    private var isConnected: Boolean = false

    private var isConnected2: Boolean = false
    private var isSessionActive: Boolean = false

    private var sessionType: Int = -1
    private var sessionId2: Int = -1
    var connectivityStatus = ""

    private var isAgora: Int? = -1
    var isStudent: Int = 1
    private var sessionTitle: String = ""
    private var paramList: ParamList = ParamList()


    // region Interface Methods
    override fun onSessionStoreAvailable(sessionStore: HmsSessionStore) {
        Logger.debug("@@LiveSessionActivity", "onSessionStoreAvailable Invoked!!")
        liveSessionViewModel.setSessionStore(sessionStore)
        observeSessionStore()
        // A session id of "0" starts a new session. The store is set on the view model first so
        // that the observer and startNewSession() can use it.
        if (sessionId == "0") {
            liveSessionViewModel.startNewSession()
        }
        super.onSessionStoreAvailable(sessionStore)
    }

    override fun onStart() {
        Logger.debug("@@LiveSessionActivity", "onStart")
        super.onStart()

        // A blocked screen ends onStart early, so neither the permission check nor the secure
        // package check runs.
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
        // Nothing is paused when the activity is finishing, since cleanup handles that. A tutor
        // keeps the mic on only if the view model says so; a student's player is stopped.
        if (!isActivityFinishing) {
            if (isTutor) {
                if (!liveSessionViewModel.shouldKeepAudioOnStop()) {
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
        Logger.debug(
            "@@LiveSessionActivity",
            "onTrackUpdate: source: ${track.source}; type: ${type.name}; id: ${track.trackId}; peer: ${peer.name}"
        )

        // region isTutor
        if (isTutor) {
            // First participant whose hmsUniqueID equals the peer's customerUserID. If none
            // matches, mute and unmute updates are not forwarded.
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
                    Logger.debug("@@LiveSessionActivity", "onTrackUpdate: Track_Added for Tutor")
                    // Only the local peer's "regular" track is drawn on the tutor surface. It goes
                    // through runAfterDelay with a 0 ms delay rather than running inline.
                    if ((peer is HMSLocalPeer) && (track.source == "regular")) {
                        runAfterDelay({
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
                        liveSessionViewModel.updateParticipant(studentToBeUpdated)
                    }
                }
                HMSTrackUpdate.TRACK_UNMUTED -> {
                    studentToBeUpdated?.setMuted(false)
                    if (studentToBeUpdated != null) {
                        liveSessionViewModel.updateParticipant(studentToBeUpdated)
                    }
                }
                else -> {}
            }
        } else {
            // Students handle every track update in onTrackUpdateDeferred.
            runAfterDelay({ onTrackUpdateDeferred(type, peer, track) }, 0L)
        }
        // endregion
    }
    // endregion

    // region public methods

    fun openEndSessionScreen() {
        var mSessionDate = binding?.layoutSessionDetails?.tvSessionDate?.text.toString()
        var mBatchName: String = liveSessionViewModel.getLiveCourseDetails()?.details?.name ?: ""
        var mTutorName: String = liveSessionViewModel.getLiveCourseDetails()?.details?.description ?: ""
        var mCoverImage: String = liveSessionViewModel.getLiveCourseDetails()?.details?.imageUrl ?: ""

        startActivity(
            EndSessionActivity.createIntent(this, sessionTitle,
                isTutor, sessionType, allowBackExit, mSessionDate, sessionId2, whoCalledMe, isAgora,
                intent.getStringExtra("PARAM_LIST").toString(),
                pendingUrl, entityType, dataManager.getOrgCode(),
                liveSessionViewModel.isFeedbackEnabled(), mBatchName, mTutorName, mCoverImage,
                liveSessionViewModel.isRecordingAvailable(), liveSessionViewModel.getEndSessionExtras())
        )
    }

    fun isShowingLiveSessionFragment(): Boolean {
        val show = binding?.flLiveSessionFragment?.visibility == View.VISIBLE
        Logger.debug("@@LiveSessionActivity", "isShowingLiveSessionFragment: $show")
        return show
    }

    fun pausePlayer() {
        Logger.debug("@@LiveSessionActivity", "pausePlayer: ")
        // exoPlayer is lateinit, and reading it before assignment throws, hence the check.
        if (::exoPlayer.isInitialized) {
            exoPlayer.playWhenReady = false
        }
    }

    fun withdrawHandRaise() {
        // HR_REQ maps to HR_REQ_WITHDRAW and HR_ACC maps to HR_REQ_ACC_WITHDRAW. For any other
        // status, or no metadata, nothing is sent and the hand-raised flag stays as it is.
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
            liveSessionViewModel.updateHandRaiseStatus(it)
            liveSessionViewModel.setHandRaised(false)
        }
    }

    fun callStartSession() {
        Logger.debug("@@LiveSessionActivity", "callStartSession: ")
        // The observer is registered before the start request is made.
        liveSessionViewModel.getStartSessionResponse().observe(this) { response -> onStartSessionResponse(response) }
        // Course type 1 starts the session by entity name; all other types use the session ids and
        // isAgora.
        if (dataManager.getCourseType() == 1) {
            val entityName = paramList.entityName
            liveSessionViewModel.startSessionForEntity(SessionEntityParams(entityName, sessionId2))
        } else {
            liveSessionViewModel.startSession(sessionId2, sessionId, isAgora)
        }
    }

    fun isErrorSnackbarShowing(): Boolean {
        // True only when K() returns true and the status is one of these three messages.
        return snackbar?.K() == true && (connectivityStatus == getString(R.string.waiting_for_video)
                || connectivityStatus == getString(R.string.no_internet_error)
                || connectivityStatus == getString(R.string.tutor_facing_connectivity_issues)
                )
    }

    fun performCleanUp(delayTime: Long) {
        Logger.debug("@@LiveSessionActivity", "performCleanUp")
        runAfterDelay({
            try {
                // The inner catch logs the failure and finishes the activity; the outer finally
                // still runs even if that logging or finish() throws.
                try {
                    if (isTutor) {
                        isSessionStarting = true
                        disposeSideMenu()
                    }
                    if (!isTutor) {
                        // The player is released and then detached from the view, so the view
                        // never holds a released player.
                        if (::exoPlayer.isInitialized) {
                            exoPlayer.playWhenReady = false
                            exoPlayer.stop()
                            exoPlayer.clearMediaItems()
                            exoPlayer.clearVideoSurface()
                            exoPlayer.release()
                            binding?.playerView?.player = null
                            binding?.playerView?.videoSurfaceView?.setOnClickListener(null)
                        }
                    }
                    // Leaves the room before the local flags and view model state are reset.
                    HmsSdkHolder.getHmsSdk()?.leave()
                    isMuted = true
                    getConfirmationDialog()?.dismiss()
                    alertDialog?.dismiss()
                    endLiveSession()
                    // Only on Android 10 (API 29) and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        updateSessionView()
                    }
                    isCleanedUp = true
                    liveSessionViewModel.setSessionJoined(false)
                    isWaitingForTutor = false
                    // Disposes only once; after this, RxJava disposes any subscription added to
                    // this container straight away.
                    if (!getCompositeDisposable().isDisposed) getCompositeDisposable().dispose()
                    liveSessionViewModel.setSessionActive(false)
                    liveSessionViewModel.clearSessionState()

                    if (!isTutor) {
                        closeSession()
                    }
                } catch (e: Exception) {
                    Logger.error("@@LiveSessionActivity", "cleanup_exception: $e")
                    val bundle = Bundle()
                    bundle.putString("liveSessionID", pollCount.toString())
                    bundle.putString("methodName", "performCleanUp()")
                    bundle.putString("URL", streamUrl)
                    bundle.putString("userType", isStudent.toString())
                    e.printStackTrace()
                    bundle.putString("error", e.toString())
                    liveSessionViewModel.logEvent(this, "cleanup_exception", bundle)
                    finish()
                }
            } finally {
                // Runs whether cleanup finished or hit the catch branch, so the ViewModels are
                // always cleared once the delayed block runs.
                viewModelStore.clear()
            }
        }, delayTime)
    }

    fun setViewModelData() {
        Logger.debug("@@LiveSessionActivity", "setVMData: ")

        liveSessionViewModel.setUserName(userName)
        liveSessionViewModel.setUserType(isStudent)
        liveSessionViewModel.setSessionId(sessionId2.toString())
        liveSessionViewModel.setSessionTitle(sessionTitle)
    }

    fun updateSessionStatusOnUiThread(delayTime: Long?, timeoutReached: Boolean) {
        // onTimeout always runs on the UI thread, whichever thread calls this.
        runOnUiThread {
            onTimeout(delayTime, timeoutReached)
        }
    }

    fun handleExoViewAspectRatio(origWidth: Int, origHeight: Int) {
        runAfterDelay({
            Logger.debug("@@LiveSessionActivity", "handleExoViewAspectRatio: ")
            // Only resizes while a hand is raised; otherwise the container layout is left as it
            // is. Width is read after the 100 ms delay, not when this method is called.
            if (isHandRaised) {
                val currentWidth: Int? = binding?.flPlayerContainer?.width

                Logger.debug("@@LiveSessionActivity", "handleExoViewAspectRatio: currentWidth: $currentWidth")
                // Height is about 16:9 of the container width, truncated: a 1080 px width gives
                // 1080 * 0.56 = 604.8, so 604 px. A width of 0 gives a height of 0.
                val height = currentWidth?.times(0.56)?.toInt()

                currentWidth?.let {
                    Logger.debug("@@LiveSessionActivity", "handleExoViewAspectRatio: setting ht to: $height")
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
}
