package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import app.AppSessionRegistry
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.hms.HMSMetaDataValues
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import co.valmera.app.data.model.liveClasses.LiveCourseDetails
import co.valmera.app.data.model.liveClasses.LiveSessionCourseDetails
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import data.DataManager
import databinding.LiveSessionBinding
import events.ChatDisabledEvent
import events.ChatEnabledEvent
import events.StudentCountEvent
import extensions.beGone
import extensions.beVisible
import helpers.DeeplinkNavigator
import helpers.Logger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import live.hms.video.sdk.HMSUpdateListener
import schedulers.SchedulerProvider
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {

    private var binding: LiveSessionBinding? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    @Inject
    lateinit var viewModelFactory: SchedulerProvider

    @Inject
    lateinit var dataManager: DataManager

    private var controlsLayout: LinearLayout? = null

    private var isPlaying = false

    private var isGoLiveShown: Boolean = false

    private var pollingActive: Boolean = false

    private var snackbar: Snackbar? = null

    private var handRaiseState: Boolean? = false

    private var lastPlaybackTime = 0L

    private var isTutorVideoWaiting: Boolean = false

    private var isReconnecting: Boolean = false

    private var cameraFacingIndex = -1

    private var isMuted: Boolean = false

    private var isTutor: Boolean = false

    private var isSessionActive = false

    private var sessionId = -1

    private var compositeDisposable: jv.a_2? = null

    private var allowBackExit: Boolean = false

    private var isCameraOn: Boolean = true

    private var isPollLocked = false

    private var sessionStartTime = 0L

    private fun onTutorEndedSession() {
        postToUiThread()
        leaveSession()
        val message = getString(R.string.tutor_ended_session)
        genericToastMessage(message, 1)
        // This is set only after leaving, so a back press can close the screen once the tutor has
        // ended the session.
        allowBackExit = true
    }

    private fun onCameraFacingChanged(facingIndex: Int) {
        cameraFacingIndex = facingIndex
        resetCameraIfFacing()
    }

    private fun onLiveClassEnded(model: EndLiveClassResponseModel?) {
        performCleanUp2(1000L)
    }

    private fun onLiveCourseDetails(details: LiveCourseDetails?) {
        // A missing details object, metaData or id all fall back to -1. Navigation and finish()
        // then do not happen, and the activity stays open.
        val id = details?.metaData?.id ?: -1
        if (id != -1) {
            val model = DeeplinkModel()
            model.screen = "COURSE_DETAILS"
            model.paramOne = id.toString()
            model.paramFive = "1"
            DeeplinkNavigator.openDeeplink(this, model, null)
            finish()
        }
    }

    private fun onSessionTimerResumed() {
        // The timer resumes from the last recorded playback time, not from zero.
        onSessionTimerTick(lastPlaybackTime)
    }

    private fun onStatsReset(reset: Boolean?) {
        disposeStatsObservers()
    }

    private fun onEndSessionConfirmed(dialog: DialogInterface?, which: Int) {
        // The dialog is dismissed before leaving the session. Cleanup runs with 0L here, while a
        // server-ended class passes 1000L.
        runOnUiThread {
            dialog?.dismiss()
            leaveSession()
            performCleanUp2(0L)
        }
    }

    private fun onLiveEventsError(error: Throwable) {
        Logger.d("@@LiveSessionActivity", "observeLiveEvents: error: $error")
    }

    private fun onLiveSessionCourseDetails(details: LiveSessionCourseDetails) {
        mLiveSessionViewModel.setCourseDetails(details.data.course)
        if (mLiveSessionViewModel.isCourseEnabled()) {
            if (!mLiveSessionViewModel.isCourseButtonHidden()) {
                binding?.tvViewCourse?.beVisible()
                binding?.layoutToolbar?.tvViewCourse?.beVisible()
            }
        }
    }

    private fun onMicToggle(enabled: Boolean?) {
        // A null value is ignored, and the current mic state is kept.
        if (enabled != null) {
            handleMicToggle(enabled)
        }
    }

    private fun onReconnectResult(connected: Boolean) {
        if (!connected) {
            // This runs only on a failed reconnect. It passes false to connectionLiveData and
            // clears isConnected. A tutor is flagged as reconnecting; a student instead waits for
            // the tutor's video.
            mLiveSessionViewModel.getHmsManager()?.connectionLiveData?.m(false)
            mLiveSessionViewModel.getHmsManager()?.isConnected = false
            if (isTutor) {
                isReconnecting = true
                mLiveSessionViewModel.setTutorReconnecting(true)
            } else {
                isTutorVideoWaiting = true
            }
            refreshChatCountOnUi()
        }
    }

    private fun onCameraToggle(enabled: Boolean?) {
        // A null value is ignored, and the current camera state is kept.
        if (enabled != null) {
            handleCameraToggle(enabled)
        }
    }

    // Applies the room's metadata (block list, mic, camera, hand raise and chat flags) to this user.
    private fun onMetaDataChanged(values: HMSMetaDataValues) {
        val blocked = values.blocked
        val isBlocked: Boolean
        // A null block list counts as not blocked. The user id is matched as a string, so list
        // entries must be in the same text form.
        if (blocked != null) {
            isBlocked = blocked.contains(dataManager.getUserId().toString())
            if (!isTutor) {
                if (!isBlocked) {
                    if (mLiveSessionViewModel.isHandRaiseEnabled()) {
                        if (binding?.layoutBottomControls?.visibility == View.VISIBLE) {
                            binding?.ivHandRaise?.beVisible()
                        }
                    } else {
                        updateHandRaiseStatus()
                        updateVideoPlaceholder(true)
                    }
                } else {
                    updateHandRaiseStatus()
                    updateVideoPlaceholder(true)
                }
            }
        } else {
            isBlocked = false
        }
        updateMicState(values.mic)
        setStatusText(buildStatusText(values.cam))
        val cam: Boolean = values.cam
        isCameraOn = cam
        updateVideoState(cam)
        setStatusText(buildStatusText(cam))
        if (mLiveSessionViewModel.isScreenShareActive()) {
            showScreenShare()
        } else {
            toggleVideoOverlay(!cam)
        }
        // The flag is ORed with its current value, so metadata with hr false never clears an
        // earlier allowance; only a true value changes it.
        mLiveSessionViewModel.setHandRaiseAllowed(values.hr || mLiveSessionViewModel.isHandRaiseAllowed())
        // The hand-raise icon shows only when hr is set, the user is not blocked, the bottom
        // controls are visible and hand raise is enabled. Every other combination resets it.
        if (values.hr && !isBlocked) {
            if (binding?.layoutBottomControls?.visibility == View.VISIBLE) {
                if (mLiveSessionViewModel.isHandRaiseEnabled()) {
                    binding?.ivHandRaise?.beVisible()
                } else {
                    resetHandRaise()
                }
            } else {
                resetHandRaise()
            }
        } else {
            resetHandRaise()
        }
        val chat: Boolean = values.chat
        // Chat enable and disable events go out only for students, so a tutor's chat is never
        // switched by metadata.
        if (!isTutor) {
            if (chat) {
                AppSessionRegistry.getInstance().getBus().send(ChatEnabledEvent())
            } else {
                AppSessionRegistry.getInstance().getBus().send(ChatDisabledEvent())
            }
        }
    }

    private fun onFallbackDialogPositiveClicked(dialog: DialogInterface?, which: Int) {
        trackCaller(9, "setPositiveButton")
        lifecycleScope.launch(Dispatchers.Main) {
            mLiveSessionViewModel.getHmsManager()?.connectionLiveData?.m(true)
        }
    }

    private fun onParticipantCountChanged(count: Int?) {
        Logger.d("@@LiveSessionActivity", "observeParticipantCount: $count")
        // The label updates 2000 ms after the callback, not at once. The count must not be null in
        // the hybrid and participant branches, or the !! throws.
        runDelayed({
            if (mLiveSessionViewModel.isHybridSession()) {
                binding?.layoutParticipants?.tvParticipantCount?.text =
                    mLiveSessionViewModel.formatParticipantCount(count!!, 1)
            } else if (isJoinedAsParticipant()) {
                // The current user is counted too, so it is left out of the shown count.
                if (count!! <= 1) {
                    binding?.layoutParticipants?.tvParticipantCount?.text = "0"
                } else {
                    // For example, a count of 5 shows 4, and a count of 1 or less shows 0.
                    binding?.layoutParticipants?.tvParticipantCount?.text = (count - 1).toString()
                }
            } else {
                binding?.layoutParticipants?.tvParticipantCount?.text = count.toString()
            }
        }, 2000L)
    }

    private fun onHybridStudentCount(count: HybridSessionStudentCount?) {
        Logger.d("##", "count: " + count?.data?.activeStudents)
        // A null response sends no StudentCountEvent.
        if (count != null) {
            AppSessionRegistry.getInstance().getBus().send(StudentCountEvent(0, count.data.activeStudents))
        }
    }

    private fun onFallbackDialogNegativeClicked(dialog: DialogInterface?, which: Int) {
        trackCaller(10, "setNegativeButton")
        performCleanUp2(0L)
    }

    private fun onFragmentClosed(tag: String?) {
        if (tag == "ChatFragment") {
            hideKeyboard()
        } else if (tag == "RoomFragment") {
            binding?.ivRoomIndicator?.beGone()
        }
        // This runs for every tag, including ones that match neither branch.
        disposeSideMenu()
    }

    private fun onParticipantsHidden(tag: String?) {
        binding?.layoutParticipants?.root?.beGone()
    }

    private fun onHmsEndErrorPositiveClicked(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            dialog?.dismiss()
            leaveSession()
            performCleanUp2(0L)
        }
    }

    private fun onHmsEndErrorNegativeClicked(dialog: DialogInterface?, which: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            onHmsEndErrorCancelled()
        }
    }

    private fun onSessionResumeRequested() {
        resumeSession()
    }
}
