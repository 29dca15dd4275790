package co.valmera.app.ui.antmedia.ui.session.activities

import android.annotation.SuppressLint
import android.content.ServiceConnection
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import bitrate.BitratePopupMenu
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.material.snackbar.Snackbar
import data.DataManager
import databinding.LiveSessionBinding
import dialogs.ConfirmationDialog
import extensions.hide
import extensions.visible
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import live.hms.video.sdk.HMSUpdateListener
import logging.Logger
import player.AdaptiveTrackSelectionFactory
import schedulers.SchedulerProvider
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {

    final var binding                    : LiveSessionBinding? = null
    final lateinit var mLiveSessionViewModel: LiveSessionViewModel
    final var entityId = -1
    final var sessionType             = -1
    final var sessionId2              = -1
    final var allowBackExit           = false
    final var isSessionActive         = false
    final var isMuted                  = false
    final var isAudioEnabled           = false
    final var isConnected2            = false
    final var isAudioMuted                = false
    final var bufferTimeoutMs       = 7_000L
    final var snackbar                    : Snackbar? = null
    final var lastPlaybackTime : Long = 0
    final var sessionId           : String? = null
    final var hasPendingPoll          = false
    final var entityType              : String? = null
    final var isFirstLoad             = true
    final var deferredShowcase        = false
    final var compositeDisposable         : jv.a_2? = null
    final var isPlayerInitialized = false

    final var description1View: TextView? = null
    final var description2View: TextView? = null
    final var controlsLayout: LinearLayout? = null
    final var bottomControlsLayout: LinearLayout? = null
    final var cta1Text: TextView? = null
    final var statusText: TextView? = null

    @Inject
    final lateinit var analyticsTracker: DataManager

    @Inject
    final lateinit var viewModelFactory: ns.a_2

    @Inject
    final lateinit var viewModelFactory2: SchedulerProvider

    final var layoutMode                 = 1
    final var sessionStartTime      = 0L
    final var chatMessages: List<String> = mutableListOf()
    final var bitrateDialog               : androidx.appcompat.app.c_2? = null
    final var fallbackAlertDialog         : androidx.appcompat.app.c_2? = null
    final var alertDialog                 : androidx.appcompat.app.c_2? = null
    final var errorDialog                 : androidx.appcompat.app.c_2? = null
    final var serviceConnection:ServiceConnection?=null
    final var isHandRaised            = false
    final var isActivityFinishing     = false
    final var shouldRejoin            = false
    final var isConnected = false
    final var isLive = false
    final var loadingDialog: ConfirmationDialog? = null

    final lateinit var simpleExoplayer: SimpleExoPlayer
    final var pendingMessage = ""
    final lateinit var trackSelector      : DefaultTrackSelector
    final var retryCount         : Int   = 0
    final var savedPosition      : Long  = 0
    final var isPlayerStarted            = false

    //region exoplayer init
    @SuppressLint("ClickableViewAccessibility")
    fun initExoPlayer() {
        Logger.d("@@LiveSessionActivity", "initExoPlayer: ")
        // This path plays through ExoPlayer, so the WebRTC flag is cleared and the surface view is
        // swapped out for the player view.
        mLiveSessionViewModel.setUsingWebRtc(false)
        binding?.surfaceView?.isVisible = false
        binding?.playerView?.isVisible = true

        // With a pending poll the video fills the view, possibly cropping; otherwise width is
        // fixed and height follows the aspect ratio.
        if (hasPendingPoll){
            binding?.playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        } else {
            binding?.playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }

        val bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelectionFactory()

        trackSelector = DefaultTrackSelector(this, adaptiveTrackSelectionFactory)

        // The byte target is 30_000_000 bytes, about 28.6 MiB. Because time thresholds are
        // prioritized, buffering stops on the duration limits before this size cap is enforced.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setTargetBufferBytes(30_000_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // initExoPlayer is re-entered from the error handlers below. The previous instance must be
        // released first, or its codecs and listeners stay alive beside the new player.
        if (::simpleExoplayer.isInitialized) {
            Logger.e("@@LiveSessionActivity", "Exo Player was already init releasing it")
            simpleExoplayer.release()
        }
        // The activity itself is passed as the MediaSourceFactory, so media sources come from its
        // own factory methods.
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
        // The player is prepared before it is attached to the view, so the first frame renders
        // into the new player.
        preparePlayer(pendingMessage)
        binding?.playerView?.player = simpleExoplayer

        // The flag only ever goes from false to true here; rebuilding the player does not reset
        // it.
        if (!isPlayerStarted){
            isPlayerStarted = true
        }
        simpleExoplayer.setPlayWhenReady(true)

        // Live streams start at the end of the current window rather than at a saved position.
        if (mLiveSessionViewModel.isLiveStream()) {
            setupTimeBarScrubbing()
            simpleExoplayer.seekTo(simpleExoplayer.duration)
            updateTimeBar()
            startSeekIncrementJob()
        } else {
            // Non-live playback resumes at the media item index and position captured by the
            // renderer-error retry; on first start both are 0.
            simpleExoplayer.seekTo(retryCount, savedPosition)
        }

        // Listeners are added to the freshly built instance, so retries do not stack duplicate
        // callbacks on one player.
        simpleExoplayer.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                if (error is ExoPlaybackException) {
                    when (error.type) {
                        ExoPlaybackException.TYPE_SOURCE -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_SOURCE: " + error.sourceException.message
                            )
                            // A rebuild is attempted only while the session is ongoing and the
                            // view model still allows retries. The error is reported in either
                            // case.
                            if (mLiveSessionViewModel.isSessionOngoing() && mLiveSessionViewModel.canRetryPlayback()) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    initExoPlayer()
                                }
                            }
                            handlePlaybackError(error, false)
                        }
                        ExoPlaybackException.TYPE_REMOTE -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_REMOTE: " + error.unexpectedException.message
                            )
                            handlePlaybackError(error, false)
                        }
                        ExoPlaybackException.TYPE_RENDERER -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_RENDERER: " + error.rendererException.message
                            )
                            // Restart the player from the current position once the renderer has failed
                            postOnMainDelayed({
                                // Index and position are read after the 2000 ms delay, just before
                                // rebuilding, so playback resumes where the failed player stopped.
                                retryCount = simpleExoplayer.currentMediaItemIndex
                                savedPosition = simpleExoplayer.currentPosition
                                initExoPlayer()
                            }, 2000L)
                            handlePlaybackError(error, false)
                        }
                        ExoPlaybackException.TYPE_UNEXPECTED -> {
                            Logger.e(
                                "@@LiveSessionActivity",
                                "onPlayerError: TYPE_UNEXPECTED: " + error.unexpectedException.message
                            )
                            handlePlaybackError(error, false)
                        }
                    }
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // All state handling, including the idle re-prepare and the loading toggle, is
                // skipped while isPollingActive is true.
                if(isPollingActive) return
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_IDLE: $playbackState")
                        // Posting with a zero delay runs prepare on a later main-loop pass instead
                        // of from inside this callback.
                        postOnMainDelayed({ simpleExoplayer.prepare() }, 0L)
                    }
                    Player.STATE_BUFFERING -> {
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_BUFFERING: $playbackState")
                        // The loading view is shown for the whole buffering period and hidden
                        // again once the player is ready.
                        setPollVisible(true)
                    }
                    Player.STATE_READY -> {
                        setPollVisible(false)
                        Logger.d("@@LiveSessionActivity", "onPlayerStateChanged: STATE_READY: $playbackState")
                        if (isUserTutor()){
                            CoroutineScope(Dispatchers.Main).launch {
                                if (mLiveSessionViewModel.isSessionOngoing()) {
                                    mLiveSessionViewModel.setUsingWebRtc(false)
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
                // The bitrate menu is built only while the quality icon is hidden. After the icon
                // is shown, later size changes skip setup. If no qualities are reported, setup
                // runs again on each size change.
                if (binding?.layoutControls?.ivQuality?.isVisible != true){
                    mLiveSessionViewModel.setTrackSelector(trackSelector)
                    bitratePopupMenu = BitratePopupMenu(
                        getAppPreferences().getSelectedVideoQuality(),
                        { mLiveSessionViewModel.setTrackSelector(trackSelector) }
                    )
                    // The current height is stored as the resolution label before the menu reads
                    // the available qualities.
                    mLiveSessionViewModel.setVideoResolution(videoSize.height.toString())
                    bitratePopupMenu.setUp(this@LiveSessionActivity, trackSelector, mLiveSessionViewModel.getVideoQualities())
                    if(mLiveSessionViewModel.getVideoQualities().size > 0){
                        binding?.layoutControls?.ivQuality?.visible()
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
                handleException(audioSinkError, false)
                // After an audio sink failure, playback moves to the next item instead of staying
                // on the one whose audio failed.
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
                handleException(audioCodecError, false)
            }
        })
    }
    //endregion
}
