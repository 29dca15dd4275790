package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import bf.CommonUtils
import bf.Logger
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import g4.AppSessionRegistry
import h3.Analytics
import h3.HmsErrorEvent
import h4.LiveSessionViewModel
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.trackchangerequest.HMSChangeTrackStateRequest
import org.json.JSONObject
import t7.gone
import t7.visible
import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {

    var binding: LiveSessionBinding? = null
    lateinit var liveSessionViewModel: LiveSessionViewModel
    /**
     * -1 is the value used when nothing was supplied.
     */
    var isAgora: Int? = -1
    var isTutor: Boolean = false
    var chatMessages: MutableList<String> = ArrayList()

    var titleView: TextView? = null
    var description1View: TextView? = null
    var description2View: TextView? = null
    var controlsLayout: LinearLayout? = null
    var bottomControlsLayout: LinearLayout? = null
    var cta1Text: TextView? = null
    var statusText: TextView? = null

    companion object {
        const val TAG = "@@LiveSessionActivity"
        const val PARAM_IS_DEEPLINK = "PARAM_IS_DEEPLINK"
        const val PARAM_IS_TUTOR = "PARAM_IS_TUTOR"
        const val PARAM_IS_EXISTING_SESSION = "PARAM_IS_EXISTING_SESSION"
        const val LIVE_SESSION_ID = "LIVE_SESSION_ID"
        const val PARAM_WHO_CALLED_ME = "PARAM_WHO_CALLED_ME"
        const val PARAM_IS_TRIAL_CLASS = "PARAM_IS_TRIAL_CLASS"
        const val PARAM_IS_AGORA = "PARAM_IS_AGORA"
        const val PARAM_LIST = "PARAM_LIST"
        const val PARAM_SCREEN_TYPE = "PARAM_SCREEN_TYPE"
        const val PARAM_VIDEO_TYPE = "PARAM_VIDEO_TYPE"
        const val PARAM_MIC_TYPE = "PARAM_MIC_TYPE"
        const val PARAM_CAMERA_TYPE = "PARAM_CAMERA_TYPE"
        const val PARAM_PC_SESSION = "PARAM_PC_SESSION"

        /**
         * Optional arguments are stored as extras even when null, so readers must supply their own
         * defaults.
         */
        fun createIntent(
            context: Context, isTutor: Boolean, sessionID: String, isDeepLink: Boolean, existingSession: String? = null,
            whoCalledMe: String, isTrialClass: Boolean? = false, isAgora: Int?, list: String? = null, screenType: String? = null,
            videoType: Boolean? = true, micType: Boolean? = true, cameraType: Int? = null, isPCSessionEnabled: Boolean? = false
        ): Intent = Intent(context, LiveSessionActivity::class.java)
            .putExtra(PARAM_IS_TUTOR, isTutor)
            .putExtra(LIVE_SESSION_ID, sessionID)
            .putExtra(PARAM_IS_DEEPLINK, isDeepLink)
            .putExtra(PARAM_IS_EXISTING_SESSION, existingSession)
            .putExtra(PARAM_WHO_CALLED_ME, whoCalledMe)
            .putExtra(PARAM_IS_TRIAL_CLASS, isTrialClass)
            .putExtra(PARAM_IS_AGORA, isAgora)
            .putExtra(PARAM_LIST, list)
            .putExtra(PARAM_SCREEN_TYPE, screenType)
            .putExtra(PARAM_VIDEO_TYPE, videoType)
            .putExtra(PARAM_MIC_TYPE, micType)
            .putExtra(PARAM_CAMERA_TYPE, cameraType)
            .putExtra(PARAM_PC_SESSION, isPCSessionEnabled)
    }

    fun reportLiveError(exoError: ExoPlaybackException, isBackground: Boolean) {
        Logger.d(TAG, "reportError")
        if (isBackground) {
            // The code shown to the user is "10" plus the ExoPlayer error type, for example
            // TYPE_RENDERER (1) gives "101". The toast appears only for background errors, but
            // analytics are always sent.
            val errorMsg = getString(R.string.label_error_live_error, "10${exoError.type}")
            showErrorToast(errorMsg)
        }
        val map = hashMapOf<String, Any>(
            "class_started" to liveSessionViewModel.isClassStarted(),
            "is_agora" to (isAgora ?: -1)
        )
        // The streaming state is added only when an HMS instance and its room state exist.
        HmsSdkHolder.getHmsInstance()?.room?.hlsStreamingState?.let {
            map["hms_streaming_state"] = it.running
        }
        val stackTrace = Log.getStackTraceString(exoError)
        Logger.d(TAG, "2. stackTrace: $stackTrace")
        map["exception"] = JSONObject().apply {
            put("stackTrace", stackTrace)
        }
        // Each typed getter such as rendererException throws unless the error has that type, so
        // each branch must read only its own type's exception. Other types get no error_type,
        // ex_msg or ex_c_msg keys.
        when (exoError.type) {
            ExoPlaybackException.TYPE_UNEXPECTED -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_UNEXPECTED.name
                map["ex_msg"] = exoError.unexpectedException.message.toString()
                // A missing cause or message becomes the string "null" instead of being left out.
                map["ex_c_msg"] = exoError.unexpectedException.cause?.message.toString()

            }
            ExoPlaybackException.TYPE_RENDERER -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_RENDERER.name
                map["ex_msg"] = exoError.rendererException.message.toString()
                map["ex_c_msg"] = exoError.rendererException.cause?.message.toString()
            }
            ExoPlaybackException.TYPE_SOURCE -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_SOURCE.name
                map["ex_msg"] = exoError.sourceException.message.toString()
                map["ex_c_msg"] = exoError.sourceException.cause?.message.toString()
            }
            ExoPlaybackException.TYPE_REMOTE -> {
                map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_REMOTE.name
                map["ex_msg"] = exoError.message.toString()
                map["ex_c_msg"] = exoError.cause?.message.toString()
            }
        }
        Analytics.trackEvent("live_error", map, this)
        // Report the full exception
        CommonUtils.reportException(exoError)
    }

    fun updateVideoState(isEnabled: Boolean) {
        if (isTutor) {
            if (isEnabled) {
                binding?.layoutTutorControls?.ivVideo?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_video, theme)
                )
                genericCustomToastMessage(getString(R.string.video_resumed), R.drawable.ic_new_video_on)
                binding?.layoutVideoPaused?.root?.gone()
            } else {
                binding?.layoutTutorControls?.ivVideo?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_video_of, theme)
                )
                genericCustomToastMessage(getString(R.string.video_paused), R.drawable.ic_new_video_off)
            }
            // The banner shows when video is off and hides when it is on. The status text is
            // updated along with it.
            setStatusText(getMuteMessage(isEnabled, true))
            updateBannerVisibility(!isEnabled)
            HmsSdkHolder.muteCam(isEnabled)


        } else {
            // Students only toggle the video-off overlay and never touch the SDK.
            if (isEnabled.not()) {
                binding?.ivVideoOff?.visible()
            } else {
                binding?.ivVideoOff?.gone()
            }
        }
    }

    /**
     * Hides every loader, whatever the role.
     */
    fun hideStudentLoader() {
        Logger.d(TAG, "hideLiveClassStudentLoader: ")
        binding?.studentLoader?.root?.gone()
        binding?.liveClassLoader?.root?.gone()
        binding?.sessionLoader?.root?.gone()
    }

    // Checks the attendees every 5 seconds of session time ("mm:ss")
    fun monitorSessionPeriodically(time: String) {
        // Parses "mm:ss" session time. A malformed value such as "5" throws on parts[1] and is
        // only logged, so monitoring silently skips that tick.
        try {
            val parts = time.split(":")
            val minutes = parts[0].trim().toInt()
            val seconds = parts[1].trim().toInt()
            val totalDur = (minutes * 60) + seconds
            // Whole minutes are skipped even though they are multiples of 5: "02:00" gives 120 but
            // no check runs, while "01:35" gives 95 and does.
            if (seconds != 0) {
                if (totalDur % 5 == 0) {
                    // The timer can report the same second more than once, so the last checked
                    // second is remembered to show the end dialog at most once per tick.
                    if (liveSessionViewModel.lastMonitoredSecond() != totalDur) {
                        liveSessionViewModel.updateLastMonitoredSecond(totalDur)
                        val attendeesMap = AppSessionRegistry.getInstance().attendees
                        // At most one attendee entry means nobody else is in the room.
                        if (attendeesMap.size <= 1) {
                            Logger.d("@@LiveSessionActivity", "monitorSessionPeriodically: no-attendees")
                            showEndSessionDialog()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, "monitorSessionPeriodically: ERROR: ${e.message}")
        }
    }

    fun requestPermissions() {
        // The contents of chatMessages are passed as permission names. Result callbacks see
        // request code 16.
        ActivityCompat.requestPermissions(this, chatMessages.toTypedArray(), 16)
    }

    fun setupShowcase(
        view: View, title: String?, description1: String?,
        description2: String?, cta1: String?, cta2: String?,
        callback1: View.OnClickListener?, callback2: View.OnClickListener?
    ) {
        titleView = view.findViewById(R.id.fancyshowcase_title)
        titleView = view.findViewById(R.id.fancyshowcase_title)
        description1View = view.findViewById(R.id.fancyshowcase_description1)
        description2View = view.findViewById(R.id.fancyshowcase_description2)
        controlsLayout = view.findViewById(R.id.fancyshowcase_cta1)
        bottomControlsLayout = view.findViewById(R.id.fancyshowcase_cta2)
        cta1Text = view.findViewById(R.id.fancyshowcase_cta1_txt)
        statusText = view.findViewById(R.id.fancyshowcase_cta2_txt)

        // A null callback leaves any earlier listener in place.
        if (callback1 != null) {
            controlsLayout?.setOnClickListener(callback1)
        }

        if (callback2 != null) {
            bottomControlsLayout?.setOnClickListener(callback2)
        }

        // TextUtils.isEmpty treats null as empty. Title and descriptions are only ever hidden
        // here, never made visible again, so reusing a view keeps fields hidden after a previous
        // empty call.
        if (TextUtils.isEmpty(title)) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.text = title
        }

        if (TextUtils.isEmpty(description1)) {
            description1View?.visibility = View.GONE
        } else {
            description1View?.text = description1
        }

        if (TextUtils.isEmpty(description2)) {
            description2View?.visibility = View.GONE
        } else {
            description2View?.text = description2
        }

        // Both CTAs are set to visible or gone explicitly, so they recover on reuse. Margins are
        // adjusted only when the first CTA is shown.
        if (TextUtils.isEmpty(cta1)) {
            controlsLayout?.visibility = View.GONE
        } else {
            controlsLayout?.visibility = View.VISIBLE
            adjustLayoutMargins()
            cta1Text?.text = cta1
        }

        if (TextUtils.isEmpty(cta2)) {
            bottomControlsLayout?.visibility = View.GONE
        } else {
            bottomControlsLayout?.visibility = View.VISIBLE
            statusText?.text = cta2
        }
    }

    fun updateMicState(isEnabled: Boolean) {
        if (isTutor) {
            if (isEnabled) {
                binding?.layoutTutorControls?.ivMic?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_mic, theme)
                )
                genericCustomToastMessage(getString(R.string.mic_enabled), R.drawable.ic_new_microphone_toast_on)
            } else {
                binding?.layoutTutorControls?.ivMic?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_new_mic_off, theme)
                )
                genericCustomToastMessage(getString(R.string.mic_disabled), R.drawable.ic_new_microphone_toast_off)
            }
            // The status text is built from the stored camera state, not from isEnabled.
            setStatusText(getMuteMessage(liveSessionViewModel.getMediaState().cam, true))
            HmsSdkHolder.muteMic(isEnabled)
            // The view model is updated after the SDK call so the stored mic state follows the
            // SDK.
            liveSessionViewModel.setMicEnabled(isEnabled)
        } else {
            if (isEnabled.not())
                binding?.ivMicOff?.visible()
            else
                binding?.ivMicOff?.gone()
        }

    }

    fun onPositionUpdate(position: Long) {}

    /**
     * An empty array means no content types are supported.
     */
    override fun getSupportedTypes(): IntArray = IntArray(0)

    override fun onChangeTrackStateRequest(details: HMSChangeTrackStateRequest) {}

    fun trackCaller(callerHash: Int, fromMethod: String) {}
}
