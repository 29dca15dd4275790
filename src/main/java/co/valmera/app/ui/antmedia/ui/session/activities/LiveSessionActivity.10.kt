package co.valmera.app.ui.antmedia.ui.session.activities

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.PollResultData
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import connection.ConnectionEvent
import databinding.LiveSessionBinding
import events.HandRaiseEvent
import extensions.gone
import extensions.hide
import extensions.show
import hms.HmsSdkHolder
import listeners.SessionListener
import live.hms.video.sdk.HMSUpdateListener
import logging.Logger
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {
    private var controlsLayout: LinearLayout? = null
    private var isTutor = false
    private var pendingUrl: String? = null
    private var binding: LiveSessionBinding? = null

    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    private var newDialogFragment: SessionListener? = null
    private var isSessionActive = false
    private var sessionType = -1
    private var sessionId = -1
    private var pendingMessage = ""
    /**
     * Nullable, but starts as false; the value is posted as-is in HandRaiseEvent when leaving.
     */
    private var handRaiseState: Boolean? = false
    private var pollResults = arrayListOf<PollResultData>()

    fun setMenuVisibility(position: Int, isMediaSet: Boolean) {
        Logger.debug("@@LiveSessionActivity", "setMenuVisibility: ")
        // Only positions 0 and 1 change the menu; any other value only gets the viewer adjustments
        // below.
        when (position) {
            0 -> {
                binding?.videoRenderer?.show()
                binding?.layoutHeader?.ivCameraDisplay?.hide()
                binding?.layoutHeader?.tvCameraOverlay?.hide()
                binding?.btnExitSession?.show()
                binding?.progressBar?.show()
                resetHandRaiseDefault()
                binding?.chronometer?.hide()
                binding?.layoutHeader?.ivVideoQuality?.hide()
                binding?.layoutHeader?.ivNetworkStatus?.show()
                binding?.layoutHeader?.btnHandRaise?.show()
                binding?.layoutHeader?.tvDuration?.show()
                binding?.layoutHeader?.tvLiveTag?.hide()
                binding?.layoutHeader?.btnFullscreen?.show()
                setVideoVisibility(false)
                binding?.progressView?.hide()
            }

            1 -> {
                Logger.debug("@@LiveSessionActivity", "setMenuVisibility: hiding handraise icons")
                binding?.tvHandRaise?.visibility = View.GONE
                binding?.layoutHeader?.btnHandRaise?.hide()
                binding?.layoutHeader?.ivRaisedHands?.hide()
                // When media is already set, the video view is left as it is.
                if (!isMediaSet) {
                    hideVideoView()
                }
                binding?.layoutHeader?.ivCameraDisplay?.show()
                binding?.layoutHeader?.tvCameraOverlay?.gone()
                binding?.btnExitSession?.hide()
                binding?.progressBar?.hide()
                binding?.chronometer?.show()
                if (mLiveSessionViewModel.isStreamingViaPlayer()) {
                    binding?.layoutHeader?.let {
                        it.ivVideoQuality.hide()
                        it.tvLiveTag.show()
                    }
                } else if (mLiveSessionViewModel.hasRemoteVideo() && !mLiveSessionViewModel.isVideoPaused()) {
                    binding?.layoutHeader?.let {
                        setVideoVisibility(true)
                        setPlaybackPositionDefault()
                    }
                } else {
                    binding?.layoutHeader?.tvLiveTag?.show()
                    setVideoVisibility(false)
                }
                hideMicStatus()
                binding?.layoutHeader?.tvDuration?.gone()
                // Fullscreen is hidden in portrait only. Landscape keeps whatever state the button
                // already had.
                if (isPortraitMode()) {
                    binding?.layoutHeader?.btnFullscreen?.hide()
                }
            }
        }
        // This runs after either position branch and overrides it. A viewer never sees the
        // progress bar or chronometer, and sees the exit button only when isTutor is set.
        if ((mLiveSessionViewModel.isViewer())) {
            if (isTutor) binding?.btnExitSession?.show() else binding?.btnExitSession?.hide()
            binding?.progressBar?.hide()
            binding?.chronometer?.hide()
        }
    }

    /**
     * Acts as a toggle. If the container is visible, the given fragment is ignored and the side
     * menu is disposed instead. The orientation layout is reapplied in both cases.
     */
    fun showSideMenuFragment(fragment: Fragment) {
        Logger.debug("@@LiveSessionActivity", "showSideMenuFragment: ")
        val isHidden = binding?.sideMenuContainer?.visibility == View.GONE
        if (isHidden) {
            Logger.debug("@@LiveSessionActivity", "showSideMenuFragment: showing fragment")
            supportFragmentManager.beginTransaction().r(R.id.fragmentContainer, fragment).i()
            binding?.sideMenuContainer?.show()
        } else {
            Logger.debug("@@LiveSessionActivity", "showSideMenuFragment: disposing fragment")
            disposeSideMenu()
        }
        handleOrientationChanges(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    @SuppressLint("WrongConstant")
    fun showSnackbar(msg: String, duration: Int, eventtype: Int) {
        // The whole body is handed to runDelayed with a 0L delay rather than run inline, so the
        // snackbar is built inside that deferred block and not during this call.
        runDelayed({
            this.snackbarText = msg
            binding?.layoutHeader?.root?.visibility = View.VISIBLE
            snackbar = Snackbar.make(findViewById(R.id.flSnackbarParent), msg, duration)
            snackbar
                ?.s(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    override fun onShown(transientBottomBar: Snackbar?) {
                        super.onShown(transientBottomBar)
                    }
                })
            if (eventtype == ConnectionEvent.NETWORK_DISCONNECTED.ordinal) {
                snackbar?.j0(ContextCompat.getColor(this, R.color.color_FF4C4C))
            } else if (eventtype == ConnectionEvent.NETWORK_CONNECTED.ordinal) {
                snackbar?.j0(ContextCompat.getColor(this, R.color.color_34C176))
            } else if ((eventtype == ConnectionEvent.SESSION_TIMER_UPDATE.ordinal) || eventtype == 0) {
                snackbar?.j0(ContextCompat.getColor(this, R.color.colorSkyBlue))
            } else if (eventtype == ConnectionEvent.TUTOR_NETWORK_DISCONNECTED.ordinal) {
                snackbar?.j0(ContextCompat.getColor(this, R.color.gray_dark))
            }
            val params: FrameLayout.LayoutParams?
            var isOverlay = false
            // These are the same events coloured above. Any other eventtype falls to the else
            // branch, which always paints sky blue and uses a wrap-content bar at the bottom.
            if (eventtype == ConnectionEvent.NETWORK_DISCONNECTED.ordinal || eventtype == ConnectionEvent.NETWORK_CONNECTED.ordinal
                || eventtype == ConnectionEvent.SESSION_TIMER_UPDATE.ordinal || eventtype == ConnectionEvent.TUTOR_NETWORK_DISCONNECTED.ordinal || eventtype == 0
            ) {
                isOverlay = true
            }
            if (isOverlay) {
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                )
                val tv = snackbar?.G()
                    ?.findViewById<View>(R.id.snackbar_text) as TextView
                // From M upward the text is centred with textAlignment; below M it falls back to
                // horizontal gravity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                } else {
                    tv.setGravity(Gravity.CENTER_HORIZONTAL)
                }
                tv.setTextSize(resources.getDimensionPixelSize(R.dimen._5ssp).toFloat())
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // The overlay is lifted above the bottom edge by -190 px for a tutor and -250 px
                // for anyone else.
                if (isUserTutor()) snackbar?.G()?.translationY =
                    -(190).toFloat() else snackbar?.G()?.translationY =
                    -(250).toFloat()
            } else {
                snackbar?.j0(ContextCompat.getColor(this, R.color.colorSkyBlue))
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.BOTTOM
            }
            snackbar?.G()?.layoutParams = params
            snackbar?.P(1)
            snackbar?.U()
            // Showing a snackbar is also where a pending join is started, but only when a join is
            // required and the view model still reports it as pending.
            if (isJoinRequired()) {
                if (mLiveSessionViewModel.isJoinPending()) joinSession()
            }
        }, 0L)
    }

    fun setSessionListener(listener: SessionListener) {
        this.newDialogFragment = listener
    }

    fun setCourseInfo(
        courseTitle: String?
    ) {
        binding?.layoutTutorBrief?.root?.show()
        binding?.layoutTutorBrief?.tvTutorName?.text = courseTitle
        binding?.layoutTutorBrief?.ivActioIcon?.let {
            Glide.with(this).v(dataManager.getAvatarUrl()).into(it)
        }
        binding?.layoutTutorBrief?.tvAction?.setOnClickListener { onBackClicked(it) }
    }

    private var sessionStartTime: Long = 0L
    private var isMuted = false
    private var sessionIdText: String? = null
    private var compositeDisposable: jv.a_2? = null

    fun setObservers() {
        Logger.debug("@@LiveSessionActivity", "setObservers: ")
        // Poll, session-event and peer-metadata observers are registered only for non-viewers;
        // every role gets the rest.
        if ((mLiveSessionViewModel.isViewer()).not()) {
            mLiveSessionViewModel.pollOptionSelected().i(this) { onPollOptionSelected(it) }
            mLiveSessionViewModel.sessionEvents().i(this) { onSessionEvent(it) }
            mLiveSessionViewModel.metadataChanges().i(this) { onPeerMetadataChanged(it) }
        }
        mLiveSessionViewModel.studentCount().i(this) { onStudentCountReceived(it) }
        mLiveSessionViewModel.fragmentChanges().i(this) { onFragmentChanged(it) }
        mLiveSessionViewModel.statusBarMessage().i(this) { showStatusBar(it) }
        mLiveSessionViewModel.participantCount().i(this) { onParticipantCountChanged(it) }
        mLiveSessionViewModel.courseDetails().i(this) { onCourseDetailsLoaded(it) }
        mLiveSessionViewModel.roomState().i(this) { onRoomStateChanged(it) }
        mLiveSessionViewModel.liveSessionDetails().i(this) { onLiveSessionDetails(it) }
        mLiveSessionViewModel.videoState().i(this) { onVideoStateChanged(it) }
        mLiveSessionViewModel.micState().i(this) { onMicStateChanged(it) }

    }

    /**
     * Only hideTutorLayout is forced onto the UI thread. The hand-raise state is posted before the
     * SDK holder is released, and finish comes last, after the end-session screen is opened.
     */
    fun leaveSession() {
        runOnUiThread {
            hideTutorLayout()
        }
        (application as ValmeraApplication).eventBus().post(HandRaiseEvent(handRaiseState))
        HmsSdkHolder.release()
        this.openEndSessionScreen()
        finish()
    }

    fun stopSession() {
        // The guard skips disconnect and endSession once the view model reports the session
        // stopped. The disconnect is issued before endSession.
        if (mLiveSessionViewModel.isSessionStopped().not()) {
            mLiveSessionViewModel.disconnect()
            mLiveSessionViewModel.endSession()
        }
    }
}
