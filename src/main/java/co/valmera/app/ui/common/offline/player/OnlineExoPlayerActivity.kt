/*
 * Plays one video with ExoPlayer. The stream is either Widevine-protected DASH, whose manifest and
 * license URLs come from the presenter, or a plain URL played as HLS or progressive MP4, which the
 * presenter may first fetch. onCreate turns any ACTION_VIEW link into extras, and
 * initPlayerFromIntent then builds the player. Once a media source is set, initViews,
 * setupListeners and startTickTimer wire the controller, and the first STATE_READY builds the
 * quality menu and starts PositionTimer. A one-second tick counts watched time scaled by speed,
 * enforces the content's duration limit and sends one count event. Sampling mode hides seeking and
 * closes the screen when the position reaches the sampling duration, and every exit runs through
 * closeAndReturnResult.
 */
package co.valmera.app.ui.common.offline.player

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.util.Rational
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import logging.Logger
import bf.PackageBlocker
import bf.ScreenRotation
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.jwplayer.DrmUrls
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.CommonUtils
import co.valmera.app.utils.OnboardingUtils
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import analytics.Analytics
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import com.google.gson.JsonObject
import offline.TrackSelectionDialog
import s6.OptionClickListener
import s6.PlaybackPresenter
import s6.PlaybackView
import s6.QualityOption
import s6.SpeedOption
import extensions.asBoolean
import extensions.formatAsTime
import extensions.isNotNull
import extensions.isNotNullAndNotEmpty
import extensions.isValid
import extensions.toVisibility
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import w7.ConfirmationDialog
import w7.RestrictionDialog

/**
 * Activity that is both the player's listener and the presenter's view: presenter callbacks such
 * as onDrmUrlsFetch and onSignedUrlFetched start playback, Player.Listener callbacks drive
 * per-ready setup and error recovery, and the touch listener animates the seek buttons before
 * their click runs.
 */
class OnlineExoPlayerActivity : BaseActivity(), Player.Listener, PlaybackView,
    View.OnTouchListener {

    private val tag = "OnlineExoPlayerActivity"

    /**
     * Injected in initPresenter through the activity component; before that it is null and every
     * presenter call here is skipped by the safe calls.
     */
    @set:Inject
    var presenter: PlaybackPresenter<PlaybackView>? = null

    /**
     * Subscription of the one-second tick; disposed before each restart in startTickTimer, on
     * restriction and on close, so only one tick runs at a time.
     */
    private var tickDisposable: Disposable? = null

    /**
     * Set in onUserLeaveHint before entering picture-in-picture and kept in step by
     * onPictureInPictureModeChanged; while true, onPause keeps playing and onStop reports a view.
     */
    private var inPictureInPicture = false
    /**
     * True until the first STATE_READY, which builds the quality options once and hides the blank
     * cover view.
     */
    private var firstPlayback = true
    /**
     * Read from PARAM_SAMPLING_ENABLED in initViews; when true the seek controls are muted and
     * disabled and playback closes at samplingDuration.
     */
    private var samplingEnabled: Boolean = false
    /**
     * Recomputed in startTickTimer: true when the content has a view count limit that is not -1.
     */
    private var hasMaxCount: Boolean = false
    /**
     * Recomputed in startTickTimer: true when the content has a duration limit that is not -1,
     * which makes the tick enforce availableDuration.
     */
    private var hasMaxDuration: Boolean = false
    /**
     * Starts from PARAM_SHOW_DECORATION and is forced false by initViews in sampling mode; once
     * cleared it stays false, and it gates the speed and quality menus.
     */
    private var showDecoration: Boolean = true
    /**
     * Starts at the 1X option from setupSpeedOptions and is replaced by selectSpeed;
     * setupSpeedMenu clicks the item matching it, so a rebuilt menu keeps the current speed.
     */
    private var selectedSpeed: SpeedOption? = null

    /**
     * Null until a quality is chosen, so the first quality menu build preselects nothing.
     */
    private var selectedQuality: QualityOption? = null
    /**
     * Mirrors onIsPlayingChanged and is also set directly by pausePlayer and startPlayback; the
     * tick adds watched time only while it is true.
     */
    private var isPlaying: Boolean = false
    /**
     * Whole seconds counted by the tick and scaled by playbackSpeed; converted to milliseconds for
     * the limit check and the view event, and reset to 0 only after a view event is sent.
     */
    private var watchedSeconds: Long = 0L
    /**
     * Allowed watch time in milliseconds taken from the content; the tick stops playback once
     * watchedSeconds in milliseconds reaches it.
     */
    private var availableDuration: Long = 0L
    private var samplingDuration: Long = 0L
    /**
     * Multiplier the tick applies to each second; selectSpeed never stores less than 1, so slow
     * speeds still count a full second per tick.
     */
    private var playbackSpeed: Float = 1f
    /**
     * Position saved when a playback error hits a non-zero position; used to seek back after the
     * source is rebuilt or re-prepared.
     */
    private var resumePosition: Long? = null
    /**
     * Tells playUrl that the source is being rebuilt after an HTTP error, so it only seeks to
     * resumePosition instead of rebinding views, listeners and the tick.
     */
    private var resumeOnRetry: Boolean = false

    private var content: ContentBaseModel? = null

    private var player: ExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var controllerView: PlayerControlView? = null
    private var speedOptions = arrayListOf<SpeedOption>()
    private var qualityOptions = arrayListOf<QualityOption>()

    /**
     * Main-thread coroutine scope for the blocked-package check; cancelled in
     * closeAndReturnResult.
     */
    private val scope = MainScope()

    private var fullscreen: Boolean = false

    private var rewindButton: ImageView? = null
    private var forwardButton: ImageView? = null

    private var positionView: View? = null
    private var durationView: View? = null

    private var fullscreenLayout: View? = null

    private var speedLayout: View? = null
    private var backButton: View? = null
    private var qualityLayout: View? = null

    private var titleView: TextView? = null
    private var speedTextView: TextView? = null
    private var fullscreenTextView: TextView? = null
    private var leftTimeView: TextView? = null

    /**
     * Current countdown from onPlayerStateChanged; cancelled on every state change, on restriction
     * and on close.
     */
    private var positionTimer: PositionTimer? = null
    private var progressBar: DefaultTimeBar? = null
    private var speedPopup: PopupWindow? = null
    private var qualityPopup: PopupWindow? = null
    /**
     * Last URL handed to playUrl, including null; added to error analytics.
     */
    private var signedUrl: String? = null
    /**
     * Cached from error extras, so later error events still carry the last known address.
     */
    private var ipAddress: String? = null
    /**
     * Set when onResume finds access restricted; the next unrestricted onResume rebuilds the
     * player from the intent and clears it.
     */
    private var pendingReload = false

    private var restrictionDialog: RestrictionDialog? = null
    /**
     * Set once by closeAndReturnResult and never cleared, so pause, report, release and result
     * happen a single time per instance.
     */
    private var closed = false

    // Only the DRM playback path shows the high-speed warning
    private var speedWarningEligible: Boolean = false

    /**
     * Pressed state per view id for the seek buttons: ACTION_DOWN marks it, and ACTION_UP animates
     * and clicks only when a matching down was recorded.
     */
    private val touchPressedMap = mutableMapOf<Int, Boolean>()

    companion object {

        // Builds the launch intent for normal playback; PARAM_FORMAT is added only when non-empty,
        // and playUrl plays the value mp4 (any case) as progressive and anything else as HLS.
        fun buildIntent(
            context: Context,
            content: ContentBaseModel,
            videoType: Int? = -1,
            format: String? = null,
            showDecoration: Boolean = true
        ): Intent {
            val intent = Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_VIDEO_TYPE", videoType)
                .putExtra("PARAM_SHOW_DECORATION", showDecoration)

            if (format.isNotNullAndNotEmpty()) {
                intent.putExtra("PARAM_FORMAT", format)
            }

            return intent
        }

        // Builds the launch intent for sampling mode; initViews reads the two sampling extras, and
        // because no format extra is set a plain URL is played as HLS.
        fun buildSamplingIntent(
            context: Context,
            content: ContentBaseModel,
            videoType: Int?,
            enableSampling: Boolean,
            samplingDuration: Long
        ): Intent {
            return Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", content)
                .putExtra("PARAM_VIDEO_TYPE", videoType)
                .putExtra("PARAM_SAMPLING_ENABLED", enableSampling)
                .putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
        }
    }

    /**
     * Presenter callback carrying the DRM stream endpoints; both URLs are logged and then used to
     * build the Widevine player.
     */
    override fun onDrmUrlsFetch(drmUrls: DrmUrls?) {
        Logger.log(tag, "onDrmUrlsFetch: mu: ${drmUrls?.getManifestUrl()}")
        Logger.log(tag, "onDrmUrlsFetch: lu: ${drmUrls?.getLicenseUrl()}")
        initPlayerWithDrm(drmUrls)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setFullscreen(enable: Boolean) {
        fullscreen = enable
        val fullscreenButton: ImageView? = controllerView?.findViewById(R.id.iv_fullscreen)

        if (fullscreen) {
            fullscreenButton?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit)
            )

            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            supportActionBar?.hide()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            findViewById<PlayerView>(R.id.player_view).layoutParams = params

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

            fullscreenTextView?.text = getString(R.string.exit_fullscreen)
        } else {
            fullscreenButton?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter)
            )

            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            )

            supportActionBar?.show()

            findViewById<PlayerView>(R.id.player_view).layoutParams = params

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

            fullscreenTextView?.text = getString(R.string.fullscreen)
        }
    }

    /**
     * Plays the seek feedback for the tapped button: the icon swaps to a blank variant and rotates
     * 45 degrees (negative for rewind) and back, while the label view fades in and out over 1.5
     * seconds. Forward animates only when the position is below the duration, rewind only when it
     * is above zero. With no player, forward compares MAX_VALUE < MIN_VALUE and skips, while
     * rewind's MAX_VALUE > 0 passes.
     */
    private fun animateSeekButton(view: View) {
        val animator = ValueAnimator()
        // Eight keyframes ramp alpha from 0 up to 1, hold, then back down to 0, so the label ends
        // invisible.
        animator.setFloatValues(0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f)
        animator.duration = 1500L
        val id = view.id
        if (forwardButton?.id == id) {
            if ((player?.currentPosition ?: Long.MAX_VALUE) < (player?.duration ?: Long.MIN_VALUE)) {
                forwardButton?.setImageResource(R.drawable.ic_fforward_blank)
                forwardButton?.let {
                    it.startAnimation(
                        createRotateAnimation(it, R.drawable.ic_fforward, toDegrees = 45f)
                    )
                }
                animator.addUpdateListener {
                    updateForwardAlpha(it)
                }
                animator.start()
            }
        } else if (rewindButton?.id == id) {
            if ((player?.currentPosition ?: Long.MAX_VALUE) > 0) {
                rewindButton?.setImageResource(R.drawable.ic_rewind_blank)
                rewindButton?.let {
                    it.startAnimation(
                        createRotateAnimation(it, R.drawable.ic_rewind, toDegrees = -45f)
                    )
                }
                animator.addUpdateListener {
                    updateRewindAlpha(it)
                }
                animator.start()
            }
        }
    }

    /**
     * Sets the forward label's alpha to the animator's current value, or 0 when that value is not
     * a Float.
     */
    private fun updateForwardAlpha(animator: ValueAnimator) {
        val incrementView = controllerView?.findViewById<TextView>(R.id.tv_incr_val)
        incrementView?.alpha = (animator.animatedValue as? Float) ?: 0f
    }

    /**
     * Same as updateForwardAlpha, but for the rewind label.
     */
    private fun updateRewindAlpha(animator: ValueAnimator) {
        val decrementView = controllerView?.findViewById<TextView>(R.id.tv_dcr_val)
        decrementView?.alpha = (animator.animatedValue as? Float) ?: 0f
    }

    /**
     * Rotates the view about its centre from fromDegrees to toDegrees over duration ms and holds
     * the end angle. When that ends, it restores iconRes and runs a second rotation back over
     * resetDuration, also held. Example for forward: 0 to 45 degrees in 200 ms, then the normal
     * icon returns and it turns 45 back to 0 in 100 ms.
     */
    private fun createRotateAnimation(
        view: ImageView,
        iconRes: Int,
        duration: Long = 200L,
        resetDuration: Long = 100L,
        fromDegrees: Float = 0f,
        toDegrees: Float
    ): Animation {
        val animation = RotateAnimation(
            fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = duration
        animation.fillAfter = true
        animation.interpolator = AccelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Restore the icon and rotate it back to its start angle
                view.setImageResource(iconRes)
                val resetAnimation = RotateAnimation(
                    toDegrees, fromDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                )
                resetAnimation.duration = resetDuration
                resetAnimation.fillAfter = true
                view.startAnimation(resetAnimation)
            }
        })
        return animation
    }

    /**
     * Presenter callback that adds network and device details to an error event before sending it
     * to analytics. An ip in extras is cached, so a later call without one still reports the last
     * address. Device details read brand_model_SDK-level, for example a brand B, model M device on
     * API 33 gives B_M_SDK-33. Any exception while filling or logging goes to
     * CommonUtils.logException instead of propagating.
     */
    override fun sendPlayerErrorEvent(extras: JsonObject?, props: HashMap<String, Any>) {
        extras?.let {
            if (it.has("ip")) {
                ipAddress = it.get("ip").asString
            }
        }

        try {
            if (ipAddress != null) {
                props["ip_address"] = ipAddress!!
            }

            props["device_details"] =
                "${Build.BRAND}_${Build.MODEL}_SDK-${Build.VERSION.SDK_INT}"
            props["device_id"] = ValmeraApplication.getDeviceId()
            Analytics.logEvent("video_exo_player_error", props, this)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    /**
     * Builds a fresh player for a DASH stream protected by Widevine, with the license URI from
     * drmUrls, after releasing any previous player. Unlike initPlayerFromIntent, it also seeks to
     * the content's last position and binds views, listeners and the tick itself, since no playUrl
     * call follows on this path.
     */
    private fun initPlayerWithDrm(drmUrls: DrmUrls?) {

        Logger.log(tag, "initPlayerWithDrmCapabilities: ")

        speedWarningEligible = true

        // The abr_algorithm extra picks adaptive selection (absent or default) or random
        // selection; any other value shows an error and finishes before a player is built.
        val trackSelectionFactory: ExoTrackSelection.Factory = when (intent?.getStringExtra("abr_algorithm")) {
            null, "default" -> AdaptiveTrackSelection.Factory()
            "random" -> RandomTrackSelection.Factory()
            else -> {
                showToast(R.string.error_unrecognized_abr_algorithm)
                finish()
                return
            }
        }

        val preferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).buildRenderersFactory(preferExtensionDecoders)
        trackSelector = DefaultTrackSelector(this, trackSelectionFactory)

        val httpFactory = (application as ValmeraApplication).buildHttpDataSourceFactory()

        val drmConfig =
            MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(Uri.parse(drmUrls?.getLicenseUrl()))
                .build()

        val drmMediaItem = MediaItem.Builder().setUri(Uri.parse(drmUrls?.getManifestUrl()))
            .setMimeType(MimeTypes.APPLICATION_MPD).setDrmConfiguration(drmConfig).build()

        val mediaSource = DashMediaSource.Factory(httpFactory).createMediaSource(drmMediaItem)

        player?.release()
        // Ten-second seek increments back the rewind and forward controller buttons.
        player = ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!)
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L).build()

        // The false flag keeps the current position; the player is new, so the seekTo after
        // prepare decides where playback starts.
        player?.setMediaSource(mediaSource, false)
        player?.playWhenReady = true
        findViewById<PlayerView>(R.id.player_view).player = player

        // Reset before the controller views are bound, so the first fullscreen tap turns
        // fullscreen on.
        fullscreen = false

        player?.prepare()
        player?.seekTo(content?.getLastSeek() ?: 0L)

        initViews()
        setupListeners()
        startTickTimer()
    }

    /**
     * Starts a repeating one-second tick on the main thread. Each tick pauses if access became
     * restricted and, while playing, adds (1 * playbackSpeed) truncated to whole seconds. It shows
     * the restriction once watched time reaches availableDuration under a duration limit, and
     * sends one count event on the fifth playing tick under a count limit. Example: at 1.5x each
     * tick adds 1 second, at 2.5x it adds 2.
     */
    private fun startTickTimer() {
        // Counts playing ticks; with a count limit it reaches 5 and the count branch moves it to 6
        // in the same tick, so the event fires once, and afterwards neither branch changes it.
        var counter = 0
        // A limit that is absent or -1 means unlimited.
        hasMaxCount = content?.getVideoMaxCount() != null && content?.getVideoMaxCount() != -1
        hasMaxDuration =
            content?.getVideoMaxDuration() != null && content?.getVideoMaxDuration() != -1L
        availableDuration = content?.getVideoDurationAvailable() ?: 0L

        tickDisposable?.dispose()
        // timer(1 s).repeat() re-subscribes after each emission, giving one tick per second;
        // results are observed on the main thread because the handler touches the player and
        // views.
        tickDisposable = Observable.timer(1L, TimeUnit.SECONDS).repeat().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (isFinishingForRestriction()) {
                    pausePlayer()
                }

                if (isPlaying) {
                    watchedSeconds += (1 * playbackSpeed).toInt()
                    if (counter <= 5) counter++
                }

                // Example: availableDuration 60000 ms is reached when watchedSeconds hits 60,
                // since 60000 - 60000 <= 0; a zero or negative availableDuration under a limit
                // stops playback on the first tick.
                if (hasMaxDuration && availableDuration - TimeUnit.SECONDS.toMillis(watchedSeconds) <= 0) {
                    stopAndShowRestriction()
                }

                if (counter == 5 && hasMaxCount) {
                    sendCountEvent()
                    counter++
                }
            }
    }

    /**
     * Pauses playback and stops both timers before showing the restriction dialog, so the tick
     * cannot fire again; the dialog is shown only when not already visible, and its close listener
     * is attached each time it is shown.
     */
    private fun stopAndShowRestriction() {
        pausePlayer()

        tickDisposable?.dispose()
        positionTimer?.cancel()

        restrictionDialog?.let {
            if (!it.isVisible) {
                it.setOnCloseListener(RestrictionDialogListener(it, this))
                it.show(supportFragmentManager, RestrictionDialog.TAG)
            }
        }
    }

    /**
     * Called by PositionTimer every 200 ms with the player position; the unknown-position value is
     * ignored. In sampling mode it disables the time bar, shows samplingDuration minus the
     * position as free time left, and closes with a result once the position reaches
     * samplingDuration. Example: samplingDuration 30000 at position 12000 shows 18000 formatted.
     */
    private fun updateFreeTimeRemaining(leftTime: Long) {

        if (leftTime == OnboardingUtils.PLAYER_POSITION_UNKNOWN) return

        if (samplingEnabled) {

            progressBar?.isEnabled = false
            leftTimeView?.text = getString(R.string.free_time, (samplingDuration - leftTime).formatAsTime())

            if (leftTime >= samplingDuration) {
                closeAndReturnResult()
            }
        }
    }

    /**
     * Shared exit for the back key, the back button, sampling end and onDestroy: it pauses,
     * reports the view, stops the tick and position timer, releases the player, cancels the
     * coroutine scope, and finishes with RESULT_OK carrying the sampling flag and duration.
     */
    private fun closeAndReturnResult() {
        // Back finishes the screen and its destruction calls this again: the view is reported once
        if (closed) return
        closed = true
        pausePlayer()
        sendViewEvent()
        tickDisposable?.dispose()
        positionTimer?.cancel()
        player?.release()
        scope.cancel()
        val intent = Intent()
        intent.putExtra("PARAM_SAMPLING_DURATION", samplingDuration)
        intent.putExtra("PARAM_SAMPLING_ENABLED", samplingEnabled)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Reports one playback count, but only when both course and content ids pass isValid; missing
     * content falls back to the INVALID state value, so nothing is sent. The position sent is 0
     * when the player reports the unknown-position value, otherwise the current position in ms.
     */
    private fun sendCountEvent() {
        val courseId = content?.getCourseId() ?: OnboardingUtils.EntityState.INVALID.value
        val contentId = content?.getId() ?: OnboardingUtils.EntityState.INVALID.value

        if (courseId.isValid() && contentId.isValid()) {
            val completedSec = if (player?.currentPosition == OnboardingUtils.PLAYER_POSITION_UNKNOWN) {
                0L
            } else player?.currentPosition ?: 0L
            presenter?.sendVideoStats(
                contentId.toString(), -1L, 1, completedSec, 1
            )

            presenter?.sendSubscriberData(
                SubscriberData(
                    courseId,
                    contentId,
                    content?.getType() ?: -1,
                    OnboardingUtils.VideoEventType.COUNT.value,
                    content?.getSourceType()
                )
            )
        }
    }

    /**
     * Reports a view with watched time in ms and the current position; the available value is
     * watched time only under a duration limit and -1 otherwise, and the last flag is true when no
     * duration limit applies. Example: 42 watched seconds send 42000. watchedSeconds is reset only
     * after a send, so skipped reports let time accumulate.
     */
    private fun sendViewEvent() {
        val courseId = content?.getCourseId() ?: OnboardingUtils.EntityState.INVALID.value
        val contentId = content?.getId() ?: OnboardingUtils.EntityState.INVALID.value

        if (courseId.isValid() && contentId.isValid()) {
            val completedSec = if (player?.currentPosition == OnboardingUtils.PLAYER_POSITION_UNKNOWN) {
                0L
            } else player?.currentPosition ?: 0L
            val availableSec = if (hasMaxDuration) {
                TimeUnit.SECONDS.toMillis(watchedSeconds)
            } else -1L

            presenter?.sendVideoStats(contentId.toString(), availableSec, -1, completedSec, 2)

            presenter?.sendSubscriberData(
                SubscriberData(
                    content?.getCourseId()!!,
                    content?.getId()!!,
                    content?.getType() ?: -1,
                    OnboardingUtils.VideoEventType.VIEW.value,
                    content?.getSourceType(),
                    TimeUnit.SECONDS.toMillis(watchedSeconds),
                    completedSec,
                    !hasMaxDuration
                )
            )
            watchedSeconds = 0
        }
    }

    /**
     * Stops playback by clearing playWhenReady and stops the rotation overlay when the stored
     * screen-rotation flag is set; isPlaying is cleared at once so the tick stops counting without
     * waiting for the listener.
     */
    private fun pausePlayer() {
        if (presenter?.dataManager?.getScreenRotationFlag().asBoolean()) {
            ScreenRotation.stop()
        }
        player?.playWhenReady = false
        isPlaying = false
    }

    /**
     * Counterpart of pausePlayer: when the flag is set, it starts the rotation overlay on the
     * player view and rotationView under the lifecycle scope, then resumes playback.
     */
    private fun startPlayback() {
        if (presenter?.dataManager?.getScreenRotationFlag().asBoolean()) {
            ScreenRotation.start(
                this, findViewById<PlayerView>(R.id.player_view), findViewById<TextView>(R.id.rotationView),
                lifecycleScope
            )
        }
        player?.playWhenReady = true
        isPlaying = true
    }

    /**
     * Order matters here: the secure flag is set before any content shows, and a restricted device
     * stops before the presenter is injected. parseIntentData must run before initPlayerFromIntent
     * because it turns a link into the PARAM_CONTENT extra, and speed options must exist before
     * setupListeners builds the speed menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(R.layout.exoplayer_activity)

        if (isFinishingForRestriction()) {
            onRestrictedAccess()
            return
        }

        initPresenter()
        parseIntentData()

        showDecoration = intent?.getBooleanExtra("PARAM_SHOW_DECORATION", true) ?: true
        // The blank cover stays visible until the first STATE_READY hides it.
        findViewById<View>(R.id.blank_view).visibility = View.VISIBLE

        // Created once here and reused by stopAndShowRestriction.
        restrictionDialog = RestrictionDialog.newInstance(
            "",
            getString(R.string.ok),
            resources.getString(R.string.video_restriction_title),
            resources.getString(R.string.video_restriction_text)
        )

        setupSpeedOptions()

        hideSystemUiCompat()

        initPlayerFromIntent(intent)

        val rotationView = findViewById<TextView>(R.id.rotationView)
        // The rotation label is shown only when the screen-rotation flag is set.
        rotationView.visibility = presenter?.dataManager?.getScreenRotationFlag().asBoolean().toVisibility()
    }

    /**
     * Defines the seven speeds offered; index 1, 1X NORMAL, is the default that setupSpeedMenu
     * clicks when it builds the menu.
     */
    private fun setupSpeedOptions() {
        speedOptions = ArrayList<SpeedOption>()
        speedOptions.add(SpeedOption(0.5f, "0.5X"))
        speedOptions.add(SpeedOption(1.0f, "1X NORMAL"))
        speedOptions.add(SpeedOption(1.25f, "1.25X"))
        speedOptions.add(SpeedOption(1.5f, "1.5X"))
        speedOptions.add(SpeedOption(2f, "2X"))
        speedOptions.add(SpeedOption(2.25f, "2.25X"))
        speedOptions.add(SpeedOption(2.5f, "2.5X"))

        selectedSpeed = speedOptions.getOrNull(1)
    }

    /**
     * Reads the content from the intent and builds a fresh player, releasing any previous one. It
     * then asks the presenter to fetch a playable URL when the content's host flag is set, and
     * otherwise plays the content URL directly. Also called from onNewIntent and from onResume
     * after a restriction clears.
     */
    private fun initPlayerFromIntent(intent: Intent?) {
        content = intent?.getSerializableExtra("PARAM_CONTENT") as ContentBaseModel?

        val trackSelectionFactory: ExoTrackSelection.Factory = when (intent?.getStringExtra("abr_algorithm")) {
            null, "default" -> AdaptiveTrackSelection.Factory()
            "random" -> RandomTrackSelection.Factory()
            else -> {
                showToast(R.string.error_unrecognized_abr_algorithm)
                finish()
                return
            }
        }

        val preferExtensionDecoders = intent?.getBooleanExtra("prefer_extension_decoders", false) ?: false
        val renderersFactory = (application as ValmeraApplication).buildRenderersFactory(preferExtensionDecoders)
        trackSelector = DefaultTrackSelector(this, trackSelectionFactory)

        player?.release()
        player = ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!)
            .setSeekForwardIncrementMs(10000L)
            .setSeekBackIncrementMs(10000L).build()

        // playWhenReady is set before any source exists, so playback starts as soon as a source is
        // prepared.
        player?.playWhenReady = true
        findViewById<PlayerView>(R.id.player_view).player = player

        Logger.log(tag, "initPlayer: ")

        if (content?.getHost().asBoolean()) {
            Logger.log(tag, "initPlayer: inside")
            presenter?.fetchVideoUrl(content?.getUrl(), content?.getId()?.toString())
        } else {
            playUrl(content?.getUrl())
        }
    }

    /**
     * For ACTION_VIEW launches, turns the link path into extras: segment 2 is a Base64 URL decoded
     * as UTF-8, optional segment 3 is the title, and an optional positive segment 4 sets the
     * sampling duration and enables sampling. Example: /a/b/<encoded>/Intro/30 yields that URL,
     * name Intro and duration 30. Fewer than three segments, bad Base64 or a non-numeric duration
     * show the load error.
     */
    private fun parseIntentData() {
        if (intent?.action == Intent.ACTION_VIEW) {
            try {
                val data = intent.data
                val pathSegments = data?.pathSegments

                // The elvis operator binds tighter than the comparison, so this reads (size ?: 0)
                // > 2 and a missing path counts as zero segments.
                if (pathSegments?.size ?: 0 > 2) {
                    val content = ContentBaseModel()

                    content.setUrl(String(Base64.decode(pathSegments?.get(2), 0), Charset.forName("UTF-8")))

                    if (pathSegments?.size ?: 0 > 3) {
                        content.setName(pathSegments?.get(3))
                    }

                    if (pathSegments?.size ?: 0 > 4) {
                        val sampleDuration = pathSegments?.get(4)?.toLong()

                        if (sampleDuration != null && sampleDuration > 0) {
                            intent.putExtra("PARAM_SAMPLING_DURATION", sampleDuration)
                            intent.putExtra("PARAM_SAMPLING_ENABLED", true)
                        }
                    }

                    intent.putExtra("PARAM_CONTENT", content)
                } else {
                    showLoadError()
                }
            } catch (e: Exception) {
                CommonUtils.logException(e)
                showLoadError()
            }
        }
    }

    /**
     * Shows the generic loading error and finishes the screen.
     */
    private fun showLoadError() {
        showToast(R.string.error_loading)
        finish()
    }

    /**
     * Binds the controller's child views by id and applies sampling mode. Sampling hides the
     * position, duration, time bar and tv_1 and shows the free-time label. It also greys the seek
     * buttons, replaces their clicks with no-ops and turns decoration off. Runs for every fresh
     * source on both the DRM and playUrl paths, so the references are refreshed each time.
     */
    private fun initViews() {
        samplingEnabled = intent?.getBooleanExtra("PARAM_SAMPLING_ENABLED", false) ?: false
        samplingDuration = intent?.getLongExtra("PARAM_SAMPLING_DURATION", 0) ?: 0

        controllerView = findViewById<PlayerView>(R.id.player_view)?.findViewById(R.id.exo_controller)
        controllerView?.findViewById<ImageButton>(R.id.exo_play)
        controllerView?.findViewById<ImageButton>(R.id.exo_pause)
        rewindButton = controllerView?.findViewById(R.id.exo_rew)
        forwardButton = controllerView?.findViewById(R.id.exo_ffwd)
        fullscreenLayout = controllerView?.findViewById<LinearLayout>(R.id.ll_fullscreen)

        progressBar = controllerView?.findViewById(R.id.exo_progress)
        backButton = controllerView?.findViewById<ImageView>(R.id.iv_back)
        qualityLayout = controllerView?.findViewById<LinearLayout>(R.id.ll_quality)
        speedLayout = controllerView?.findViewById<LinearLayout>(R.id.ll_speed)

        titleView = controllerView?.findViewById(R.id.tv_video_title)
        leftTimeView = controllerView?.findViewById(R.id.tv_left_time)
        fullscreenTextView = controllerView?.findViewById(R.id.tv_fullscreen_state)
        speedTextView = controllerView?.findViewById(R.id.tv_speed)
        positionView = controllerView?.findViewById<TextView>(R.id.exo_position)
        durationView = controllerView?.findViewById<TextView>(R.id.exo_duration)

        // Once sampling clears decoration it stays cleared, because the intent flag is read only
        // in onCreate.
        showDecoration = showDecoration && !samplingEnabled

        titleView?.text = content?.getName()
        speedTextView?.text = getString(R.string.speed, "1X")

        leftTimeView?.visibility = samplingEnabled.toVisibility()

        if (samplingEnabled) {
            // Opaque mid-grey tint marking the seek buttons as inactive.
            val mutedColor = ColorUtils.setAlphaComponent(Color.rgb(160, 160, 160), 255)

            rewindButton?.apply {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(mutedColor))
                setOnClickListener { }
            }

            forwardButton?.apply {
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(mutedColor))
                setOnClickListener { }
            }
        }

        positionView?.visibility = (!samplingEnabled).toVisibility()
        durationView?.visibility = (!samplingEnabled).toVisibility()
        progressBar?.visibility = (!samplingEnabled).toVisibility()
        findViewById<TextView>(R.id.tv_1)?.visibility = (!samplingEnabled).toVisibility()

        qualityLayout?.visibility = showDecoration.toVisibility()
        speedLayout?.visibility = showDecoration.toVisibility()

        // The time bar is disabled again in sampling mode whenever the controller's visibility
        // changes, alongside updateFreeTimeRemaining and onPlayerStateChanged.
        findViewById<PlayerView>(R.id.player_view).setControllerVisibilityListener(
            PlayerControlView.VisibilityListener {
                progressBar?.isEnabled = !samplingEnabled
            })

        findViewById<PlayerView>(R.id.player_view).useController = true
    }

    private fun initPresenter() {
        getActivityComponent().inject(this)
        presenter?.onAttach(this)
    }

    /**
     * Registers this activity as the player's listener and wires the controller clicks; the seek
     * buttons get the touch listener so onTouch can animate them before their click runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        player?.addListener(this)

        findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
        findViewById<PlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        setupSpeedMenu()

        qualityLayout?.setOnClickListener(this::onQualityClicked)
        speedLayout?.setOnClickListener(this::onSpeedClicked)
        fullscreenLayout?.setOnClickListener(this::onFullscreenClicked)
        backButton?.setOnClickListener(this::onBackClicked)
        rewindButton?.setOnTouchListener(this)
        forwardButton?.setOnTouchListener(this)
    }

    private fun onBackClicked(v: View) {
        closeAndReturnResult()
    }

    /**
     * Flips the stored state and applies it; setFullscreen writes the same flag again.
     */
    private fun onFullscreenClicked(v: View) {
        fullscreen = !fullscreen
        setFullscreen(fullscreen)

    }

    /**
     * Shows the speed popup at the bottom of the window (the time bar only supplies the window
     * token), then hides the controller.
     */
    private fun onSpeedClicked(v: View) {
        speedPopup?.showAtLocation(
            controllerView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0
        )
        controllerView?.hide()
    }

    /**
     * Same as onSpeedClicked, but for the quality popup.
     */
    private fun onQualityClicked(v: View) {
        qualityPopup?.showAtLocation(
            controllerView?.findViewById<DefaultTimeBar>(R.id.exo_progress), Gravity.BOTTOM, 0, 0
        )
        controllerView?.hide()
    }

    /**
     * Random base from 7 to 106 added to option indexes to form item view ids; OptionClickListener
     * receives the same base together with the index lookup.
     */
    private fun generateMenuIdBase(): Int {
        return (Math.random() * 100 + 7).toInt()
    }

    /**
     * Builds the speed popup: one text item per option with id baseId plus index, all sharing one
     * OptionClickListener given the index lookup, selectSpeed, the base and the popup. It then
     * clicks the item matching selectedSpeed. Nothing is built when the speed layout is missing.
     */
    private fun setupSpeedMenu() {
        if (speedLayout == null) return

        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.horizontal_popup_menu, null)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT

        speedPopup = PopupWindow(popupView, width, height, true)
        speedPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val baseId = generateMenuIdBase()
        speedPopup?.let { popup ->
            val clickListener = OptionClickListener<SpeedOption>(
                { index -> speedOptions.getOrNull(index) },
                this::selectSpeed,
                baseId,
                popup
            )

            popupView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()

            var defaultView: View? = null

            speedOptions.forEachIndexed { index, prop ->
                val menuId = index + baseId
                val viewItem = inflater.inflate(
                    R.layout.menu_item_simple_tv, popupView.findViewById<LinearLayout>(R.id.menu_container), false
                )
                viewItem.id = menuId
                (viewItem as? TextView)?.text = prop.label
                viewItem.setOnClickListener(clickListener)
                popupView.findViewById<LinearLayout>(R.id.menu_container)?.addView(viewItem)

                if (prop == selectedSpeed) {
                    defaultView = viewItem
                }
            }

            // Routes the current choice through the same listener a user tap would, so the newly
            // built player picks up the selected speed.
            defaultView?.performClick()
        }
    }

    /**
     * The quality control is visible only with more than one option and decoration on; the popup
     * is built like the speed menu, and no item is clicked on the first build because
     * selectedQuality is still null.
     */
    private fun setupQualityMenu() {

        qualityLayout?.visibility = (qualityOptions.size > 1 && showDecoration).toVisibility()

        if (qualityLayout == null || !showDecoration) return

        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.horizontal_popup_menu, null)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT

        qualityPopup = PopupWindow(popupView, width, height, true)
        qualityPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val baseId = generateMenuIdBase()
        qualityPopup?.let { popup ->
            val clickListener = OptionClickListener<QualityOption>(
                { index -> qualityOptions.getOrNull(index) },
                this::selectQuality,
                baseId,
                popup
            )

            popupView.findViewById<LinearLayout>(R.id.menu_container)?.removeAllViews()

            var defaultView: View? = null

            qualityOptions.forEachIndexed { index, quality ->
                val menuId = index + baseId
                val viewItem = inflater.inflate(
                    R.layout.menu_item_simple_tv, popupView.findViewById<LinearLayout>(R.id.menu_container), false
                )
                viewItem.id = menuId
                (viewItem as? TextView)?.text = quality.label
                viewItem.setOnClickListener(clickListener)

                popupView.findViewById<LinearLayout>(R.id.menu_container)?.addView(viewItem)

                if (quality == selectedQuality) {
                    defaultView = viewItem
                }
            }

            defaultView?.performClick()
        }
    }

    /**
     * Rebuilds the quality list from the selector's mapped track info. For each video renderer,
     * every track reported as FORMAT_HANDLED becomes an option labelled width x height, with a
     * SelectionOverride for its group and track. Without mapped info the list stays empty.
     * Example: a handled 1280 by 720 track at group 0, index 2 gives '1280 x 720' with override
     * (0, 2).
     */
    private fun buildQualityOptions(selector: DefaultTrackSelector) {

        qualityOptions.clear()

        val mappedTrackInfo = selector.currentMappedTrackInfo

        var qualityDisplayText: String

        for (rendererIndex in 0 until (mappedTrackInfo?.rendererCount ?: 0)) {

            if (mappedTrackInfo != null && TrackSelectionDialog.hasContent(mappedTrackInfo)) {
                val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                val rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                val isVideoRenderer: Boolean = rendererType == C.TRACK_TYPE_VIDEO

                if (isVideoRenderer) {
                    for (groupIndex in 0 until rendererTrackGroups.length) {

                        for (trackIndex in 0 until rendererTrackGroups.get(groupIndex).length) {

                            if (mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == C.FORMAT_HANDLED) {
                                qualityDisplayText = rendererTrackGroups.get(groupIndex).getFormat(trackIndex).width
                                    .toString() + " x " + rendererTrackGroups.get(groupIndex).getFormat(trackIndex).height

                                qualityOptions.add(
                                    QualityOption(
                                        qualityDisplayText,
                                        rendererIndex,
                                        DefaultTrackSelector.SelectionOverride(
                                            groupIndex, trackIndex
                                        ),
                                        rendererType,
                                    )
                                )
                            }
                        }

                    }
                }

            }

        }
    }

    /**
     * Applies a chosen quality and ignores a null option. When the option carries an override, the
     * selector's parameters are rebuilt with it for the option's renderer and track groups, then
     * applied. The option is stored as selectedQuality, which a later setupQualityMenu preselects.
     */
    private fun selectQuality(v: QualityOption?) {

        v ?: return

        val parametersBuilder = trackSelector?.parameters?.buildUpon()
        val mappedInfo = trackSelector?.currentMappedTrackInfo

        v.label
        parametersBuilder?.clearSelectionOverrides(v.rendererIndex)?.setRendererDisabled(v.rendererIndex, false)
        mappedInfo?.let { info ->
            val trackGroups = info.getTrackGroups(v.rendererIndex)

            trackGroups?.let {
                parametersBuilder?.setSelectionOverride(v.rendererIndex, trackGroups, v.selectionOverride)

                if (v.selectionOverride == null) {
                    trackSelector?.buildUponParameters()?.clearSelectionOverride(v.rendererIndex, trackGroups)
                } else {
                    trackSelector?.buildUponParameters()
                        ?.setSelectionOverride(v.rendererIndex, trackGroups, v.selectionOverride)?.let {
                            trackSelector?.setParameters(it)
                        }
                }
            }
        }
        selectedQuality = v
    }

    /**
     * Routes destruction through closeAndReturnResult; the closed flag makes this a no-op when
     * back or sampling end already closed the screen.
     */
    override fun onDestroy() {
        closeAndReturnResult()
        super.onDestroy()
    }

    /**
     * A down on a seek button consumes the event and marks it pressed; a matching release plays
     * the animation and calls performClick, which runs the button's click listener. In sampling
     * mode it returns false, leaving the default handling and the no-op click listeners from
     * initViews.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        if (samplingEnabled) return false

        return when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                v?.let {
                    touchPressedMap[v.id] = true
                }
                true
            }

            MotionEvent.ACTION_UP -> {
                if (v != null && touchPressedMap[v.id] == true) {
                    touchPressedMap[v.id] = false
                    animateSeekButton(v)
                    v.performClick()
                    return true
                }

                false
            }

            else -> false
        }
    }

    /**
     * Countdown that starts on construction and ticks every 200 ms for the media time still left,
     * passing the live position to updateFreeTimeRemaining. onPlayerStateChanged cancels it on
     * every state change and starts a new one on each STATE_READY. Example: at 10000 of 60000 ms
     * it runs 50000 ms, about 250 ticks.
     */
    inner class PositionTimer(currentPosition: Long, duration: Long) : CountDownTimer(
        duration - currentPosition, 200
    ) {
        init {
            start()
        }

        override fun onTick(millisUntilFinished: Long) {
            val currentPosition = player?.currentPosition ?: OnboardingUtils.PLAYER_POSITION_UNKNOWN
            updateFreeTimeRemaining(currentPosition)
        }

        override fun onFinish() {

        }
    }

    /**
     * Derives fullscreen from the new orientation: landscape turns it on, anything else off. When
     * system auto-rotate is on, the orientation that setFullscreen locked is released to
     * UNSPECIFIED so the sensor can rotate the screen again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val fullscreenEnabled = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        fullscreen = fullscreenEnabled
        setFullscreen(fullscreen)

        if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Reuses this instance for a new launch by rebuilding the player from the delivered intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        initPlayerFromIntent(intent)
    }

    /**
     * Every state change cancels the position timer, and READY starts a new one from the current
     * position. The first READY also builds quality options from the now-known tracks and the
     * quality menu, then hides the blank cover. Each READY shows the watermark when the
     * organization enables it: a blank watermark URL falls back to the app icon URL, and a missing
     * URL to the launcher icon.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        positionTimer?.cancel()

        if (playbackState == Player.STATE_READY) {

            if (firstPlayback) {
                firstPlayback = false
                trackSelector?.let {
                    buildQualityOptions(it)
                }
                setupQualityMenu()
                findViewById<View>(R.id.blank_view).visibility = View.GONE
            }

            player?.let {
                positionTimer = PositionTimer(
                    currentPosition = it.currentPosition,
                    duration = it.duration
                )
            }

            val orgId = presenter?.getOrganizationDetails2()?.getIsWatermarkImg()

            if (orgId.asBoolean()) {

                findViewById<AppCompatImageView>(R.id.iv_exo_watermark).visibility = View.VISIBLE

                val waterMarkUrl = presenter?.getOrganizationDetails2()?.let { org ->
                    org.getWaterMarkUrl()?.let { url ->
                        if (url.isBlank()) org.getAppIconUrl() else url
                    }
                }

                if (waterMarkUrl.isNotNullAndNotEmpty()) {
                    Glide.with(this).load(waterMarkUrl)
                        .into(findViewById<AppCompatImageView>(R.id.iv_exo_watermark))
                } else {
                    Glide.with(this).load(R.mipmap.ic_launcher)
                        .into(findViewById<AppCompatImageView>(R.id.iv_exo_watermark))
                }
            }
        }

        if (samplingEnabled) {
            progressBar?.isEnabled = false
        }

    }

    /**
     * Keeps the tick's counting in step with real playback, so buffering stalls do not add watched
     * time.
     */
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying = playing
    }

    /**
     * Saves the failing position, logs the stack trace to Crashlytics and, for
     * ExoPlaybackException, builds analytics params. A source error after progress is retried
     * without reporting: HTTP failures refetch or replay the URL with resumeOnRetry, and others
     * re-prepare 5 seconds ahead. A source error with no saved position reports, toasts and
     * closes, and any other type reports and re-prepares.
     */
    override fun onPlayerError(error: PlaybackException) {
        // A failure at position 0 leaves any earlier resumePosition in place.
        if (player?.currentPosition != 0L) {
            player?.let {
                resumePosition = it.currentPosition
            }
        }

        val stackTraceString = Log.getStackTraceString(error)
        FirebaseCrashlytics.getInstance().log(stackTraceString)

        if (error is ExoPlaybackException) {
            val eventParams = HashMap<String, Any>()
            eventParams["error_type"] = error.type

            content?.getUrl()?.let {
                eventParams["video_url"] = it
            }
            content?.let {
                eventParams["content_id"] = it.getId()
            }

            error.localizedMessage?.let {
                eventParams["error_localized_message"] = it
            }
            error.message?.let {
                eventParams["error_message"] = it
            }

            // The text null is sent when nothing was signed, so the key is always present in the
            // event.
            eventParams["signedUrl"] = signedUrl ?: "null"

            if (error.cause != null) {
                eventParams["error_cause"] = error.cause.toString()
            }

            if (error.type == ExoPlaybackException.TYPE_SOURCE) {

                if (resumePosition.isNotNull() && resumePosition != 0L) {
                    if (error.cause is HttpDataSource.HttpDataSourceException) {
                        resumeOnRetry = true

                        if (content?.getHost().asBoolean()) {
                            presenter?.fetchVideoUrl(content?.getUrl(), content?.getId()?.toString())
                        } else {
                            playUrl(content?.getUrl())
                        }
                    } else {
                        // Skip ahead past the failing segment and retry
                        resumePosition = resumePosition?.plus(5000L)
                        // Example: an error at 42000 ms retries from 47000 ms; each further
                        // failure takes the new player position and moves 5 seconds past it.
                        player?.prepare()
                        player?.seekTo(resumePosition ?: 0)
                    }
                    return
                }

                presenter?.sendErrorEvent(eventParams)
                showToastText(getString(R.string.error_please_try_again))
                onBackPressed()
            } else {
                presenter?.sendErrorEvent(eventParams)
                player?.prepare()
            }
        }
    }

    /**
     * Presenter callback with the fetched URL; playUrl handles a null value by finishing.
     */
    override fun onSignedUrlFetched(url: String?) {
        playUrl(url)
    }

    /**
     * Installs a source for the URL and prepares it. On an error retry it only seeks back to
     * resumePosition; otherwise it is a fresh start that resets fullscreen, seeks to the content's
     * last position and binds views, listeners and the tick. A null URL shows an error and
     * finishes.
     */
    private fun playUrl(s: String?) {
        signedUrl = s
        if (s != null) {

            val httpFactory = (application as ValmeraApplication).buildHttpDataSourceFactory()
            // equals on a nullable String returns false for null, so a missing format extra
            // selects HLS.
            val mediaSource = if (intent?.getStringExtra("PARAM_FORMAT").equals("mp4", true)) {
                ProgressiveMediaSource.Factory(httpFactory).createMediaSource(MediaItem.fromUri(Uri.parse(s)))
            } else {
                HlsMediaSource.Factory(httpFactory).createMediaSource(MediaItem.fromUri(Uri.parse(s)))
            }

            player?.setMediaSource(mediaSource)
            player?.prepare()

            if (resumeOnRetry) {
                resumeOnRetry = false
                player?.seekTo(resumePosition ?: 0)
            } else {
                fullscreen = false
                player?.seekTo(content?.getLastSeek() ?: 0)
                initViews()
                setupListeners()
                startTickTimer()
            }
        } else {
            showToastText(getString(R.string.error_please_try_again))
            finish()
        }
    }

    /**
     * Hides the player controller while in picture-in-picture and restores it on leaving.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPictureInPicture = isInPictureInPictureMode
        findViewById<PlayerView>(R.id.player_view).useController = !isInPictureInPictureMode
    }

    /**
     * Always pauses; from picture-in-picture it also reports the view, which resets
     * watchedSeconds.
     */
    override fun onStop() {
        super.onStop()
        pausePlayer()

        if (inPictureInPicture) {
            sendViewEvent()
        }
    }

    /**
     * The activity is paused while in picture-in-picture, so playback is kept going in that mode.
     */
    override fun onPause() {
        super.onPause()
        if (!inPictureInPicture) {
            pausePlayer()
        }
    }

    override fun onBackPressed() {
        closeAndReturnResult()
    }

    /**
     * Immersive sticky mode: status and navigation bars are hidden, the layout extends under them,
     * and a swipe shows them only briefly.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Versions before KITKAT get only the fullscreen flag.
     */
    private fun hideSystemUiCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi()
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * Applies the option's rate to the player and stores the counting multiplier: rates at or
     * below 1 count as 1, and rates above 1.5 first show the one-time speed warning on the DRM
     * path. Example: 2X stores 2, and the label uses the text before the first space, so 1X NORMAL
     * shows as 1X.
     */
    private fun selectSpeed(speed: SpeedOption?) {

        speed?.let {
            val playbackParameters = speed.rate?.let {
                PlaybackParameters(it)
            }
            player?.playbackParameters = playbackParameters!!

            var speedValue = speed.rate ?: 1f

            if (speedValue <= 1) {
                speedValue = 1f
            } else if (speedValue > 1.5f) {

                if (speedWarningEligible && !ValmeraApplication.speedWarningShown) {
                    showSpeedWarning()
                }
            }

            playbackSpeed = speedValue
            speedTextView?.text = getString(R.string.speed, speed.label?.split(" ")?.getOrNull(0))
            selectedSpeed = speed
        }
    }

    /**
     * Shows a non-cancelable confirmation and sets the flag held on the application class, so
     * later selections skip the warning while that flag stays set.
     */
    private fun showSpeedWarning() {
        val title = getString(R.string.speed_warning_title)
        val text = getString(R.string.speed_warning_desc)
        val positiveBtnText = getString(R.string.okay)
        val listener = SpeedWarningListener()
        val dialog = ConfirmationDialog.newInstance("", positiveBtnText, title, text)
        dialog.setListener(listener)
        dialog.isCancelable = false
        if (!dialog.isAdded) dialog.show(supportFragmentManager, ConfirmationDialog.TAG)

        ValmeraApplication.speedWarningShown = true
    }

    /**
     * Runs the blocked-package check on the main coroutine scope and hands results to
     * BlockedPackagesCallback.
     */
    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        super.onBlockedPackagesFetched(blockedPackages)
        scope.launch {
            val manager = PackageBlocker(this@OnlineExoPlayerActivity)
            val callback = BlockedPackagesCallback(this, this@OnlineExoPlayerActivity)
            manager.checkBlockedPackages(blockedPackages, callback)
        }
    }

    /**
     * More than one display is treated as screen casting: playback pauses and offline handling
     * runs only if the organization restricts casting. Restricted access schedules a reload and
     * shows the restriction screen. Otherwise restriction state and cache are reset, a pending
     * reload rebuilds the player, and playback starts. The presenter is notified and blocked
     * packages are rechecked in all three cases.
     */
    override fun onResume() {
        super.onResume()

        val displayManager = (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)

        val screenCasting = displayManager.displays.size > 1

        if (screenCasting) {
            if (presenter?.getOrganizationDetails()?.getRestrictScreenCast().asBoolean()) {
                pausePlayer()
                isOfflineMode()
            }
        } else if (isFinishingForRestriction()) {
            pendingReload = true
            pausePlayer()
            onRestrictedAccess()
        } else {
            resetRestrictedAccess()
            clearCache()

            if (pendingReload) {
                pendingReload = false
                initPlayerFromIntent(intent)
            }

            startPlayback()
        }

        presenter?.onViewResumed()

        loadBlockedPackages()
    }

    /**
     * Reads the cached JSON list of package names from the blocked_packages preferences and passes
     * it on; unparsable JSON is logged to Crashlytics and ignored.
     */
    private fun loadBlockedPackages() {
        val sharedPref = getSharedPreferences("blocked_packages", MODE_PRIVATE)
        val packagesJson = sharedPref?.getString("packages", null)

        if (packagesJson.isNotNullAndNotEmpty()) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val packages = Gson().fromJson<ArrayList<String>>(packagesJson, type)
                onBlockedPackagesFetched(packages)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(e.message ?: "Exception while parsing blocked packages in ExoPlayerActivity:184")
            }
        }
    }

    /**
     * When the user leaves through home on API 26 or later with picture-in-picture supported and
     * allowed by the presenter, enters it at a 2:1 aspect ratio, setting inPictureInPicture first
     * so the following onPause keeps playback running.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        presenter?.let { presenter ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE
                ) && presenter.isPipEnabled()
            ) {
                val params = PictureInPictureParams.Builder().setAspectRatio(Rational(2, 1)).build()

                inPictureInPicture = true
                enterPictureInPictureMode(params)
            }
        }
    }

    /**
     * Reapplies the hidden system bars each time the window regains focus, for example after a
     * popup or dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUiCompat()
        }
    }

}
