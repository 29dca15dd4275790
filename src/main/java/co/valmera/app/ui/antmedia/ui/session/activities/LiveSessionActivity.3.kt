package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.DialogInterface
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.hms.HmsStudentMetaData
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import databinding.LiveSessionBinding
import dialogs.ConfirmationDialog
import dialogs.ConfirmationDialogListener
import dialogs.PortraitConfirmationDialog
import hms.HmsSdkHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.HMSUpdateListener
import logging.Logger
import popup.BitratePopupMenu
import registry.AppSessionRegistry
import utils.ValueUtils
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener, View.OnClickListener {

    private var binding: LiveSessionBinding? = null
    private var entityId = -1
    private var sessionId = -1
    private var courseId = -1
    private var isSessionActive = false
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    private var alertDialog: androidx.appcompat.app.c_2? = null
    private var serviceConnection: ServiceConnection? = null
    private lateinit var simpleExoplayer: SimpleExoPlayer
    private var isMuted = false
    private var isAudioEnabled = false
    private var isReconnecting = false
    private var isTutor = false
    private var bitratePopupMenu: BitratePopupMenu? = null
    private var sessionStartTime = 0L
    private var isFirstLoad = true
    private var streamUrl = ""
    private val mainHandler = Handler(Looper.getMainLooper())
    private var connectivityStatus = ""
    private var tvStatus: TextView? = null
    private var llStatus: LinearLayout? = null
    private var createdPollData: CreatedPollData? = null
    private var hmsVideoTrack: HMSVideoTrack? = null
    private var currentPeerId: String? = null

    private var compositeDisposable: jv.a_2? = null

    // Leaves the session after the HMS error dialog is confirmed.
    private fun onHmsErrorExitClick(dialog: DialogInterface?, which: Int) {
        // The dialog stays up for one second after audio is muted and loading stops. Session state
        // is cleared before cleanup begins.
        lifecycleScope.launch(Dispatchers.Main) {
            setAudioMuted(true)
            setLoading(false)
            delay(1000L)
            dialog?.dismiss()
            clearSessionState()
            performCleanUp2(0L)
        }
    }

    // Rejoins the HMS session from the error dialog.
    private fun onHmsErrorRetryClick(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The toast only warns; the retry goes ahead whether or not the mic is enabled.
            if (!isMicEnabled()) {
                showToast(co.valmera.app.R.string.connection_error)
            }
            setAudioMuted(false)
            setLoading(true)
            delay(1000L)
            dialog?.dismiss()
            // The rejoin starts one second after audio is unmuted and loading is shown, once the
            // dialog is gone.
            rejoinHmsSession()
        }
    }

    private fun handlePublishStarted(streamId: String?) {
        Logger.d("@@LiveSessionActivity", "onPublishStarted: " + streamId)
        // The event is published only for non-null stream ids.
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

    private fun onSubmitResult(result: String?) {
        // A null result never matches, so nothing happens for it.
        if (result.equals("success")) {
            updateSessionUi()
            startFloatingAnimation()
            // A pending id is confirmed only when the view model holds one.
            mLiveSessionViewModel.getPendingId()?.let {
                mLiveSessionViewModel.confirmPendingId(it)
            }
        }
    }

    // Shows the duration and enables seeking forward only while the player is more than 10 s behind its end.
    private fun updateSeekControls(position: Long?, forceEnable: Boolean) {
        // The player is lateinit, so this check keeps the method from reading it before it has
        // been set.
        if (this::simpleExoplayer.isInitialized) {
            // A null position falls back to the player's own current position.
            val currentPosition = position ?: simpleExoplayer.currentPosition
            binding?.playerControls?.let { controls ->
                ValueUtils.show(controls.tvDuration)
                val canSeekForward =
                    (currentPosition + 10000L < simpleExoplayer.duration && simpleExoplayer.duration != 0L) || forceEnable
                controls.tvGoLive.visibility = ValueUtils.toVisibility(canSeekForward)
                controls.tvLive.visibility = ValueUtils.toVisibility(!canSeekForward)
                controls.ivSeekForward.isEnabled = canSeekForward
                controls.ivSeekForward.alpha = if (canSeekForward) 1.0f else 0.5f
                // The banner shows only at the live edge, and never on the first load.
                updateBannerVisibility(!canSeekForward && !isFirstLoad)
            }
        }
    }

    private fun onJoinHmsSessionV3Response(response: JoinHmsSessionResponseV3) {
        joinHmsSession(response)
        // The join always runs; playback starts only when the response carries an HLS URL.
        if (ValueUtils.isNotNullOrEmpty(response.data.hms.hlsUrl)) {
            startLiveSession()
        }
    }

    private fun onJoinHmsSessionResponse(model: JoinHMSSessionResponseModel?) {
        if (model != null) {
            onJoinSessionResponse(model)
        }
        // A null model is ignored, and playback needs a non-empty HLS URL.
        if (model != null && ValueUtils.isNotNullOrEmpty(model.data.hlsUrl)) {
            startLiveSession()
        }
    }

    private fun onShowcaseCancelClick(view: View) {
        compositeDisposable?.d()
    }

    private fun onShowcaseHideClick(view: View) {
        compositeDisposable?.e()?.u()
    }

    private fun showPausedStatus() {
        binding?.tvPausedStatus?.text = resources.getText(co.valmera.app.R.string.you_paused_video)
        binding?.tvPausedStatus?.visibility = View.VISIBLE
    }

    private fun hideMicStatus() {
        Logger.d("@@LiveSessionActivity", "hideMicStatus: ")
        // This applies only to non-tutors whose mic is currently muted.
        if (!isTutor) {
            if (!mLiveSessionViewModel.isMicUnmuted()) {
                Logger.d("@@LiveSessionActivity", "hideMicStatus: inside")
                postDelayedAction({
                    binding?.playerControls?.ivMic?.let { ValueUtils.hide(it) }
                    binding?.playerControls?.ivMic?.isClickable = false
                    binding?.playerControls?.ivMic?.setImageDrawable(
                        x0.h_2.d(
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
            // The status is read as colon-separated fields, with the third field taken as seconds.
            // For example, "00:12:35" gives 35, which is not a multiple of 5. Fewer than three
            // fields or a non-numeric value throws, and the catch below only logs it.
            val currentTime = timeParts[2].trim().toString().toInt()
            if (currentTime % 5 == 0) {
                val oldTime = mLiveSessionViewModel.getLastMonitoredSecond()
                // Controls are not hidden again when this second equals the last one recorded by
                // the view model.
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
        val hmsSDK = HmsSdkHolder.getSdk()

        val peers = hmsSDK?.peers
        val role = mLiveSessionViewModel.getViewerRole()
        // A null peer list, when no SDK instance is held, gives an empty loop.
        for (peer in peers.orEmpty()) {
            Logger.d("@@LiveSessionActivity", "onJoin: checking for " + peer.name)
            val metaData = qo.d_2().b().j(
                peer.metadata,
                HmsStudentMetaData::class.java
            )
            // Peers whose metadata does not parse to a value are skipped.
            if (metaData != null) {
                Logger.d(
                    "@@LiveSessionActivity",
                    "onJoin: metaData for " + peer.name + " is " + metaData.handraiseStatus
                )
                // Only peers whose hand raise was accepted, or accepted and then withdrawn, are
                // moved back to the viewer role.
                if (metaData.handraiseStatus == HandRaiseAction.HR_REQ_ACC_WITHDRAW.name || metaData.handraiseStatus == HandRaiseAction.HR_ACC.name) {
                    Logger.d("@@LiveSessionActivity", "onJoin: inside = changing role")
                    HmsSdkHolder.getSdk()?.changeRoleOfPeer(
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
        val dialog: ConfirmationDialog
        if (isPortraitMode()) {
            dialog = PortraitConfirmationDialog.newInstance(
                getString(co.valmera.app.R.string.cancel),
                getString(co.valmera.app.R.string.ok),
                getString(co.valmera.app.R.string.cancel_hand_raise_message),
                null
            )

        } else {
            dialog = ConfirmationDialog.newInstance(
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
        // While the duration is locked, the shown text is left unchanged.
        if (!mLiveSessionViewModel.isDurationLocked()) {
            binding?.playerControls?.tvDuration?.text = newText
        }

        // Periodic monitoring runs only for tutors, until the view model reports that the session
        // is monitored. The check below runs for every role.
        if (isTutor) {
            if (!mLiveSessionViewModel.isSessionMonitored()) {
                monitorSessionPeriodically(newText)
            }
        }
        monitorSession(newText)
    }

    private fun refreshChatCountOnUi() {
        // The update is posted to the UI thread, so this method may be called from any thread.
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
}
