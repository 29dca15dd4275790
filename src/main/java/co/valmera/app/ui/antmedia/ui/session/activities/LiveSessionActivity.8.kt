package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.getExistingSession.ExistingData
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.gson.Gson
import h4.LiveSessionViewModel
import bf.Logger
import c4.HmsSdkHolder
import kotlinx.coroutines.Dispatchers
import t7.ValueUtils
import t7.ValueUtils.hide
import t7.ValueUtils.show
import v3.LiveSessionBinding
import kotlinx.coroutines.launch
import live.hms.stats.PlayerEventsCollector
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSConfig

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener, View.OnClickListener {

    private var statusText: android.widget.TextView? = null
    private var activePoll: CreatedPollData? = null
    private var hasPendingPoll2: Boolean = false
    private var isPollLocked: Boolean = false
    private var hlsUrl: String? = null
    private lateinit var playerEventsCollector: PlayerEventsCollector
    private var fallbackAlertDialog: AlertDialog? = null
    private var binding: LiveSessionBinding? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    private var isConnected: Boolean = false
    private var isSessionActive: Boolean = false
    private var sessionType = -1
    private var batchCode = ""
    private var sessionTitle = ""

    // ═══════════════════════════════════════════
    //  INTERNET MONITORING
    // ═══════════════════════════════════════════

    override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider?): MediaSourceFactory {
        return DefaultMediaSourceFactory(this)
    }

    private fun observeInternetConnection() {
        Logger.d("@@LiveSessionActivity", "observeInternetConnection: ")
        mLiveSessionViewModel.getSessionState()?.internetConnection?.observe(this) {
            onInternetChanged(it)
        }
    }

    private var isSwitchCameraClicked: Boolean = false
    private var lastPlaybackTime = 0L
    private var isTutor = false

    private var sessionStartTime = 0L
    private var hasPendingPoll = false

    // ─────────────────────────────────────────────
    //  SHOW MIC STATUS
    // ─────────────────────────────────────────────

    private var isMuted = false
    private fun showMicStatus() {
        // Mic status is not shown while a poll is running or when the view model says the mic may
        // not be shown.
        if (mLiveSessionViewModel.isPollRunning()) return

        if (!mLiveSessionViewModel.canShowMic()) return
        // ✅ Always run on Main thread
        lifecycleScope.launch(Dispatchers.Main) {
            if (mLiveSessionViewModel.isLiveStarted()) {
                // Once live has started, the audio UI is set disabled and only the live tag stays
                // visible.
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
            // The side menu is hidden only when a fragment was actually found and removed.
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
                // The new SDK is stored in the holder because the join below reads it back from
                // there; if the holder returns null, the join is skipped.
                HmsSdkHolder.setSdk(it)
            }

        val hmsMetaData: HMSMetaData?

        if (isTutor) {
            val audioSetting =
                if (mLiveSessionViewModel.getLocalState().mic) "TUTOR_MIC_UNMUTED" else "TUTOR_MIC_MUTED"
            val videoSetting =
                if (mLiveSessionViewModel.getLocalState().cam) "TUTOR_VIDEO_ENABLED" else "TUTOR_VIDEO_DISABLED"
            val chatSetting =
                if (!HmsSdkHolder.isChatDisabled()) "CHAT_ENABLED" else "CHAT_DISABLED"

            HmsSdkHolder.configure(
                isAudioDisabled = !mLiveSessionViewModel.getLocalState().mic,
                isVideoDisabled = !mLiveSessionViewModel.getLocalState().cam,
                isChatDisabled = HmsSdkHolder.isChatDisabled(),
                isTutor = dataManager.isTutorAccount,
                shouldEnableRecording = mLiveSessionViewModel.isRecordingEnabled()
            )

            hmsMetaData = HMSMetaData(
                chatSettings = chatSetting,
                audioSettings = audioSetting,
                videoOffSetting = videoSetting,
                isdvrToggleShow = mLiveSessionViewModel.isRecordingEnabled(),
            )
            if (ValueUtils.isNonEmpty(hlsUrl)) {
                lifecycleScope.launch(Dispatchers.Main) {
                    onStatusChanged(getString(R.string.your_live_session_is_starting_soon))
                }
            }
        } else {
            showHmsStatus(getString(R.string.your_live_session_is_starting_soon))
            hmsMetaData = null
            // Viewers start HLS playback only when a URL is present and WebRTC is not active.
            if (ValueUtils.isNonEmpty(hlsUrl) && !mLiveSessionViewModel.isWebRtcActive()) {
                hlsUrl?.let { startPlayback(it) }
            }
            if (mLiveSessionViewModel.isWebRtcActive()) {
                binding?.content?.ivCamera?.show()
            }
        }

        Logger.d("@@LiveSessionActivity", "joinHMSSession: token: $token")

        // Only tutors send metadata; it carries their current mic, camera, chat and recording
        // state as JSON.
        val token1 =
            if (hmsMetaData != null) {
                HMSConfig(
                    dataManager.getRoomId().toString(),
                    token,
                    Gson().toJson(hmsMetaData)
                )
            } else {
                HMSConfig(dataManager.getRoomId().toString(), token)
            }

        HmsSdkHolder.getSdk()?.join(token1, this)
    }

    private fun updateLeaveButtonText() {
        val text = if (isTutor)
            getString(R.string.end_live)
        else
            getString(R.string.leave)

        binding?.content?.tvLeave?.text = text
    }

    private fun showMessage(message: String?) {
        runOnUiThread {
            showMessageOnUi(message)
        }
    }

    private fun disposeStatsObservers() {
        Logger.d("@@LiveSessionActivity", "disposeStatsObservers: ")
        // Tutors always drop the RTC stats observer. Viewers drop it only when WebRTC or HLS is
        // active; otherwise they drop the player collector.
        if (isTutor) {
            HmsSdkHolder.getSdk()?.removeRtcStatsObserver()
        } else {
            if (mLiveSessionViewModel.isWebRtcActive() || mLiveSessionViewModel.isHlsActive()) {
                HmsSdkHolder.getSdk()?.removeRtcStatsObserver()
            } else {
                // Guards the lateinit collector, which is unset if player stats were never
                // started.
                if (::playerEventsCollector.isInitialized) {
                    playerEventsCollector.removeListener()
                }
            }
        }
    }

    private fun setPollData(poll: CreatedPollData?, shouldShow: Boolean) {
        // While a poll is locked, incoming poll data is dropped entirely and the pending flag is
        // left as it was.
        if (isPollLocked) return
        hasPendingPoll2 = false
        activePoll = poll
        // Blank option texts get the letter of their position; the letter advances for every
        // option, so ["", "Yes", ""] becomes ["A", "Yes", "C"]. The poll's options are changed in
        // place.
        poll?.optionList?.let { opts ->
            var c = 'A'
            for (o in opts) {
                if (o.text == "") o.text = c.toString()
                c++
            }
        }
        // Stored options are cleared only when no poll is running, so a running poll keeps its
        // options.
        if (!mLiveSessionViewModel.isPollRunning()) {
            mLiveSessionViewModel.setPollOptions(arrayListOf())
        }

        runOnUiThread {
            showPollOnUi(shouldShow)
        }
    }

    private fun observeInternetFlowNotWorkingDialog() {
        Logger.d("@@LiveSessionActivity", "observeInternetFlowNotWorkingDialog: ")
        // The dialog is built once and reused, but each call adds another observer.
        if (fallbackAlertDialog == null) {
            trackCaller(6, "initialiseFallbackAlertDialog")
            fallbackAlertDialog = buildNetworkFailedDialog()
        }
        mLiveSessionViewModel.getFallbackDialogState().observe(this) {
            handleFallbackState(it)
        }
    }

    private fun applyExistingSessionData(data: ExistingData) {
        sessionStartTime = (data.expectedDuration)
        // Derived from the expected duration, with 300 added: an expectedDuration of 3600 gives
        // 3900.
        lastPlaybackTime = (sessionStartTime + 300)
        // Only an isWeb value of exactly 1 marks a pending poll; any other value clears it.
        hasPendingPoll = (data.isWeb == 1)
        data.isSchedule
        sessionTitle = data.title
        batchCode = data.batchCode
        sessionType = data.type
        mLiveSessionViewModel.setLocalLogEnabled(data.isLocalLogEnabled)

        // Extract stream key
        data.streamKey?.let { mLiveSessionViewModel.setStreamKey(it) }

        // An empty title leaves the title view's current text in place.
        if (sessionTitle != "") {
            binding?.content?.tvTitle?.text = sessionTitle
        }

        // Runs last, after the stream key and log flag have been set from this data.
        mLiveSessionViewModel.loadSessionDetails()
    }

    private fun disposeWebRtcView() {
        Logger.d("@@LiveSessionActivity", "disposeWebRtcView: ")
        // Sinks are removed from both tracks before the renderer is released. All of this is
        // skipped when no renderer is bound.
        binding?.remoteRenderer?.let { renderer ->
            mLiveSessionViewModel.getLocalVideoTrack()?.removeSink(renderer)
            mLiveSessionViewModel.getRemoteVideoTrack()?.removeSink(renderer)
            mLiveSessionViewModel.setLocalVideoTrack(null)
            mLiveSessionViewModel.setRemoteVideoTrack(null)
            renderer.release()
            mLiveSessionViewModel.setRenderingActive(false)
        }

        // The view swap is queued whether or not a renderer was present.
        postDelayedAction({
            binding?.playerView?.show()
            binding?.remoteRenderer?.hide()
            handleBj()
        }, 0)
    }
}
