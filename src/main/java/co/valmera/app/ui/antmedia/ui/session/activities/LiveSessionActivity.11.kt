package co.valmera.app.ui.antmedia.ui.session.activities

import android.graphics.PorterDuff
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.PollResultData
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import databinding.LiveSessionBinding
import dialogs.ConfirmationDialog
import dialogs.PortraitConfirmationDialog
import events.PlaybackStartedEvent
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listeners.QueueCompletionListener
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.utils.SharedEglContext
import logging.Logger
import org.webrtc.RendererCommon
import queue.SessionQueue
import repository.SessionRepository
import session.AppSessionRegistry
import utils.ValueUtils
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener, View.OnClickListener {
    private var isAudioEnabled: Boolean = false

    private var isMuted: Boolean = false

    private var sessionQueue: SessionQueue? = null
    private var deferredShowcase: Boolean = false
    private var description2View: TextView? = null
    private var controlsLayout: LinearLayout? = null
    private var isTutor: Boolean = false
    private var bottomControlsLayout: LinearLayout? = null
    private var cta1Text: TextView? = null
    private var statusText: TextView? = null

    @Inject
    lateinit var compositeDisposable: ns.a_2
    private var countDownTimer: CountDownTimer? = null
    private var isPollLocked: Boolean = false
    private var pendingUrl: String? = null
    private var errorDialog: AlertDialog? = null
    private var fallbackAlertDialog: AlertDialog? = null
    private var binding: LiveSessionBinding? = null
    private var bitrateDialog: AlertDialog? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    var isSessionActive: Boolean = false
    private var entityId: Int = -1
    private var sessionType: Int = -1
    private var sessionId: Int = -1
    private var isFirstLoad: Boolean = true
    private var chatMessages: MutableList<String> = mutableListOf()
    private var pendingMessage: String = ""
    private var pollResults: ArrayList<PollResultData> = arrayListOf()
    /**
     * SessionRepository is built on first access through repository. Kotlin's default lazy is
     * synchronized, so only one instance is made.
     */
    private val repositoryHolder = lazy {
        SessionRepository()
    }
    val repository: SessionRepository
        get() = repositoryHolder.value

    fun observeEvents() {
        compositeDisposable.b(
            AppSessionRegistry.getInstance().getRxBus().toObservable()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ event ->
                    onLiveEvent(event)
                }, { e ->
                    logObserveError(e)
                }
                )
        )
        // This coroutine is tied to the activity lifecycle and is cancelled when the activity is
        // destroyed.
        this.lifecycleScope.launch {
            collectSessionUpdates()
        }
    }


    fun showRaiseHandDialog() {
        val raiseHandDialog = if (isPortraitMode()) PortraitConfirmationDialog.newInstance(
            getString(R.string.cancel),
            getString(R.string.ok),
            "Confirm Raise Hand ?",
            "Initiating a raise hand request would bring you to the live mode " +
                    "to interact with the host. Previous seeked position would be lost." +
                    "\nAre you sure to continue"
        ) else ConfirmationDialog.newInstance(
            getString(R.string.cancel),
            getString(R.string.ok),
            "Confirm Raise Hand ?",
            "Initiating a raise hand request would bring you to the live mode " +
                    "to interact with the host. Previous seeked position would be lost." +
                    "\nAre you sure to continue"
        )
        raiseHandDialog.setListener(object : ConfirmationDialog.ClickListener {
            override fun onCancelClicked() {
                raiseHandDialog.dismiss()
            }

            override fun onOkClicked() {
                // The dialog is closed before live mode starts. The message warns that the seek
                // position is lost.
                raiseHandDialog.dismiss()
                updateLiveMode(true)
            }
        })
        raiseHandDialog.show(supportFragmentManager, getString(R.string.exit))
    }

    fun initSurfaceView() {
        Logger.d("@@LiveSessionActivity", "initSurfaceView: ")
        binding?.surfaceViewRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        // The view model gets the same scaling name that was just applied to the renderer, so the
        // two stay in step.
        mLiveSessionViewModel.setScalingType("SCALE_ASPECT_FILL")
        // Mirroring is turned on only for a tutor and only when getCameraFacing() returns 1.
        if (isTutor && mLiveSessionViewModel.getCameraFacing() == 1) binding?.surfaceViewRenderer?.setMirror(true)
        binding?.surfaceViewRenderer?.init(SharedEglContext.getContext(), null)
    }

    fun startFloatingAnimation() {
        if (!isTutor) {
            CoroutineScope(Dispatchers.Main).launch {
                if (ValueUtils.isTrue(mLiveSessionViewModel.getLiveMetaDataFlag())) {
                    binding?.tvSessionTitle?.text = getUserName()
                    binding?.tvUserLabel?.text =
                        getDataManager().getSecondaryLabel() ?: getDataManager().getFallbackLabel()
                    binding?.llSessionTitle?.visibility = View.VISIBLE
                    binding?.llUserLabel?.visibility = View.VISIBLE
                }

                if (ValueUtils.isTrue(mLiveSessionViewModel.getOrganizationDetails()?.getIsWatermarkImg())) {
                    val url = mLiveSessionViewModel.getOrganizationDetails()?.let {
                        // A blank watermark URL falls back to the app icon URL. If that is not
                        // valid either, the launcher icon is shown.
                        if (it.getWaterMarkUrl().isBlank()) it.getAppIconUrl() else it.getWaterMarkUrl()
                    }
                    binding?.ivWatermark?.apply {
                        if (ValueUtils.isValid(url)) {
                            Glide.with(this@LiveSessionActivity).load(url).into(this)
                        } else {
                            Glide.with(this@LiveSessionActivity)
                                .load(R.mipmap.ic_launcher).into(this)
                        }
                    }

                    // ImageView alpha runs from 0 to 255, so 130 draws the watermark at about 51%
                    // opacity.
                    binding?.ivWatermark?.imageAlpha = 130
                    binding?.ivWatermark?.visibility = View.VISIBLE
                    binding?.ivWatermark?.apply {
                        Glide.with(this@LiveSessionActivity)
                            .load(getDataManager().getWatermarkImage()).into(this)
                    }
                }

                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val timer = Timer()
                // The TimerTask runs on the Timer's background thread, so the animation is posted
                // to the UI thread. It fires at once (0 ms delay) and then every 3000 ms.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread { animateFloatingViews() }
                    }
                }, 0L, 3000L)
            }
        }
    }

    fun genericCustomToastMessage(c: String, d: Int? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            // The toast appears 800 ms after the call and hides 3000 ms later, about 3.8 s in
            // total.
            delay(800L)
            binding?.tvToastMessage?.text = c
            binding?.clCustomToast?.let { ValueUtils.show(it) }
            // With no drawable id the icon is hidden. The white tint below is applied in both
            // cases.
            if (d != null) {
                binding?.ivToastIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, d, theme)
                )
            } else {
                binding?.ivToastIcon?.let { ValueUtils.hide(it) }
            }
            binding?.ivToastIcon?.setColorFilter(
                ContextCompat.getColor(this@LiveSessionActivity, R.color.white),
                PorterDuff.Mode.SRC_IN
            )
            delay(3000L)
            binding?.clCustomToast?.let { ValueUtils.hide(it) }
        }
    }

    fun initViews() {
        Logger.d("@@LiveSessionActivity", "initViews: ")
        setUpUi()
        setVideoRoundCorners(true)
    }

    /**
     * Start playback of streaming url
     */
    fun startPlayback(exoPlayerURL: String) {
        Logger.d("@@LiveSessionActivity", "startPlayback: exoPlayerURL: $exoPlayerURL")
        lifecycleScope.launch(Dispatchers.Main) {
            setUpExoPlayer(exoPlayerURL)
            // The playback flag is set only after the player is set up. PlaybackStartedEvent is
            // sent last, once the placeholders are hidden and the UI is refreshed.
            mLiveSessionViewModel.setPlaybackStarted(true)
            preparePlaybackViews()
            updatePlaybackControls()
            binding?.llPlaceholder?.visibility = View.GONE
            binding?.tvPlaceholder?.visibility = View.GONE
            refreshPlayerLayout()
            updatePlaybackUi()
            AppSessionRegistry.getInstance().getRxBus().send(PlaybackStartedEvent())
        }
    }

    fun genericToastMessage(c: String, d: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            // d is passed as the Toast duration. Launching on Main lets callers use this from any
            // thread.
            Toast.makeText(this@LiveSessionActivity, c, d).show()
        }
    }

    fun initWebRtc() {
        Logger.d("@@LiveSessionActivity", "initWebRtc: ")
        val isStudentInWebRtc = mLiveSessionViewModel.isStudentInWebRtc()

        // Both flags are checked, so the surface view is set up at most once even if this is
        // called again. The flags are set only after initSurfaceView() returns.
        if (isStudentInWebRtc || mLiveSessionViewModel.isWebRtcStarted()) return else {
            Logger.d("@@LiveSessionActivity", "initWebRtc: isStudentInWebRtc: $isStudentInWebRtc")
            initSurfaceView()
            mLiveSessionViewModel.setStudentInWebRtc(true)
            mLiveSessionViewModel.setWebRtcStarted(true)
        }
    }

    /**
     * Start countdown timer
     * @param durationMillis countdown length in milliseconds
     */
    fun startCountdown(durationMillis: Long) {
        countDownTimer = object : CountDownTimer(durationMillis, 1000L) {
            override fun onFinish() {}
            override fun onTick(millisUntilFinished: Long) {}

        }
        // The poll is locked as soon as the countdown is created, before it starts ticking once
        // per second.
        isPollLocked = true
        countDownTimer?.start()
    }

    /**
     * Method to create an alert dialog with OK button
     * @return an alert dialog
     */
    fun createOkDialog(): AlertDialog {
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // it is closed only through the OK handler.
        return AlertDialog.Builder(this)
            .k("OK") { di, which ->
                onAlertDismissed(di, which)
            }
            .setCancelable(false)
            .create()
    }

    /*
        Handle queue requirements
     */
    fun startQueue() {
        Logger.d("@@LiveSessionActivity", "startQueue: ")
        // The listener is attached before start(), so a queue that completes right away still
        // reaches onComplete().
        sessionQueue?.setCompletionListener(object : QueueCompletionListener {
            override fun onComplete() {
                // Live mode is switched on before onQueueCompleted() runs.
                updateLiveMode(true)
                onQueueCompleted()
            }
        })
        // If a fragment is on the back stack, one entry is popped before the queue starts.
        if (supportFragmentManager.backStackEntryCount > 0) onBackPressed()
        sessionQueue?.start()
    }
}
