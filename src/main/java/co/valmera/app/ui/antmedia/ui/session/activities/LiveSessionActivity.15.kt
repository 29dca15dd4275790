package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.lifecycleScope
import bf.Logger
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import h4.LiveSessionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import live.hms.video.media.tracks.HMSRemoteAudioTrack
import live.hms.video.sdk.HMSUpdateListener
import me.toptas.fancyshowcase.FancyShowCaseView
import ns.ViewModelFactory
import javax.inject.Inject
import t7.hide
import t7.show
import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {

    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    private var binding: LiveSessionBinding? = null

    private var isFirstRun = true
    private var snackbar: Snackbar? = null
    private var entityType: String? = null
    private var isTutor = false
    private var deferredShowcase = false
    private var compositeDisposable: jv.a_2? = null
    private var controlsLayout: LinearLayout? = null
    private var connectivityStatus = ""
    private var isReconnecting = false

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private var isConnected2 = false
    private var isSessionActive = false

    fun initiateSession() {
        Logger.d("@@LiveSessionActivity", "initiateSession: ")
        val status = getString(R.string.Initiating_the_live_session)
        showHmsStatus(status)
        // The first call starts the session task and clears the flag, so every later call is
        // treated as a rejoin of an existing session.
        if (isFirstRun) {
            startAntMediaTask()
            isFirstRun = false
        } else {
            if (!isTutor) {
                // This runs off the main thread after a 3 second wait, so the checks below see
                // state as it is after the rejoin settles.
                CoroutineScope(Dispatchers.Default).launch {
                    delay(3000)
                    // Poll data is shown only when both the poll and the selected option are
                    // non-null; in any other case the selected option is cleared.
                    if (isScreenShared(this@LiveSessionActivity) && !isTutorRole(this@LiveSessionActivity)) {
                        if (getCreatedPollData(this@LiveSessionActivity) != null && getSelectedOption(
                                this@LiveSessionActivity
                            ) != null
                        ) {
                            showPollData(
                                this@LiveSessionActivity,
                                getCreatedPollData(this@LiveSessionActivity)!!,
                                getSelectedOption(this@LiveSessionActivity)!!
                            )
                        }
                    } else {
                        setSelectedOption(this@LiveSessionActivity, null)
                    }

                    if (!getLiveSessionViewModel(this@LiveSessionActivity).isTutor()) {
                        onRoomNameChanged(this@LiveSessionActivity, getString(R.string.network_issue_tutor_end_error))
                    } else {
                        refreshUi(this@LiveSessionActivity)
                    }
                }

                val status = getString(R.string.connected)
                setSessionStatus(status)
                hideStudentLoader()
                refreshChatCountOnUi()
            }
            // A zero delay still defers this block until after the current UI work, rather than
            // running it inline.
            postDelayed(
                {
                    // Tutors resume only when rejoining. Students resume only when a join is
                    // pending and the session is not paused.
                    if (isUserTutor()){
                        if (isRejoining(this@LiveSessionActivity)) {
                            Logger.d("@@LiveSessionActivity", "observeInternetConnection: rejoining hms session")
                            rejoinHmsSession(this@LiveSessionActivity,"1")
                            resumeSession(this@LiveSessionActivity)
                        }
                    } else {
                        if(isJoinPending(this@LiveSessionActivity)){
                            val player = getSimpleExoPlayer(this@LiveSessionActivity)
                            if (player != null) {
                                player.playWhenReady = true
                                setTutorVideoWaiting(this@LiveSessionActivity, false)
                            }
                            if (!getLiveSessionViewModel(this@LiveSessionActivity).isPaused()) {
                                resumeSession(this@LiveSessionActivity)
                            }
                        }
                    }
                    refreshUi(this@LiveSessionActivity)
                },
                0
            )
        }
    }

    fun setDeferredShowcase(value: Boolean) {
        deferredShowcase = value
    }

    fun setHandRaiseIconVisible(isVisible: Boolean) {
        if (isVisible) {
            binding?.ivHandRaise?.show()
        } else {
            binding?.ivHandRaise?.hide()
        }
    }

    fun showFancyShowCase(
        view: View?,
        title: String,
        type: mv.e_2,
        state: mv.b_2,
        listener: me.toptas.fancyshowcase.a_2
    ) {
        // The listener and view anchor are passed only when a view is given. The no-view branch
        // has neither.
        if (view != null) {
            compositeDisposable?.b(
                FancyShowCaseView.a_2(this) // Activity instance
                    .c(
                        R.layout.fancyshowcase_template,
                        type
                    )
                    .j(view)
                    .l(title)
                    .k(listener)
                    .g(true)
                    .b(true)
                    .e(
                        state
                    )
                    .d()
                    .h(resources.getColor(R.color.colorPrimary))
                    .i(5)
                    .f(false)
                    .a()
            )
        } else {
            compositeDisposable?.b(
                FancyShowCaseView.a_2(this) // Activity instance
                    .c(
                        R.layout.fancyshowcase_template,
                        type
                    )
                    .l(title)
                    .g(true)
                    .b(false)
                    .e(
                        state
                    )
                    .d()
                    .h(resources.getColor(R.color.colorPrimary))
                    .i(5)
                    .f(false)
                    .a()
            )
        }
    }

    /**
     * complexToFloat returns the raw number of the resource without display-metric scaling. For
     * example, 16dp gives 16.0, not a pixel count.
     */
    fun getDimensionFromResources(resources: Resources, resourceId: Int): Float {
        val typedValue = TypedValue()
        resources.getValue(resourceId, typedValue, true)
        return TypedValue.complexToFloat(typedValue.data)
    }

    fun isHandRaiseActive(): Boolean {
        // Hand raise counts as active while a request is pending or has been accepted.
        return if (mLiveSessionViewModel.getHandRaiseAction().value == HandRaiseAction.HR_REQ ||
            mLiveSessionViewModel.getHandRaiseAction().value == HandRaiseAction.HR_ACC
        )
            true else false
    }

    fun toggleLocalMedia() {
        postToUiThread()
        // This applies only while connectivityStatus equals the no-internet message.
        if (snackbar?.K() == true && connectivityStatus == getString(R.string.no_internet_error)) snackbar?.w()
        mLiveSessionViewModel.setCam(mLiveSessionViewModel.getMetaDataValues().cam)
        mLiveSessionViewModel.setMic(mLiveSessionViewModel.getMetaDataValues().mic)
        // Each call flips the shared toggled flag, so two calls restore it.
        HmsSdkHolder.setMediaToggled(!HmsSdkHolder.isMediaToggled())
    }

    fun setupSeekBar() {
        Logger.d("@@LiveSessionActivity", "setSeekBar: ")
        // The range is 0..10. The stored volume is a Double, and toInt truncates it for the bar.
        binding?.layoutVolume?.seekBar?.max = 10
        binding?.layoutVolume?.seekBar?.progress = mLiveSessionViewModel.getVolume().toInt()
        (getCachedView(R.id.seekBar) as AppCompatSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Logger.d("@@LiveSessionActivity", "seek value: $progress")
                // Zero is never kept. Dragging to 0 resets the bar to 1 and stores volume 1.0, so
                // the effective range is 1..10. The reset fires this listener again with progress
                // 1.
                if (progress == 0) {
                    getBinding(this@LiveSessionActivity)?.layoutVolume?.seekBar?.progress = 1
                    getLiveSessionViewModel(this@LiveSessionActivity).setVolume(1.toDouble())
                } else
                    getLiveSessionViewModel(this@LiveSessionActivity).setVolume(progress.toDouble())

                val track = getLiveSessionViewModel(this@LiveSessionActivity).getAudioTrack()
                // Volume is applied only to remote audio tracks; any other track only gets the
                // stored value.
                if (track is HMSRemoteAudioTrack)
                    track.setVolume(getLiveSessionViewModel(this@LiveSessionActivity).getVolume())

                updateSeekProgress(
                    this@LiveSessionActivity,
                    getLiveSessionViewModel(this@LiveSessionActivity).getVolume().toInt()
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    fun applyMetadata(values: HMSMetaDataValues) {
        setStatusText(getMuteMessage(values.cam, true))
        updateBannerVisibility(!values.cam)
    }

    fun isDeferredShowcase(): Boolean {
        return deferredShowcase
    }

    /**
     * The local peer reads isMicOn, with null as off. Otherwise the live data value is read, with
     * null as on.
     */
    fun isLocalAudioEnabled(): Boolean = if (mLiveSessionViewModel.getLocalPeerState()?.isLocal == true) {
        mLiveSessionViewModel.getLocalPeerState()?.isMicOn ?: false
    } else {
        mLiveSessionViewModel.getLocalPeerState()?.micOnLiveData?.value ?: true
    }

    fun handleStartSessionResponse() {
        Logger.d("@@LiveSessionActivity", "onStartSessionResponse: ")
        // Only students hide the status views and show the connected state here. Tutors skip
        // straight to the shared session flags.
        if (!mLiveSessionViewModel.isTutor()) {
            binding?.llStatus?.visibility = View.GONE
            binding?.tvStatus?.visibility = View.GONE
            dismissNewDialogFragment()
            val status = getString(R.string.connected)
            setSessionStatus(status)
            hideStudentLoader()
        }
        // The session is marked started and not ended together, so the two flags never disagree
        // after this response.
        mLiveSessionViewModel.setSessionStarted(true)
        mLiveSessionViewModel.setSessionEnded(false)
        isReconnecting = false
        mLiveSessionViewModel.setReconnecting(false)
        Logger.d("session recording ", mLiveSessionViewModel.getRecordingStatus())
        // isReconnecting was set to false just above, so loadSessionInfo runs on every call.
        if (!isReconnecting) {
            mLiveSessionViewModel.loadSessionInfo()
        }

        mLiveSessionViewModel.refreshSession()
        Logger.d(
            "@@LiveSessionActivity",
            "hybrid: ${mLiveSessionViewModel.isHybrid()};hideCount: ${mLiveSessionViewModel.shouldHideCount()}"
        )

        Logger.d(
            "@@LiveSessionActivity",
            "polling required: ${if (mLiveSessionViewModel.isHybrid()) !mLiveSessionViewModel.shouldHideCount() else false}"
        )

        // Count polling runs only for hybrid sessions that show the count, matching the logged
        // "polling required" value.
        if (mLiveSessionViewModel.isHybrid() && !mLiveSessionViewModel.shouldHideCount()) {
            lifecycleScope.launch {
                // Polls every 5 seconds; the loop ends when the lifecycle scope is cancelled during delay
                while (NonCancellable.isActive) {
                    mLiveSessionViewModel.refreshCount()
                    delay(5000)
                }
            }
        }
    }
    fun updateViewVisibilityOnUi(isMirror: Boolean) {
        runOnUiThread { updateViewVisibility(this, isMirror) }
    }
    fun updateCameraOptionForTutor(c: Boolean) {
        // The camera is switched only while isConnected2 is false.
        if (!isConnected2) {
            CoroutineScope(Dispatchers.Main).launch {
                HmsSdkHolder.getHmsSdk()?.let {
                    val camTrack =
                        (it.localPeer?.videoTrack)
                    camTrack?.switchCamera(
                        SwitchCameraCallback(this@LiveSessionActivity, c)
                    )
                }
                // This runs even when no SDK instance exists and no switch was requested.
                onCameraOptionUpdated(this@LiveSessionActivity)
            }
        }
    }

}
