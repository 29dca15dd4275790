package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import co.valmera.app.data.model.hms.HmsStudentMetaData
import co.valmera.app.ui.antmedia.ui.session.screensharing.ScreenCaptureService
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import data.DataManager
import databinding.LiveSessionBinding
import dialog.ConfirmationDialog
import extensions.ValueUtils
import hms.HmsSdkHolder
import javax.inject.Inject
import json.JsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.hms.video.connection.stats.HMSLocalAudioStats
import live.hms.video.connection.stats.HMSLocalVideoStats
import live.hms.video.connection.stats.HMSRTCStatsReport
import live.hms.video.connection.stats.HMSRemoteAudioStats
import live.hms.video.connection.stats.HMSRemoteVideoStats
import live.hms.video.connection.stats.HMSStatsObserver
import live.hms.video.media.settings.HMSAudioTrackSettings
import live.hms.video.media.settings.HMSTrackSettings
import live.hms.video.media.settings.HMSVideoTrackSettings
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSPeer
import logging.Logger
import scheduler.SchedulerProvider
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener, View.OnClickListener {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private var binding: LiveSessionBinding? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    private lateinit var simpleExoplayer: SimpleExoPlayer
    private lateinit var mConnection: ServiceConnection

    private var isPlayerInitialized: Boolean = false
    private var isSessionActive: Boolean = false
    private var isStreamStarted: Boolean = false
    /**
     * -1 means no facing has been chosen. checkCameraFacing acts only on 0 and 1.
     */
    private var cameraFacingIndex: Int = -1
    private var isTutor: Boolean = false

    private var sessionStartTime = 0L
    private var savedPosition = 0L
    /**
     * Created once on first use and shared by every media source built here.
     */
    private val dataSourceFactoryLazy: Lazy<DataSource.Factory> = lazy { DefaultDataSourceFactory(this) }

    private var retryCount = 0
    var loadingDialog: ConfirmationDialog? = null


    /** Updates the playback position label once a second while the player exists. */
    fun startSeekIncrementJob() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The loop runs while the lateinit player has been assigned. It is tied to
            // lifecycleScope, so it is cancelled when the activity is destroyed.
            while (::simpleExoplayer.isInitialized) {
                // Label updates are skipped while broadcasting, but the loop keeps ticking every
                // 1000 ms.
                if (!isBroadcasting()) {
                    refreshPlaybackUi()
                    binding?.layoutPlayer?.tvPosition?.text = ValueUtils.formatTime(simpleExoplayer.currentPosition)
                }
                delay(1000L)
            }
        }
    }

    /**
     * Each call builds a new DefaultMediaSourceFactory over the shared data source factory.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource =
        DefaultMediaSourceFactory(getDataSourceFactory()).createMediaSource(mediaItem)

    /**
     * Reads the student metadata from the local peer.
     */
    fun getStudentMetaData(): HmsStudentMetaData? {
        val metaDataConfig =
            HmsSdkHolder.getSdk()?.localPeer?.metadata
        // Returns null when there is no SDK, no local peer, or no metadata.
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
        // The observer is bound to this activity's lifecycle. Nothing is observed when the network
        // monitor is null.
        mLiveSessionViewModel.getNetworkMonitor()?.isConnected?.observe(this, Observer { connected ->
            onReconnectFailed(this, connected)
        })
    }

    /** Stops and releases the player, keeping its position and window index. */
    fun stopExoplayer() {
        Logger.d("@@LiveSessionActivity", "stopExoplayer: ")
        if (::simpleExoplayer.isInitialized) {
            // Position and window index are read before stop() and clearMediaItems(), which reset
            // the player's playback state.
            savedPosition = simpleExoplayer.currentPosition
            retryCount = simpleExoplayer.currentWindowIndex

            simpleExoplayer.stop()
            simpleExoplayer.clearMediaItems()
            simpleExoplayer.clearVideoSurface()
            simpleExoplayer.release()

            // These run after release(), so they must not depend on the live player instance.
            refreshTrackParameters()
            storePlaybackPosition()
        }
        // The queue is emptied even when the player was never created. Later playback always
        // starts from an empty list.
        mLiveSessionViewModel.getPlaybackQueue().clear()
        mLiveSessionViewModel.setPlaybackQueue(arrayListOf())
        binding?.layoutPlayer?.ivPlayer?.let(ValueUtils::makeInvisible)
    }

    /**
     * Builds the non-cancelable dialog shown when the network connection failed,
     * offering to retry or cancel.
     */
    fun createNetworkFailedDialog(): AlertDialog {
        val fallbackDialog: AlertDialog = AlertDialog.Builder(this)
            .f(R.string.network_connection_failed)
            .setPositiveButton(R.string.retry,
                DialogInterface.OnClickListener { dialog, which ->
                    onFallbackConfirmed(this, dialog, which)
                }).setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    onFallbackCancelled(this, dialog, which)
                }).b(false).create()
        return fallbackDialog
    }

    fun observeParticipantCount() {
        Logger.d("@@LiveSessionActivity", "observeParticipantCount: ")
        mLiveSessionViewModel.getParticipantCount().observe(this, Observer { count ->
            updateParticipantCountView(this, count)
        })
    }

    fun stopService() {
        Logger.d("@@LiveSessionActivity", "stopService: ")
        // Unbind first if the screen capture service is still bound
        if (isPlayerInitialized)
            unbindService(mConnection)
        val stopIntent = Intent(this, ScreenCaptureService::class.java)
        // The "STOP" action is delivered to the service before stopService ends it.
        stopIntent.action = "STOP"
        stopService(stopIntent)
        isPlayerInitialized = false
    }

    /** Index 1 expects the front camera, index 0 the back camera. */
    fun checkCameraFacing() {
        // Only indices 0 and 1 are acted on. The default -1, any other value, or a facing mismatch
        // leaves the mute state unchanged. Facings are compared by enum name.
        if (cameraFacingIndex == 1 &&
            HmsSdkHolder.getSdk()?.localPeer?.videoTrack?.settings?.cameraFacing
                ?.name == HMSVideoTrackSettings.CameraFacing.FRONT.name
        ) {
            setMuted(false)
        } else if (cameraFacingIndex == 0 &&
            HmsSdkHolder.getSdk()?.localPeer?.videoTrack?.settings?.cameraFacing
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
        // Students get audio settings only, with the hardware echo canceller always off, and no
        // video settings.
        HMSTrackSettings.Builder()
            .audio(HMSAudioTrackSettings.Builder().setUseHardwareAcousticEchoCanceler(false).build()).build()
    }

    fun createErrorDialog(): AlertDialog {
        val errorDialog: AlertDialog = AlertDialog.Builder(this)
            .setNegativeButton(R.string.exit,
                DialogInterface.OnClickListener { dialog, which ->
                    onHmsErrorExit(this, dialog, which)
                }).setPositiveButton(R.string.retry,
                DialogInterface.OnClickListener { dialog, which ->
                    onHmsErrorRetry(this, dialog, which)

                }).b(false).create()
        return errorDialog
    }

    /**
     * Adds an RTC stats observer to the HMS SDK that forwards stats to the view model.
     */
    fun observeRtcStats() {
        HmsSdkHolder.getSdk()?.addRtcStatsObserver(object : HMSStatsObserver {
            override fun onLocalAudioStats(
                audioStats: HMSLocalAudioStats,
                track: HMSTrack?,
                peer: HMSPeer?,
            ) {
                Logger.d("@@LiveSessionActivity", "onLocalAudioStats: $audioStats")
                // Local stats are forwarded only for tutors, and remote stats only for students.
                if (isUserTutor()) {
                    mLiveSessionViewModel.updateLocalAudioStats(audioStats)
                }
            }

            override fun onLocalVideoStats(
                videoStats: MutableList<HMSLocalVideoStats>, track: HMSTrack?, peer: HMSPeer?
            ) {
                Logger.d("@@LiveSessionActivity", "onLocalVideoStats: $videoStats")
                // Only the first local video stats entry is forwarded. An empty list is ignored.
                if (isUserTutor() && videoStats.isNotEmpty()) {
                    mLiveSessionViewModel.updateLocalVideoStats(videoStats[0])
                }
            }

            override fun onRTCStats(rtcStats: HMSRTCStatsReport) {
                Logger.d("@@LiveSessionActivity", "onRTCStats: $rtcStats")
                if (isUserTutor()) {
                    mLiveSessionViewModel.updateRtcStats(rtcStats)
                }
            }

            override fun onRemoteAudioStats(
                audioStats: HMSRemoteAudioStats, track: HMSTrack?, peer: HMSPeer?,
            ) {
                Logger.d("@@LiveSessionActivity", "onRemoteAudioStats: $audioStats")
                if (!isUserTutor()) {
                    mLiveSessionViewModel.updateRemoteAudioStats(audioStats)
                }
            }

            override fun onRemoteVideoStats(
                videoStats: HMSRemoteVideoStats, track: HMSTrack?, peer: HMSPeer?,
            ) {
                Logger.d("@@LiveSessionActivity", "onRemoteVideoStats: $videoStats")
                if (!isUserTutor()) {
                    mLiveSessionViewModel.updateRemoteVideoStats(videoStats)
                }
            }
        })
    }

    fun observeStats() {
        Logger.d("@@LiveSessionActivity", "observeStats: ")
        // Tutors, and students on zero lag or on stage, get RTC stats. Other students get player
        // events instead.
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
        // Tutors never switch views.
        if (!isTutor)
            // View changes are made on the main dispatcher.
            lifecycleScope.launch(Dispatchers.Main) {
                prepareZeroLagView()
                binding?.layoutPlayer?.ivLive?.let(ValueUtils::makeVisible)
                binding?.layoutPlayer?.tvInfo?.let(ValueUtils::makeGone)
                binding?.tvStatus?.let(ValueUtils::makeVisible)
            }
    }

    /**
     * Switches the student back to the HLS stream when zero lag is not active
     * and shows the rejoining message.
     */
    fun switchStudentToHls() {
        Logger.d("@@LiveSessionActivity", "switchStudentToHls: zeroLag?: ${mLiveSessionViewModel.isZeroLag()}")
        // This does nothing while zero lag is active.
        if (!mLiveSessionViewModel.isZeroLag()) {
            // The zero-lag request is cleared before the WebRTC view is disposed.
            mLiveSessionViewModel.setZeroLagRequested(false)
            disposeWebRtcView()
            hideMicStatus()
            runDelayed({
                // Students are muted on rejoin only if the view model requires it.
                if (mLiveSessionViewModel.shouldMuteStudent()) {
                    setStudentMuted(true)
                }
                binding?.layoutPlayer?.ivLive?.let(ValueUtils::makeVisible)
                binding?.layoutPlayer?.tvInfo?.let(ValueUtils::makeGone)
                binding?.tvStatus?.let(ValueUtils::makeVisible)
                binding?.tvStatus?.text = getString(R.string.rejoining_the_live_session)
            }, 0L)
        }
    }
}
