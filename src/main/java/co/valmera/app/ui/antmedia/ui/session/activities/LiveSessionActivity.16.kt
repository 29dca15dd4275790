package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import co.valmera.app.R
import co.valmera.app.ui.antmedia.ui.session.HandRaiseAction
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.DimensionUtils
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import databinding.LiveSessionBinding
import events.PageRange
import javax.inject.Inject
import kotlin.math.roundToInt
import live.hms.video.sdk.HMSUpdateListener
import logging.Logger
import me.toptas.fancyshowcase.FancyShowCaseView
import player.PlayerComponent
import registry.AppSessionRegistry
import schedulers.SchedulerProvider
import viewmodel.LiveSessionViewModel

class LiveSessionActivity : BaseActivity(),
    Player.Listener, MediaSourceFactory, HMSUpdateListener, View.OnClickListener {

    private var binding: LiveSessionBinding? = null

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    private var sessionType: String? = null
    private var isTutor = false
    private lateinit var simpleExoplayer: SimpleExoPlayer
    private var controlsLayout: LinearLayout? = null
    private var bottomControlsLayout: LinearLayout? = null

    private var allowBackExit = false

    private val lazyComponent = lazy { PlayerComponent() }

    /**
     * The component is created on first call and the same instance is returned afterwards.
     */
    fun getPlayerComponent(): PlayerComponent = lazyComponent.value

    fun buildDashMediaSource(uri: Uri?): DashMediaSource {
        Logger.d("@@LiveSessionActivity", "buildDashMediaSource: ")
        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setLiveTargetOffsetMs(0)
                .build()

        return DashMediaSource.Factory(getDataSourceFactory()).createMediaSource(mediaItem)
    }

    fun buildHlsMediaSource(uri: Uri?): HlsMediaSource {
        Logger.d("@@LiveSessionActivity", "buildHLSMediaSource: ")
        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setLiveTargetOffsetMs(0)
                .build()

        return HlsMediaSource.Factory(getDataSourceFactory())
                .setAllowChunklessPreparation(true)
                .createMediaSource(mediaItem)
    }

    fun isPortraitMode() = (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT).also { Logger.d("@@LiveSessionActivity", "isPortraitMode: $it") }

    fun onHandRaiseTapped(isManual: Boolean) {
        // A student whose hand is already raised passes this check even when the tutor has
        // disabled hand raise; only a new raise is blocked.
        if (!mLiveSessionViewModel.isHandRaiseEnabled() && !mLiveSessionViewModel.hasRaisedHand()) {
            val message = getString(R.string.tutor_has_disabled_the_handraise)
            showToastMessage(message, R.drawable.ic_new_hand_raise_message)
            return
        }
        if (mLiveSessionViewModel.isJoinedInRoom()) {
            raiseHand(isManual)
        } else {
            // Playback lags more than 10 seconds behind the end of the stream
            if (mLiveSessionViewModel.isPlayingStream() &&
                    simpleExoplayer.currentPosition + 10000L < simpleExoplayer.duration) {
                // Example: position 50,000 ms and duration 65,000 ms gives 60,000 < 65,000, so the
                // go-live dialog is shown and no hand raise is requested.
                showGoLiveDialog()
                return
            }
            requestHandRaise()
        }
    }

    fun refreshListRange() {
        // Only session type "1" with the chat closed refreshes, posting a range that covers every
        // registered item.
        if (sessionType == "1" && !mLiveSessionViewModel.isChatOpen()) {
            AppSessionRegistry.getInstance().getEventBus()
                    .post(PageRange(0, AppSessionRegistry.getInstance().getItems().size))
        }
    }

    fun isShowcaseShownBefore(): Boolean {
        if (isTutor) {
            val showcaseId = getString(R.string.openvidu_showcase_tutor_overview_id)
            if (FancyShowCaseView.Builder(this).showOnce(showcaseId).build().y()) {
                return true
            }
        }
        if (!isTutor) {
            val showcaseId = getString(R.string.openvidu_showcase_student_overview_id)
            if (FancyShowCaseView.Builder(this).showOnce(showcaseId).build().y()) {
                return true
            }
        }
        return false
    }

    fun onTapAspectRatioFullScreen() {
        Logger.d("@@LiveSessionActivity", "onTapAspectRatioFullScreen: ")
        // Toggles: fit view showing switches to full screen, otherwise back to fit.
        if (binding?.fitScreenContainer?.visibility == View.VISIBLE) {
            setFullScreenView()
        } else {
            setFitScreenView()
        }
    }

    fun applySideMargins() {
        // Requires both control layouts to be set and laid out in a ConstraintLayout; a null
        // layout or other params type makes the cast throw.
        val leftParams = controlsLayout?.layoutParams as ConstraintLayout.LayoutParams
        leftParams.leftMargin = DimensionUtils.dpToPx(180f, this).roundToInt()
        controlsLayout?.layoutParams = leftParams

        val rightParams = bottomControlsLayout?.layoutParams as ConstraintLayout.LayoutParams
        rightParams.s = -1
        rightParams.rightMargin = DimensionUtils.dpToPx(180f, this).roundToInt()
        bottomControlsLayout?.layoutParams = rightParams
    }

    fun updateHandRaiseIcon(handRaiseAction: HandRaiseAction) {
        when (handRaiseAction) {
            HandRaiseAction.HR_REQ -> {
                binding?.ivHandRaise?.let {
                    Glide.with(this)
                            .load(R.drawable.ic_new_hand_raise_student)
                            .into(it)
                }
            }
            HandRaiseAction.HR_ACC -> {
                binding?.ivHandRaise?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_new_hand_raise_cancel,
                                theme
                        )
                )
            }
            else -> {
                // Any other action also resets the local hand-raise flag and view when the user
                // state no longer has a raised hand.
                if (!mLiveSessionViewModel.getUserState().hr) {
                    mLiveSessionViewModel.setHandRaised(false)
                    updateHandRaiseView()
                }
                binding?.ivHandRaise?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_new_hand_raise,
                                theme
                        )
                )
            }
        }
    }

    override fun onBackPressed() {
        Logger.d("@@LiveSessionActivity", "onBackPressed: ")
        val controlLayout = binding?.fullScreenContainer?.isVisible ?: false

        // While the full-screen container is visible, back leaves full screen instead of leaving
        // the session. Portrait exits through the view model, and landscape closes the side menu
        // and returns to fit view.
        if (controlLayout) {
            if (isPortraitMode()) {
                mLiveSessionViewModel.setFullScreen(false)
            } else {
                disposeSideMenu()
                setFitScreenView()
            }
        } else {
                // Tutors never exit straight away; a student skips callLeaveSession only when
                // allowBackExit is set.
                if (isTutor || !allowBackExit) {
                    callLeaveSession()
                } else {
                    super.onBackPressed()
                }
            }
    }

}
