package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import bf.DateFormatUtils
import bf.Logger
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AvatarLoader
import co.valmera.app.utils.DateUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import h4.LiveSessionViewModel
import java.util.Calendar
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSUpdateListener
import org.webrtc.RendererCommon
import p9.EndSessionRequest
import t7.hide
import t7.show
import v3.LiveSessionBinding
import w7.ConfirmationDialogFragment
import x7.ConfirmationListener

/**
 * Hosts a live session, with ExoPlayer playback and a room from the HMS SDK; it switches the
 * player between a fit layout beside the action buttons and a full-screen layout.
 */
class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {

    private var binding: LiveSessionBinding? = null

    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    var sessionId: String? = null

    var entityId = -1

    var sessionType = -1

    var isTutor = false

    var sessionId2 = -1

    var isAgora : Int? = -1

    var sessionTitle: String = ""

    var paramList = ParamList()

    var isReconnecting = false
    var sessionStartTime: Long = 0L

    var statusText: TextView? = null

    var isSessionActive = false


    fun setFitScreenView() {
        Logger.d("@@LiveSessionActivity", "setFitScreenView: ")

        binding?.flLiveActionButtons?.show()

        showPlayerControls()

        binding?.layoutTimeBar?.root?.show()

        binding?.layoutTimeBar?.root?.show()

        binding?.layoutTimeBar?.ivMinimizePlayer?.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_new_maximize, null)
        )

        // A 16dp margin is applied on every side in fit mode. setFullScreenView sets all four
        // margins back to 0.
        val firstBit = AvatarLoader.dpToPx(16f)

        // The player sits beside the action buttons with a margin on every side
        binding?.flExoPlayer?.let { view ->
            (view.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The !! operators throw if the binding or its root is null, so this must only run
                // after the binding is set.
                startToStart = binding?.clRootLayout?.id!!
                endToStart = binding?.flLiveActionButtons?.id!!
                topToTop = binding?.clRootLayout?.id!!
                bottomToBottom = binding?.clRootLayout?.id!!
                height = FrameLayout.LayoutParams.MATCH_PARENT
                // MATCH_CONSTRAINT makes the player's width fill the space between the root's
                // start and the action buttons' start.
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

        // The view model keeps the scaling type by name, so it stays in step with the surface's
        // own setting below.
        mLiveSessionViewModel.setVideoScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL.name)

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
                seekTo(1000)
                dialog.dismiss()
            }

        })

        dialog.show(supportFragmentManager, getString(R.string.no_attendees_warning))
    }

    fun startAntMediaTask() {
        Logger.d("@@LiveSessionActivity", "doAntMediaTask: ")

        // Both flags are checked so initSession runs at most once. The initialized flag is set as
        // soon as initSession returns, even if its fetch is still running.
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
                    // This has to be computed before seekTo. After the seek, currentPosition would
                    // already equal position.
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

        // These HMS observers are registered only once per view model. The session-state observer
        // below is added on every call.
        if (!mLiveSessionViewModel.areHmsObserversRegistered()){

            mLiveSessionViewModel.getBooleanEventLiveData().observe(this) {
                onBooleanLiveEvent(it)
            }

            mLiveSessionViewModel.getHandRaiseLiveData().observe(this) {
                onHandRaiseClicked(it)
            }

            mLiveSessionViewModel.getMetaDataUpdateLiveData().observe(this) {
                onMetaDataUpdated(it)
            }

            mLiveSessionViewModel.getMetaDataLiveData().observe(this) {
                onMetaDataReceived(it)
            }
        }

        mLiveSessionViewModel.getSessionStateLiveData().observe(this) {
            onBooleanLiveEvent(it)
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
                // Clear the fit-mode link to the action buttons. Otherwise it would stay in effect
                // alongside endToEnd.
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

        // Remove the rounded-corner drawable before applying the plain black background.
        binding?.flExoPlayer?.setBackgroundResource(0)

        binding?.flExoPlayer?.setBackgroundColor(resources.getColor(R.color.black))

    }

    fun handleBlockStatusUpdate(values: HMSMetaDataValues?) {

        // The block or unblock toast shows once per update, because the flag is cleared after it
        // is shown.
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
        // Action type 0 gives the pin toast. Type 1 gives a toast only while the user is blocked.
        // Any other value shows nothing.
        when(mLiveSessionViewModel.getMetaDataActionType()) {
            0 -> { genericCustomToastMessage(getString(R.string.message_pinned_successfully), null) }
            1 -> {
                if (mLiveSessionViewModel.isUserBlocked()){
                    genericCustomToastMessage(getString(R.string.user_blocked_successfully), null)
                }
            }
            else -> {}
        }

        // onMetaDataReceived always runs on the UI thread, whichever thread called this method.
        runOnUiThread {
            onMetaDataReceived(values)
        }
    }

    fun endHmsRoom() {

        // If the SDK is null, nothing happens and neither callback fires.
        HmsSdkHolder.getHmsSdk()?.endRoom("Tutor ended session! Thanks for coming!", true, object: HMSActionResultListener{
            override fun onError(error: HMSException) {
                Logger.e("@@LiveSessionActivity", "endRoom: Error: $error")
                // If ending the room fails, this falls back to just leaving it.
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
        // A sessionId2 of -1 means there is no session, so nothing is started.
        if (sessionId2 != -1) {

            // The suffix is the title, a space, and the current date in SESSION_DATE_FORMAT.
            val sessionSuffix = "$sessionTitle ${
                DateUtils.getDate(
                    Calendar.getInstance().timeInMillis,
                    DateFormatUtils.SESSION_DATE_FORMAT
                )
            }"

            // A reconnect rejoins the session and skips every role-based branch below.
            if (isReconnecting) {
                mLiveSessionViewModel.rejoinSession()
                return
            }

            // For user type 1, a tutor with rejoin set fetches the existing session; everyone else
            // joins directly. For other user types, a tutor re-fetches the session by id and a
            // non-tutor creates it.
            if (getDataManager().getUserType() == 1) {
                if (isTutor) {
                    if (paramList.rejoin){
                        mLiveSessionViewModel.getExistingSessionLiveData().observe(this) {
                            onSessionFetched(it)
                        }
                        mLiveSessionViewModel.fetchExistingSession(paramList.entityType, sessionId2)
                    } else {
                        joinHmsSession()
                    }
                } else {
                    joinHmsSession()
                }
            } else {
                if (isTutor) {
                    mLiveSessionViewModel.getExistingSessionLiveData().observe(this) {
                        onSessionRefreshed(it)
                    }
                    mLiveSessionViewModel.fetchExistingSessionById(sessionId2, isAgora)
                } else {
                    mLiveSessionViewModel.getExistingSessionLiveData().observe(this) {
                        onSessionLoadedUi(it)
                    }
                    mLiveSessionViewModel.createSession(
                        sessionId2, isTutor, sessionId, entityId, sessionType, sessionSuffix, isAgora, paramList
                    )
                }
            }
        }
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy?): MediaSourceFactory {
        return DefaultMediaSourceFactory(this)
    }

    fun endLiveSession() {
        Logger.d("@@LiveSessionActivity", "endLiveSession: ")
        stopAnalyticsTimer()
        // User type 1 only leaves the class. Other user types end it and observe the response.
        if (getDataManager().getUserType() == 1) {
            mLiveSessionViewModel.leaveLiveClass(
                EndSessionRequest(paramList.entityName, sessionId2)
            )
        } else {
            mLiveSessionViewModel.getEndLiveClassLiveData().observe(this) {
                onEndLiveSessionResponse(it)
            }
            mLiveSessionViewModel.endLiveClass(sessionId2, null, isAgora)
        }
    }
}
