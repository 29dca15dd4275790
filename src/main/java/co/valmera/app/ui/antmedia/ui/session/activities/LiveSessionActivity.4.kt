package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import callbacks.ExitDialogListener
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import databinding.LiveSessionBinding
import dialogs.ConfirmationDialog
import dialogs.ExitConfirmationDialog
import events.SessionEvent
import extensions.hide
import extensions.makeInvisible
import extensions.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.hms.video.sdk.HMSUpdateListener
import loader.DisconnectingDialogFragment
import logging.AppLogger
import models.ProgressData
import registry.AppSessionRegistry
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener, View.OnClickListener {

    private var isConnected = false
    private var isConnected2 = false

    private var exitRetryDialog: AlertDialog? = null
    private var alertDialog: AlertDialog? = null
    private lateinit var simpleExoplayer: SimpleExoPlayer
    private var pollingActive = false
    private var isReconnecting = false
    private var pendingUrl: String? = null
    private var isGoLiveShown = false
    private var isTutor = false
    private var isActivityFinishing = false
    var loadingDialog: ConfirmationDialog? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    private var newDialogFragment: DisconnectingDialogFragment? = null
    private var pendingMessage: String = ""
    private var isSessionActive = false
    private var binding: LiveSessionBinding? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var errorDialog: AlertDialog? = null
    private var snackbar: Snackbar? = null
    private var isMuted = false
    private var sessionName: String = ""
    private var batchCode: String = ""
    private var controlsLayout: LinearLayout? = null
    private var bottomControlsLayout: LinearLayout? = null

    fun showConnectedToastMessage(message: String) {
        // Runs in lifecycleScope, so the pending delays are cancelled with the activity. The
        // banner appears after 800 ms and hides 3000 ms later, about 3.8 s in all.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(800L)

            binding?.connectionBanner?.root?.show()

            binding?.connectionBanner?.messageText?.text = message

            delay(3000L)

            binding?.connectionBanner?.root?.hide()
        }
    }

    fun restartExoPlayer() {
        AppLogger.d("@@LiveSessionActivity", "restartExoPlayer: exoPlayerURL: $pendingMessage")
        // The old player is stopped before a new one is built. The go-live and polling flags are
        // reset only after the new player exists.
        stopExoplayer()
        initExoPlayer()
        isGoLiveShown = false
        pollingActive = false
    }

    fun onClickBottomMenu() {
        AppLogger.d(
            "@@LiveSessionActivity",
            "onClickBottomMenu: isHandRaised: ${mLiveSessionViewModel.isHandRaised()}"
        )

        // During an active live stream, raising a hand also sets the muted state to false.
        if (mLiveSessionViewModel.isLiveStreamActive()) {
            setMutedState(false)
        }

        val eventParams = hashMapOf<String, Any>("student_id" to getDataManager().getUserId())
        Analytics.sendEvent(
            "live_class_hand_raise",
            eventParams,
            this@LiveSessionActivity
        )

        genericCustomToastMessage(
            getString(R.string.hand_raise_request_has_been_submitted),
            R.drawable.ic_new_hand_raise_message
        )

        // The request state is set first, then the raised flag, and the flag is read back and
        // passed on so both hold the same value.
        mLiveSessionViewModel.setRaisedHandState(HandRaiseAction.HR_REQ)
        mLiveSessionViewModel.setHandRaised(true)
        mLiveSessionViewModel.setHandRaisedFlag(mLiveSessionViewModel.isHandRaised())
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
                // The observer is attached before the end-class request below is sent, so the
                // response is not missed. Each confirm attaches another observer to the same
                // LiveData.
                mLiveSessionViewModel.getEndSessionResponse().observe(this@LiveSessionActivity) {
                    if (!mLiveSessionViewModel.isPromptSuppressed()) {
                        if (AppSessionRegistry.getInstance().isTrackingEnabled()) {
                            if (mLiveSessionViewModel.isPromptEligible()) {
                                // User type 0 records a session end. Every other type records an
                                // exit. Nothing is recorded if the prompt is suppressed, tracking
                                // is off or the prompt is not eligible.
                                if ((getUserType() == 0)) {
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
                    AppLogger.d(
                        "@@LiveSessionActivity",
                        "insides endSessionResponse.observe tutor end: "
                    )
                    (application as ValmeraApplication).getEventBus()
                        .post(SessionEvent(micStateOverride))
                    it?.data?.shareabilityDialog?.let { data ->
                        (application as ValmeraApplication).getEventBus().post(data)
                    }
                    seekTo(500)
                }
                // Live class mode 1 ends the class for the entity, with its name and the poll
                // count. Any other mode ends it with the poll count and the selected option id.
                if (getDataManager().getLiveClassMode() == 1) {
                    mLiveSessionViewModel.endLiveClassForEntity(
                        ProgressData(
                            sessionInfo.getEntityName(),
                            pollCount
                        )
                    )
                } else {
                    mLiveSessionViewModel.endLiveClass(pollCount, null, selectedOptionId)
                }
                // The dialog is closed right after the request, without waiting for the response;
                // the observer dismisses it again when the response arrives.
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

        // The primary button is the only way to close this dialog: the secondary click does
        // nothing, and back and outside taps are disabled below.
        loadingDialog = ConfirmationDialog(
            this,
            1,
            R.drawable.ic_timeelapse_dialog,
            heading,
            message,
            positiveCta,
            object : ConfirmationDialog.DialogActionListener {
                override fun onSecondaryClick(btn: Int) {
                }

                override fun onPrimaryClick(btn: Int) {
                    loadingDialog?.dismiss()
                }
            },
            false,
            ""
        )
        loadingDialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        // Shows the dialog only if it is not already on screen.
        if (loadingDialog?.isShowing == false) loadingDialog?.show()
    }


    fun hideStatusBar() {
        AppLogger.d("@@LiveSessionActivity", "hideStatusBar: ")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        // Reapplies the UI flags whenever the system bars change visibility, for example after the
        // user swipes them back.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            setSystemUiFlags(visibility)
        }
    }

    fun observeError() {
        AppLogger.d("@@LiveSessionActivity", "observeError: ")

        // The dialogs are built before the observers are attached, so the callbacks find them
        // ready.
        alertDialog = createOkDialog()
        exitRetryDialog = createExitRetryDialog()
        errorDialog = buildExitDialog()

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
            // For a live stream, the duration is used as the live edge position. Otherwise
            // playback goes to the default position.
            val liveEdgePosition = player.duration
            player.seekTo(liveEdgePosition)
        } else {
            player.seekToDefaultPosition()
        }
    }

    fun handleControlsTap() {
        // Tutors always reset the hand raise. A student sees the thumbnail only when off stage,
        // the stage is active, the overlay is visible, and the stream is paused or thumbnails are
        // enabled.
        if (isTutor) {
            resetHandRaise()
        } else if (!mLiveSessionViewModel.isUserOnStage(getDataManager().getUserId().toString()) && mLiveSessionViewModel.isStageActive()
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
        // When reconnecting, playback resumes with the pause icon shown and the flag goes back to
        // false. The seek to the live edge below runs in either case.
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
        AppLogger.d("@@LiveSessionActivity", "showHideSessionControls: ")
        // Hiding the controls also hides the seek bar and makes the title invisible.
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
        // A new fragment is created on each call, replacing the stored reference.
        newDialogFragment =
            DisconnectingDialogFragment.newInstance(getString(R.string.disconnecting), "")
        newDialogFragment?.show(
            supportFragmentManager, "@@LiveSessionActivity"
        )
    }

    fun setLiveBadgeVisible(visible: Boolean) {
        // Passing true hides the viewer count text. Passing false shows it.
        if (visible) {
            binding?.speakerControls?.viewerCountText?.hide()
        } else {
            binding?.speakerControls?.viewerCountText?.show()
        }
    }
}
