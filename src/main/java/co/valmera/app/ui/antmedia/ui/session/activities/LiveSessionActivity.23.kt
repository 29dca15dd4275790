package co.valmera.app.ui.antmedia.ui.session.activities

import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import bf.Logger
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.data.model.hms.MetaDataStateFromDB
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.DisplayUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import h4.LiveSessionViewModel
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSMessageResultListener
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSMessage
import t7.hide
import t7.show
import v3.LiveSessionBinding
import kotlin.math.roundToInt

class LiveSessionActivity : BaseActivity(), View.OnClickListener, HMSUpdateListener,
    Player.Listener, MediaSourceFactory {

    var binding: LiveSessionBinding? = null

    lateinit var simpleExoplayer: SimpleExoPlayer
    var isTutor: Boolean = false
    var streamFormat: String = "HLS"

    lateinit var mLiveSessionViewModel: LiveSessionViewModel

    fun handleOrientationChanges(isPortraitRequested: Boolean) {
        Logger.d("@@LiveSessionActivity", "handleOrientationChanges: isPortraitRequested: $isPortraitRequested")
        if (isPortraitRequested) {
            //make it default portrait
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            //background remove runtime
            binding?.bottomBar?.tvSelectedTab?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
            // Resource 0 clears the other tab's background, so only the selected tab shows the
            // highlight drawable.
            binding?.bottomBar?.tvOtherTab?.setBackgroundResource(0)

            // In view-only mode the other tab stays hidden in portrait. Landscape hides the whole
            // bottom bar.
            if (mLiveSessionViewModel.isViewOnlyMode()) {
                binding?.bottomBar?.tvOtherTab?.hide()
            }

            binding?.clLandscapeControls?.hide()

            binding?.videoContainer?.let {
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.startToStart =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.topToTop =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                // Landscape anchors the video's bottom and end, and those anchors are cleared
                // here. In portrait only the parent's start and top hold it, and the 40% height
                // sets its size.
                constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                constraintParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                constraintParams.height = 0
                constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT

                // The video's height is 0 (match constraint), which is what lets this 40% of the
                // parent's height take effect. The two values must change together.
                constraintParams.matchConstraintPercentHeight = 0.4f

                // Zero margins undo the 13dp margins that landscape puts on all four sides of the
                // video.
                constraintParams.setMarginStart(0)
                constraintParams.setMarginEnd(0)
                constraintParams.topMargin = 0
                constraintParams.bottomMargin = 0
                // Assigning layoutParams again is what makes the view apply the changed
                // constraints and lay itself out again.
                it.layoutParams = constraintParams
            }

            binding?.bottomBar?.root?.visibility = View.VISIBLE

            //set group
            binding?.contentGroup?.let {
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.bottomToBottom =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.endToEnd =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.startToStart =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.topToBottom =
                    if (binding != null && binding?.bottomBar != null && binding?.bottomBar?.root != null) binding?.bottomBar?.root!!.id else null!!
                // Portrait places the content group below the bottom bar, so the parent-top anchor
                // from landscape is cleared. Only topToBottom holds its top edge.
                constraintParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                constraintParams.height = 0
                constraintParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                it.layoutParams = constraintParams
            }

            // Grid constraints change only when the grid is enabled. Otherwise the grid keeps
            // whatever params it already has.
            if (mLiveSessionViewModel.isSpeakerGridEnabled()) {
                //set speaker grid constraintParams runtime
                binding?.speakerControls?.speakerGrid?.let {
                    val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                    constraintParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.startToStart =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.root != null) binding?.speakerControls?.root!!.id else null!!
                    constraintParams.endToEnd =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.root != null) binding?.speakerControls?.root!!.id else null!!
                    constraintParams.bottomToBottom =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.root != null) binding?.speakerControls?.root!!.id else null!!
                    constraintParams.setMarginEnd(0)
                    it.layoutParams = constraintParams
                }
            }

            setVideoRoundCorners(false)

            binding?.speakerControls?.ivLandscapeOption?.hide()
        } else {
            prepareForLandscape()
            //make it default landscape
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            //hide bottom bar
            binding?.bottomBar?.root?.visibility = View.GONE

            val marginSize = DisplayUtils.dpToPx(13.0f, this).toInt()

            binding?.clLandscapeControls?.show()

            //set video view constraintParams runtime
            binding?.videoContainer?.let {
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.startToStart =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.topToTop =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.bottomToBottom =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                // The video ends at the start of endAnchor with width 0, so it fills the space
                // left of the anchor. The content group takes the space beside it.
                constraintParams.endToStart =
                    if (binding != null && binding?.endAnchor != null) binding?.endAnchor!!.id else null!!
                constraintParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                constraintParams.width = 0
                constraintParams.setMarginStart(marginSize)
                constraintParams.setMarginEnd(marginSize)
                constraintParams.topMargin = marginSize
                constraintParams.bottomMargin = marginSize
                it.layoutParams = constraintParams
            }

            binding?.contentGroup?.let {
                //set group
                val constraintParams = it.layoutParams as ConstraintLayout.LayoutParams
                constraintParams.bottomToBottom =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.endToEnd =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                // The portrait start and below-bar anchors are cleared so the content group hangs
                // from the parent's top, end and bottom.
                constraintParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                constraintParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                constraintParams.topToTop =
                    if (binding != null && binding?.parentLayout != null) binding?.parentLayout!!.id else null!!
                constraintParams.height = 0
                // Width 0 (match constraint) is what lets this 40% of the parent's width apply, so
                // the content group beside the video is sized by percentage.
                constraintParams.matchConstraintPercentWidth = 0.4f
                constraintParams.width = 0
                it.layoutParams = constraintParams
            }

            if (mLiveSessionViewModel.isSpeakerGridEnabled()) {
                //set speaker grid constraintParams runtime
                binding?.speakerControls?.speakerGrid?.let { cvRoot ->
                    val constraintParams = cvRoot.layoutParams as ConstraintLayout.LayoutParams
                    constraintParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    constraintParams.endToStart =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.anchorView != null) binding?.speakerControls?.anchorView!!.id else null!!
                    constraintParams.startToEnd =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.tvLabel != null) binding?.speakerControls?.tvLabel!!.id else null!!
                    constraintParams.bottomToBottom =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.tvLabel != null) binding?.speakerControls?.tvLabel!!.id else null!!
                    constraintParams.topToTop =
                        if (binding != null && binding?.speakerControls != null && binding?.speakerControls?.tvLabel != null) binding?.speakerControls?.tvLabel!!.id else null!!
                    // In landscape the grid sits right of tvLabel, is vertically tied to it, and
                    // ends at anchorView with a 12sdp end margin.
                    constraintParams.setMarginEnd(getDimensionPx(resources, R.dimen._12sdp).roundToInt())
                    cvRoot.layoutParams = constraintParams
                }
            }

            setVideoRoundCorners(true)

            binding?.speakerControls?.ivLandscapeOption?.show()
        }

        handleExoViewAspectRatio(0, 0)
        updateLayoutAfterOrientationChange()
    }

    // broadcasts the student's mic status
    fun postStudentAudioStatus(isMute: Boolean) {
        Logger.d("@@LiveSessionActivity", "postStudentAudioStatus: isMute: $isMute")
        // A message is sent only when the view model allows it and the SDK holder returns an
        // instance. Both callbacks only log, so a failed send is neither retried nor reported to
        // the user.
        if (mLiveSessionViewModel.shouldSendMicStatus()) {
            HmsSdkHolder.getHmsSdk()?.sendBroadcastMessage(
                "",
                if (isMute) "STUDENT_MIC_MUTED" else "STUDENT_MIC_UNMUTED",
                object : HMSMessageResultListener {
                    override fun onError(error: HMSException) {
                        Logger.d("@@LiveSessionActivity", "postStudentAudioStatus: onError: isMute: $isMute")
                    }

                    override fun onSuccess(hmsMessage: HMSMessage) {
                        Logger.d("@@LiveSessionActivity", "postStudentAudioStatus: onSuccess: isMute: $isMute")
                    }
                }
            )
        }
    }

    fun setVolumeControl() {
        Logger.d("@@LiveSessionActivity", "setVolumeControl: ")
        // The root's tag tracks visibility. A missing or non-Boolean tag counts as hidden, so the
        // first call shows the control.
        if (binding?.volumeControl?.root?.tag == true) {
            binding?.volumeControl?.root?.tag = false
            binding?.volumeControl?.root?.hide()
        } else {
            binding?.volumeControl?.root?.tag = true
            binding?.volumeControl?.root?.show()
        }
    }

    fun readPlayerState() {
        // Nothing happens if the player was never created. Reading an unset lateinit would throw.
        if (::simpleExoplayer.isInitialized) {
            val playWhenReady = simpleExoplayer.playWhenReady
            val windowIndex = simpleExoplayer.currentWindowIndex
            // The content position in milliseconds is narrowed to Int.
            val cur = simpleExoplayer.contentPosition.toInt()
            val max = 0
            nu.h_2.c(max, cur)
        }
    }

    fun checkInternetConnection() {
        Logger.d("@@LiveSessionActivity", "checkInternetConnection: ")
        // No warning is shown after the session ends. A null network checker also shows nothing,
        // because null is not equal to false.
        if (!mLiveSessionViewModel.isSessionEnded() && mLiveSessionViewModel.getNetworkChecker()?.isConnected(this) == false) {
            val message = getString(R.string.no_internet_error)
            showMessage(message)
        }
    }

    fun handleSessionMetaDataFromJoinApi(metaData: MetaDataStateFromDB?) {
        Log.i("@@LiveSessionActivity", "handleSessionMetaDataFromJoinApi invoked with metadata: $metaData")
        // In view-only mode the metadata is ignored entirely, and the metadata-available flag is
        // not touched.
        if (!mLiveSessionViewModel.isViewOnlyMode()) {
            if (metaData?.session != null) {
                mLiveSessionViewModel.setMetaDataAvailable(true)
                mLiveSessionViewModel.setSessionMetaData(metaData.session)
                mLiveSessionViewModel.applySessionMetaData(metaData.session)
                // Only a tutor's camera and mic follow the stored session. A null cam or mic value
                // counts as off.
                if (isTutor) {
                    mLiveSessionViewModel.setCameraOn(metaData.session?.cam == true)
                    mLiveSessionViewModel.setMicOn(metaData.session?.mic == true)
                }

                //handle student
                metaData.peer?.let {
                    val pcSession = it.pcSession
                    mLiveSessionViewModel.setPcSession(pcSession)
                    mLiveSessionViewModel.updatePcSession(pcSession)
                }
            } else {
                // Without session metadata the flag is cleared, while the earlier session values
                // stay as they were.
                mLiveSessionViewModel.setMetaDataAvailable(false)
            }
        }
    }

    fun preparePlayer(videoUrl: String) {
        Logger.d("@@LiveSessionActivity", "preparePlayer: videoUrl: $videoUrl")
        val uri = Uri.parse(videoUrl)
        // Any format other than exactly "HLS" is built as DASH.
        val mediaItem = if (streamFormat == "HLS") {
            buildHlsMediaSource(uri)
        } else {
            buildDashMediaSource(uri)
        }
        // The media source has to be set before prepare() so the player prepares this stream.
        simpleExoplayer.setMediaSource(mediaItem)
        simpleExoplayer.prepare()
    }

}
