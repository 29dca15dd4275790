package co.valmera.app.ui.antmedia.ui.session.activities

import analytics.Analytics
import analytics.HmsErrorEvent
import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import co.valmera.app.data.model.hms.HMSMetaData
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.OnboardingUtils
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import compat.VersionChecks
import databinding.LiveSessionBinding
import events.SessionEventType
import extensions.ValueUtils
import hms.HmsSdkHolder
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSConfig
import logging.CommonUtils
import logging.Logger
import org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FILL
import org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener,
    HMSUpdateListener, View.OnClickListener, MediaSourceFactory {

    private var binding: LiveSessionBinding? = null

    lateinit var mLiveSessionViewModel: LiveSessionViewModel

    private var sessionId2: Int = -1

    private var layoutMode = 1

    /**
     * Stretches the container to the parent, then flips between FIT and FILL. If the stored type
     * is neither, only the layout change applies.
     */
    fun toggleScalingType() {
        Logger.d("@@LiveSessionActivity", "setWebRtcScalingType: current scaling: ${mLiveSessionViewModel.getScalingType()}")

        binding?.videoContainer?.apply {
            // Top, bottom and endToStart are unset so only the parent start and end pin the
            // container while it fills it.
            this.layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = binding?.parentContainer?.id!!
                endToEnd = binding?.parentContainer?.id!!
                topToTop = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                endToStart = ConstraintLayout.LayoutParams.UNSET
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // The view model stores the enum name, so the comparison is by string.
        if (mLiveSessionViewModel.getScalingType() == SCALE_ASPECT_FIT.name) {
            mLiveSessionViewModel.setScalingType(SCALE_ASPECT_FILL.name)
            binding?.surfaceViewRenderer?.setScalingType(SCALE_ASPECT_FILL)
            Logger.d("@@LiveSessionActivity", "setWebRtcScalingType: now set to: ${mLiveSessionViewModel.getScalingType()}")

            binding?.surfaceViewRenderer?.requestLayout()
        } else if (mLiveSessionViewModel.getScalingType() == SCALE_ASPECT_FILL.name) {
            mLiveSessionViewModel.setScalingType(SCALE_ASPECT_FIT.name)
            binding?.surfaceViewRenderer?.setScalingType(SCALE_ASPECT_FIT)
            Logger.d("@@LiveSessionActivity", "setWebRtcScalingType: now set to: ${mLiveSessionViewModel.getScalingType()}")

            binding?.surfaceViewRenderer?.requestLayout()
        }
    }

    private var isSessionActive = false
    private var isCameraEnabled = false
    private var shouldRejoin = false
    private var shouldRelaunch = false


    private var sessionStartTime = 0L

    private var chatMessages: MutableList<String> = arrayListOf()

    private var isAgora: Int? = -1
    private var isStudent = 1
    private var isTutor = false

    /**
     * Any state other than the two literals leaves hand-raise untouched. Null or malformed
     * metadata ends in the catch and is only logged.
     */
    private fun updateRaiseHandStatus(metaData: String?) {
        Logger.d("@@LiveSessionActivity", "updateStudentRaiseHandStatus: ")
        try {
            val handRaiseState = Gson().fromJson(metaData, HMSMetaData::class.java).isHandraiseEnable

            val hasHandRaiseBeenDisabledByTutor = handRaiseState == "HANDRAISE_DISABLED"

            if (hasHandRaiseBeenDisabledByTutor) {
                mLiveSessionViewModel.setHandRaiseEnabled(false)
                genericCustomToastMessage(
                    getString(co.valmera.app.R.string.tutor_has_disabled_handraise),
                    co.valmera.app.R.drawable.ic_new_hand_raise_message
                )
                // Also clears a hand that was already up when the tutor disabled it.
                removeRaisedHand()
            } else if (handRaiseState == "HANDRAISE_ENABLED") {
                mLiveSessionViewModel.setHandRaiseEnabled(true)
                // Resetting to HR_NONE means a re-enable starts with no pending raise.
                mLiveSessionViewModel.setHandRaiseAction(
                    HandRaiseAction.HR_NONE
                )
            }
        } catch (ex: Exception) {
            Logger.d("@@LiveSessionActivity", "updateStudentRaiseHandStatus: ERROR: ${ex.message}")
        }
    }

    /**
     * Must run after setupDependencies fills chatMessages; an empty list passes all() and starts
     * the observers.
     */
    private fun checkPermissions() {
        Logger.d("@@LiveSessionActivity", "checkPermission: ")
        if (chatMessages.all { hasPermission(it) }) {
            observeNetworkChange()
            observeInternetConnection()
        } else {
            requestPermissions()
        }
    }

    private fun updateMicStatus(micMuted: Boolean) {
        if (!micMuted) {
            binding?.controlsLayout?.micIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(resources, co.valmera.app.R.drawable.ic_new_mic, theme)
            )
            genericCustomToastMessage(
                getString(co.valmera.app.R.string.mic_enabled),
                co.valmera.app.R.drawable.ic_new_microphone_toast_on
            )
        } else {
            binding?.controlsLayout?.micIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    co.valmera.app.R.drawable.ic_new_mic_off,
                    theme
                )
            )
            genericCustomToastMessage(
                getString(co.valmera.app.R.string.mic_disabled),
                co.valmera.app.R.drawable.ic_new_microphone_toast_off
            )
        }
    }

    /**
     * onHmsRoomLeft runs on success and on error, so teardown goes on even if leave fails. With no
     * SDK held, neither callback runs.
     */
    private fun leaveHmsRoom() {
        HmsSdkHolder.hmsSdk?.leave(object : HMSActionResultListener {
            override fun onError(error: HMSException) {
                trackHmsError(error, HmsErrorEvent.HMS_ERR_END_ROOM)
                onHmsRoomLeft()
            }

            override fun onSuccess() {
                onHmsRoomLeft()
            }
        })
    }

    /**
     * tutor_id is left out when the id is -1. Failures are logged and never reach the caller.
     */
    private fun trackEvent(eventName: String, sessionID: String, batchCode: String) {
        try {
            val prop = HashMap<String, Any>()
            prop["screen_name"] = "live_class_screen"
            prop["session_id"] = sessionID
            prop["batch_code"] = batchCode
            if (mLiveSessionViewModel.getSessionInfo().getTutorId() != -1) {
                prop["tutor_id"] = mLiveSessionViewModel.getSessionInfo().getTutorId()
            }
            Analytics.logEvent(eventName, prop, this)
        } catch (ex: Exception) {
            CommonUtils.logException(ex)
        }
    }

    /**
     * Injection must come first, since dataManager is read right after. The list in chatMessages
     * holds the permissions that checkPermissions requires.
     */
    private fun setupDependencies() {
        Logger.d("@@LiveSessionActivity", "setupDependencies: ")
        appComponent.inject(this)
        isTutor = dataManager.getUserType() == OnboardingUtils.UserRole.TUTOR.value
        isStudent = if (isTutor) 0 else 1
        chatMessages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dataManager.getUserType() == OnboardingUtils.UserRole.TUTOR.value) {
                // Only tutors ask for CAMERA; the two SDK branches hold the same permissions in a
                // different order.
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE
                )
            } else {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE
                )
            }
        } else {
            if (dataManager.getUserType() == OnboardingUtils.UserRole.TUTOR.value) {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                mutableListOf(
                    Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }


        // WRITE is swapped for READ first, so when both checks hold, neither storage permission is
        // left.
        if (VersionChecks.shouldUseReadStoragePermission()) {
            chatMessages.apply {
                remove(Manifest.permission.WRITE_EXTERNAL_STORAGE) // remove
                add(Manifest.permission.READ_EXTERNAL_STORAGE) // add
            }
        }

        if (VersionChecks.shouldSkipReadStoragePermission()) {
            chatMessages.apply {
                remove(Manifest.permission.READ_EXTERNAL_STORAGE) // remove
            }
        }

        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            chatMessages.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }


    /**
     * Each action fires only when the tick equals its value exactly, so a tick that skips a value
     * also skips that step. The first check runs before the fixed marks; with sessionStartTime
     * 1000 it matches at 995.
     */
    private fun onSessionTimerTick(millisUntilFinished: Long) {
        if (millisUntilFinished == sessionStartTime - 5) {
            if (layoutMode != 1) {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
            } else {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.VISIBLE
            }
        } else {
            // At 300 the warning is hidden while the end message shows for 5000; at 295 it
            // returns, but only when layoutMode is 1.
            if (millisUntilFinished == 300L) {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
                showTimedMessage(
                    getString(co.valmera.app.R.string.live_class_end),
                    5000,
                    SessionEventType.SESSION_TIMER_UPDATE.ordinal
                )
            } else if (millisUntilFinished == 295L) {
                if (layoutMode != 1) {
                    binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
                } else {
                    binding?.controlsLayout?.sessionEndWarning?.visibility = View.VISIBLE
                }
            } else if (millisUntilFinished == 0L) {
                binding?.controlsLayout?.sessionEndWarning?.visibility = View.GONE
                mLiveSessionViewModel.setSessionTimeUp(true)
                try {
                    // REORDER_TO_FRONT brings a running instance of this activity forward instead
                    // of stacking a new one, so the end flow is seen.
                    if (shouldRelaunch) {
                        val sessionIntent = Intent(this, LiveSessionActivity::class.java)
                        val flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        sessionIntent.flags = flags
                        startActivity(sessionIntent)
                    }
                    prepareSessionEnd()
                    // prepareSessionEnd runs at once; the end state and close follow 6000 ms
                    // later.
                    runWithDelay({
                        updateSessionEndState(true)
                        closeSession()
                    }, 6000L)
                } catch (ex: Exception) {
                    CommonUtils.logException(ex)
                }
            }
        }
    }

    /**
     * The list is read as a JSON string array stored under "packages". An absent or invalid string
     * skips the check. A parse failure is logged to Crashlytics, and handleBlockedPackages is then
     * not called.
     */
    private fun checkSecurePackages() {
        Logger.d("@@LiveSessionActivity", "checkSecurePackages: ")
        val sp = getSharedPreferences("blocked_packages", MODE_PRIVATE)
        val blockedPackagesListStr = sp.getString("packages", null)

        if (ValueUtils.isValidString(blockedPackagesListStr)) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val list = Gson().fromJson<ArrayList<String>>(blockedPackagesListStr, type)
                handleBlockedPackages(list)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(
                    e.message ?: "Exception while parsing blocked packages in LiveSessionActivity : 3795"
                )
            }
        }
    }

    private fun updateBannerVisibility(isToBeShown: Boolean) {
        if (isToBeShown) {
            binding?.bannerLayout?.root?.let { ValueUtils.show(it) }
            // The banner image is loaded again each time it is shown.
            binding?.bannerLayout?.bannerImage?.let { image -> Glide.with(this@LiveSessionActivity).load(dataManager.getBannerImageUrl()).into(image) }
        } else {
            binding?.bannerLayout?.root?.let { ValueUtils.hide(it) }
        }
    }

    /**
     * The error code is appended to both messages, e.g. "Timeout" with code 1003 becomes
     * "Timeout1003".
     */
    private fun trackHmsError(e: HMSException, event: HmsErrorEvent) {
        val isSessionStarted = mLiveSessionViewModel.isClassStarted()
        val map = HashMap<String, Any?>()
        map["errorType"] = event.name
        map["classStarted"] = isSessionStarted
        map["isAgora"] = isAgora.toString()
        // Streaming state is added only when both the SDK and its room exist.
        HmsSdkHolder.hmsSdk?.let {
            it.room?.hlsStreamingState?.let { map.put("hmsStreamingState", it.running) }
        }
        e.localizedMessage?.let { map["localisedMsg"] = it + e.code }
        map["message"] = e.message + e.code
        map.putAll(e.toAnalyticsProperties())
        Analytics.logEvent("live_error", map, this)
    }

    /**
     * Runs only when shouldRejoin is set. The SDK is built once and reused for later rejoins.
     */
    fun rejoinHmsSession() {
        Logger.d("@@LiveSessionActivity", "rejoinHMSSession: ")
        if (shouldRejoin) {
            if (HmsSdkHolder.hmsSdk == null) {
                HmsSdkHolder.hmsSdk =
                    HMSSDK.Builder(this)
                        .setTrackSettings(buildTrackSettings())
                        .build()
            }
            // Only tutors send metadata with their mic, camera and chat state; students join
            // without any.
            val metaData = (if (isTutor) {
                val hasMicOn = if (mLiveSessionViewModel.getTutorMediaState().mic)
                    "TUTOR_MIC_UNMUTED"
                else
                    "TUTOR_MIC_MUTED"

                val hasCamOn = if (mLiveSessionViewModel.getTutorMediaState().cam)
                    "TUTOR_VIDEO_ENABLED"
                else
                    "TUTOR_VIDEO_DISABLED"

                val isChatEnabled = if (HmsSdkHolder.isChatDisabled().not())
                    "CHAT_ENABLED"
                else
                    "CHAT_DISABLED"

                // Mic and cam are passed negated here, so true means off, while the metadata
                // strings above use the positive state.
                HmsSdkHolder.saveSessionSettings(
                    mLiveSessionViewModel.getTutorMediaState().mic.not(),
                    mLiveSessionViewModel.getTutorMediaState().cam.not(),
                    HmsSdkHolder.isChatDisabled(),
                    dataManager.isSessionFlagEnabled(),
                    mLiveSessionViewModel.getSessionMetaFlag()
                )
                HMSMetaData(
                    chatRole = isChatEnabled,
                    tutorMic = hasMicOn,
                    tutorCam = hasCamOn,
                    callEndTimestamp = mLiveSessionViewModel.getSessionMetaFlag()
                )
            } else {
                null
            })
            val tokenData =
                if (metaData != null) {
                    HMSConfig(
                        dataManager.getUserId().toString(),
                        mLiveSessionViewModel.getAuthToken(),
                        Gson().toJson(metaData)
                    )
                } else
                    HMSConfig(dataManager.getUserId().toString(), mLiveSessionViewModel.getAuthToken())
            // Join progress comes back through this activity's HMSUpdateListener callbacks.
            HmsSdkHolder.hmsSdk?.join(tokenData, this)
        }
    }
}
