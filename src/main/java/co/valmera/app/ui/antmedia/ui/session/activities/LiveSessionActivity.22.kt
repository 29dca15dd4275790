package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import bf.Logger
import bf.PermissionRequester
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.CreatedPollData
import co.valmera.app.data.model.antmedia.OptionData
import co.valmera.app.data.model.antmedia.SubmitPollData
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import h4.LiveSessionViewModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSUpdateListener
import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(), Player.Listener,
    MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {
    var deferredShowcase = false
    var isTutor = false
    var pendingOption: OptionData? = null
    var hasPendingPoll = false
    var binding: LiveSessionBinding? = null
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    var hasJoined = false
    var shouldLeaveDirectly = false
    var selectedPosition = -1
    var isFirstLaunch = true
    var paramList = ParamList()

    fun endRoom() {
        // Leaving directly skips stopping the HLS stream and releasing the SDK holder.
        if (shouldLeaveDirectly) {
            leaveSession()
        } else {
            val hmsSdk = HmsSdkHolder.getHmsSdk()
            hmsSdk?.stopHLSStreaming(mLiveSessionViewModel.roomId(), object : HMSActionResultListener {
                override fun onError(error: HMSException) {
                    Logger.error("@@LiveSessionActivity", "endRoom: Error: $error")
                    // A failed stop still ends the room locally, so both callbacks lead to the
                    // same exit path.
                    onRoomEnded()
                }

                override fun onSuccess() {
                    onRoomEnded()
                }
            })
            // The SDK is released right after the stop request is issued, without waiting for
            // either callback.
            HmsSdkHolder.release()
        }
    }

    fun setVideoRoundCorners(enable: Boolean) {
        Logger.debug("@@LiveSessionActivity", "setVideoRoundCorners: ")
        findViewById<FrameLayout>(R.id.flSnackbarParent).clipToOutline = enable
    }

    fun resetRaisedHand() {
        runDelayed({
            val mTutor = isUserTutor
            // The hand is reset only for a non-tutor in an active, unmuted session whose
            // raised-hand view is visible.
            if (!mTutor) {
                if (mLiveSessionViewModel.isSessionActive() && !mLiveSessionViewModel.isAudioMuted()) {
                    if (binding?.raisedHandView?.visibility == View.VISIBLE) {
                        resetHandRaiseDefault()
                        binding?.ivHandRaise?.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_new_hand_raised_disabled, theme
                            )
                        )
                    }
                }
            }
        }, 0L)
    }

    fun updateSpeakerIcon(state: Int) {
        // Only state 0 shows the speaker as off; any other value shows it on.
        if (state == 0) {
            binding?.bottomControls?.ivSpeaker?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_new_speaker_off
                )
            )
        } else {
            binding?.bottomControls?.ivSpeaker?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_new_speaker_on
                )
            )
        }
    }

    fun joinHmsSession() {
        Logger.debug("@@LiveSessionActivity", "call: joinHMSSession: isTutor: $isTutor")
        // Order: the session is initialised, then the response observer matching the user type is
        // attached, then the room is joined.
        mLiveSessionViewModel.initJoinSession()
        // User type 1 observes the V3 join response; every other type observes the older response.
        if (dataManager.userType == 1) {
            mLiveSessionViewModel.joinSessionResponseV3().observe(this) { response ->
                onJoinResponseV3(
                    this@LiveSessionActivity,
                    response
                )
            }
        } else {
            mLiveSessionViewModel.joinSessionResponse().observe(this) { response ->
                onJoinResponse(
                    this@LiveSessionActivity,
                    response
                )
            }
        }
        mLiveSessionViewModel.joinRoom(paramList)
    }


    fun submitPollOption(createdPoll: CreatedPollData, option: OptionData) {
        if (isPollEnabled()) {
            val pollData =
                SubmitPollData(
                    createdPoll.pollId,
                    createdPoll.sessionId,
                    dataManager.userId.toString(),
                    option.index ?: ""
                )
            HmsSdkHolder.sendPollData(pollData)
            // The poll data is always sent, but it is recorded as submitted only while the poll is
            // still open.
            if (!mLiveSessionViewModel.isPollClosed()) {
                mLiveSessionViewModel.submittedPolls().add(pollData)
            }
            hasPendingPoll = true
        } else {
            // With polls disabled nothing is sent; the chosen option is kept in pendingOption
            // instead.
            pendingOption = option
            hasPendingPoll = false
        }
    }

    fun markViewActive() {
        Logger.debug("@@LiveSessionActivity", "setViewActive: ")
        showShowcase()
        // Controls are hidden only when the showcase was deferred and the view model asks for it.
        if (deferredShowcase) {
            if (mLiveSessionViewModel.shouldHideControls()) {
                hideVideoBottomTopViews()
            }
        }
    }

    override fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>) {
        Logger.debug("@@LiveSessionActivity", "onBlockedPackagesFetched")
        super.onBlockedPackagesFetched(blockedPackages)
        MainScope().launch {
            PermissionRequester(this@LiveSessionActivity).request(
                blockedPackages,
                BlockedPackagesCallback(
                    this,
                    this@LiveSessionActivity
                )
            )
        }
    }

    fun updateVideoCorners() {
        onTapAspectRatio()
        // Corners are square only when both views are GONE. INVISIBLE counts as shown, and so does
        // a null binding, because its visibility is null rather than GONE.
        if (binding?.sidePanel?.visibility == View.GONE && binding?.raisedHandView?.visibility == View.GONE) {
            setVideoRoundCorners(false)
        } else {
            setVideoRoundCorners(true)
        }
    }

}
