package co.valmera.app.ui.antmedia.ui.session.activities

import android.util.Log
import android.view.View
import co.valmera.app.R
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.ui.antmedia.ui.session.HandRaiseStatus
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.gson.Gson
import appcore.AppSessionRegistry
import viewmodel.LiveSessionViewModel
import analytics.HmsErrorEvent
import analytics.Analytics
import hms.HmsSdkHolder
import utils.Logger
import utils.CommonUtils
import viewutils.show
import databinding.LiveSessionBinding
import live.hms.video.sdk.HMSUpdateListener
import me.toptas.fancyshowcase.FocusShape
import org.json.JSONObject
import events.ChatDisabledEvent
import events.ChatEnabledEvent
import events.TutorMicMutedEvent
import events.TutorMicUnmutedEvent
import events.TutorVideoDisabledEvent
import events.TutorVideoEnabledEvent
import showcase.ShowcaseInflateListener

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory,
    HMSUpdateListener, View.OnClickListener {

    /**
     * Nullable, so every view access goes through ?. and does nothing while the binding is unset.
     */
    var binding: LiveSessionBinding? = null

    lateinit var mLiveSessionViewModel: LiveSessionViewModel

    lateinit var trackSelector: DefaultTrackSelector

    var deferredShowcase = false
    var isSessionActive = false
    var sessionStartTime: Long = 0

    var isConnected = false
    var isTutor = false

    var layoutMode: Int = 1
    /**
     * Nullable with -1 as the unset value; the two error reports format a null differently.
     */
    var isAgora: Int? = -1

    fun showShowcase() {
        if (!isShowcaseShown()) {
            val skipListener = View.OnClickListener {
                // Clearing the listener before acting means a second tap on the same view cannot
                // run the handler again.
                it.setOnClickListener(null)
                onCloseClick(it)
            }
            
            val showcaseCta2Listener = View.OnClickListener {
                it.setOnClickListener(null)
                onShowcaseClick(it)
            }

            val showcaseCallback = ShowcaseCallbackImpl()

            val showTutorShowcase = {
                addShowcase(
                    null,
                    getString(R.string.openvidu_showcase_tutor_overview_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.openvidu_showcase_tutor_overview_title),
                            getString(R.string.openvidu_showcase_student_overview_desc1),
                            getString(R.string.openvidu_showcase_tutor_overview_desc2),
                            getString(R.string.skip),
                            getString(R.string.fancyshowcase_overview_cta2),
                            skipListener,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )

                addShowcase(
                    binding?.contentBinding?.tutorRotateIcon,
                    getString(R.string.openvidu_showcase_tutor_rotate_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.openvidu_showcase_tutor_rotate_title),
                            getString(R.string.openvidu_showcase_tutor_rotate_desc1),
                            getString(R.string.openvidu_showcase_tutor_rotate_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )

                addShowcase(
                    binding?.chatIcon,
                    getString(R.string.openvidu_showcase_tutor_chat_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.chat),
                            getString(R.string.openvidu_showcase_tutor_chat_desc1),
                            getString(R.string.openvidu_showcase_tutor_chat_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )
                
                addShowcase(
                    binding?.contentBinding?.tutorSignalView,
                    getString(R.string.openvidu_showcase_tutor_signal_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.openvidu_showcase_tutor_signal_title),
                            getString(R.string.openvidu_showcase_tutor_signal_desc1),
                            getString(R.string.openvidu_showcase_tutor_signal_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback, FocusShape.ROUNDED_RECTANGLE
                )

                // The room step's listener is built but never added to the showcase
                ShowcaseInflateListener { view ->
                    showOptionsDialog(
                        view,
                        getString(R.string.room),
                        getString(R.string.openvidu_showcase_tutor_room_desc1),
                        getString(R.string.openvidu_showcase_tutor_room_desc2),
                        null,
                        getString(R.string.finish),
                        null,
                        showcaseCta2Listener
                    )
                }
            }

            val showStudentShowcase = {
                addShowcase(
                    null,
                    getString(R.string.openvidu_showcase_student_overview_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.openvidu_showcase_tutor_overview_title),
                            getString(R.string.openvidu_showcase_student_overview_desc1),
                            getString(R.string.openvidu_showcase_tutor_overview_desc2),
                            getString(R.string.skip),
                            getString(R.string.fancyshowcase_overview_cta2),
                            skipListener,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )
                
                addShowcase(
                    binding?.chatIcon,
                    getString(R.string.openvidu_showcase_student_chat_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.chat),
                            getString(R.string.openvidu_showcase_student_chat_desc1),
                            getString(R.string.openvidu_showcase_student_chat_desc2),
                            null,
                            getString(R.string.label_next),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback
                )
                
                addShowcase(
                    binding?.contentBinding?.studentSignalIcon,
                    getString(R.string.openvidu_showcase_student_signal_id),
                    ShowcaseInflateListener { view ->
                        showOptionsDialog(
                            view,
                            getString(R.string.openvidu_showcase_tutor_signal_title),
                            getString(R.string.openvidu_showcase_tutor_signal_desc1),
                            getString(R.string.openvidu_showcase_tutor_signal_desc2),
                            null,
                            getString(R.string.finish),
                            null,
                            showcaseCta2Listener
                        )
                    }, showcaseCallback, FocusShape.ROUNDED_RECTANGLE
                )
            }

            // The order of the addShowcase calls sets the step order. Tutors get four steps and
            // students three, each starting with an overview step that has no target view.
            if (isTutor) showTutorShowcase() else showStudentShowcase()
            startShowcases()
        } else {
            // Only the flag is set here; no showcase steps are queued on this path.
            deferredShowcase = true
        }
    }

    fun refreshTrackParameters() {
        // Only touch the selector once it has been set up
        if (::trackSelector.isInitialized) {
            trackSelector.parameters
        }
    }

    /**
     * Reads the tutor's status from a JSON metadata string and turns it into event bus messages.
     */
    fun checkTutorMetaData(metadata: String?) {
        Logger.debug("@@LiveSessionActivity", "checkTutorMetaData: ")
        metadata?.let {
            if (it.isNotEmpty()) {
                // Malformed JSON is logged and dropped instead of thrown; null or empty metadata
                // never reaches this point.
                try {
                    val mHMSMetaData = Gson().fromJson(it, HMSMetaData::class.java)

                    // Each status field is checked on its own, so one payload can send up to three
                    // events. Values other than those listed are ignored.
                    when (mHMSMetaData.micStatus) {
                        "TUTOR_MIC_MUTED" -> AppSessionRegistry.getInstance().getEventBus().send(TutorMicMutedEvent())
                        "TUTOR_MIC_UNMUTED" -> AppSessionRegistry.getInstance().getEventBus().send(TutorMicUnmutedEvent())
                    }

                    when (mHMSMetaData.videoStatus) {
                        "TUTOR_VIDEO_ENABLED" -> AppSessionRegistry.getInstance().getEventBus().send(TutorVideoEnabledEvent())
                        "TUTOR_VIDEO_DISABLED" -> AppSessionRegistry.getInstance().getEventBus().send(TutorVideoDisabledEvent())
                    }

                    when (mHMSMetaData.chatStatus) {
                        "CHAT_ENABLED" -> {
                            // Fires only when the shared flag says chat is currently disabled, so
                            // repeated CHAT_ENABLED metadata does not resend the event.
                            if (AppSessionRegistry.getInstance().getChatDisabledFlag().get()) {
                                AppSessionRegistry.getInstance().getEventBus().send(ChatEnabledEvent())
                            }
                        }
                        "CHAT_DISABLED" -> {
                            // Mirror of the enabled case: fires only while the flag is not set, so
                            // a repeated CHAT_DISABLED sends nothing.
                            if (!AppSessionRegistry.getInstance().getChatDisabledFlag().get()) {
                                AppSessionRegistry.getInstance().getEventBus().send(ChatDisabledEvent())
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.error("@@LiveSessionActivity", "checkTutorMetaData: ERROR: ${e.message}")
                }
            }
        }
    }

    fun updateVideoPlaceholder(show: Boolean) {
        if (show) {
            binding?.videoPlaceholder?.show()
        } else {
            // When show is false the placeholder stays visible unless a hand raise is requested or
            // accepted and the video container is not GONE. No branch of this method hides it.
            if (mLiveSessionViewModel.isHandRaised().value != HandRaiseStatus.HR_REQ
                && mLiveSessionViewModel.isHandRaised().value != HandRaiseStatus.HR_ACC) {
                binding?.videoPlaceholder?.show()
                return
            }
            // Hand raise requested or accepted: only when the video container is gone
            if (binding?.videoContainer?.visibility == View.GONE) {
                binding?.videoPlaceholder?.show()
            }
        }
    }

    /**
     * Sends a "live_error" analytics event. Keys here are camelCase, while reportAudioError uses
     * snake_case under the same event name.
     */
    fun reportLiveError(ex: Exception?, type: HmsErrorEvent, desc: String) {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["errorType"] = type.name
        hashMap["classStarted"] = mLiveSessionViewModel.isClassStarted()
        // Stored as a string, so a null value becomes "null". reportAudioError keeps it numeric
        // and falls back to -1.
        hashMap["isAgora"] = this.isAgora.toString()
        hashMap["description"] = desc

        // The key is added only when the SDK, its room and an HLS state all exist; otherwise it is
        // absent from the event.
        HmsSdkHolder.getSdk()?.getRoom()?.let { room ->
            room.hlsStreamingState?.let { state -> hashMap["hmsStreamingState"] = state.running }
        }

        // Both keys are skipped when ex is null or the matching message is null.
        if (ex != null) {
            ex.localizedMessage?.let { e -> hashMap["message"] = e }
        }

        if (ex != null) {
            ex.message?.let { m -> hashMap["localisedMsg"] = m }
        }

        Analytics.logEvent("live_error", hashMap, this)
    }

    /**
     * Always logs the event and the exception; the toast is optional.
     */
    fun reportAudioError(e: Exception?, showToast: Boolean) {
        if (showToast) showToastMessage(R.string.label_audio_error_live_error)

        val map: HashMap<String, Any> = HashMap()
        map["class_started"] = mLiveSessionViewModel.isClassStarted()
        map["is_agora"] = this.isAgora ?: -1

        HmsSdkHolder.getSdk()?.getRoom()?.let { room ->
            room.hlsStreamingState?.let { state -> map["hms_streaming_state"] = state.running }
        }

        map["exception"] = JSONObject().apply { put("stackTrace", Log.getStackTraceString(e)) }
        map["error_type"] = HmsErrorEvent.EXO_ERR_TYPE_AUDIO
        // With a null e or a null message, this stores the text "null" rather than leaving the key
        // out, because toString is called on a nullable value.
        map["ex_msg"] = e?.message.toString()
        // Same rule: a missing cause or cause message is recorded as "null".
        map["ex_c_msg"] = e?.cause?.message.toString()
        Analytics.logEvent("live_error", map, this)
        CommonUtils.Dloge(e)
    }

    fun setStatusText(statusString: String?) {
        // A null statusString clears the text.
        binding?.constraintBinding?.statusView?.text = statusString
    }

    /**
     * Read the camera and mic flags before hardUpdateMediaStates so the on-screen messages reflect
     * the state from before the update.
     */
    fun syncMediaState() {
        if (!mLiveSessionViewModel.getLocalPeerData().cam) {
            // Posted to the UI thread so this method can be called from a non-UI thread.
            runOnUiThread { showPausedMessage() }
        }
        if (!mLiveSessionViewModel.getLocalPeerData().mic) {
            // Passes the negation of the mic flag, which is true inside this branch.
            mLiveSessionViewModel.switchMicStatus(!mLiveSessionViewModel.getLocalPeerData().mic)
            runOnUiThread { showMicOffMessage() }
        }

        mLiveSessionViewModel.hardUpdateMediaStates()
    }
}
