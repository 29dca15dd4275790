package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import b4.SettingsDialogFactory
import bf.Logger
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import d4.StatsForNerdsDialog
import f4.BitratePopupMenu
import g4.AppSessionRegistry
import h3.Analytics
import h4.LiveSessionViewModel
import java.util.HashMap
import live.hms.video.sdk.HMSUpdateListener
import n9.StatsPopupMenu
import t7.hide
import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {

    var isLive = false
    lateinit var simpleExoplayer: SimpleExoPlayer
    var snackbar: Snackbar? = null
    var lastTimestamp: Long = 0
    var isPlayerPrepared = false
    var compositeDisposable: jv.a? = null
    var llContainer: LinearLayout? = null
    var isTutor = false
    var statsPopup: StatsPopupMenu? = null
    var binding: LiveSessionBinding? = null
    lateinit var mLiveSessionViewModel: LiveSessionViewModel
    lateinit var bitratePopupMenu: BitratePopupMenu
    var isConnected = false
    var isCallEnding = false
    var isSessionJoined = false
    var isViewsInitialized = false
    var sessionId = ""
    var cameraFacingIndex = -1

    // Routes clicks from the session's on-screen controls by view id.
    override fun onClick(v: View?) {
        Logger.d("@@LiveSessionActivity", "onClick: ")
        // A null view has no id, so it falls through to the empty else branch after the generic
        // log line.
        when (v?.id) {
            R.id.tvLiveSessionChat, R.id.tvNewMessageCount -> {
                Logger.d("@@LiveSessionActivity", "onClick: CHAT")
                val map = HashMap<String, Any>()
                map["status"] = true
                Analytics.track("live_class_chat", map, this)
                showSideMenuFragment(repository)
                // Chat is marked read once the chat panel has been opened.
                AppSessionRegistry.getInstance().markChatRead()
            }

            R.id.tvPeople, R.id.ivPeople, R.id.tvTotalParticipantCount -> {
                // This opens only when isTutor is true and the view model reports not being in a
                // session; students and tutors already in the session get no panel.
                if (!(!isTutor || mLiveSessionViewModel.isInSession())) {
                    Logger.d("@@LiveSessionActivity", "onClick: ROOM")
                    showSideMenuFragment(sessionConfig)
                    // After opening the people panel the slide drawer is hidden.
                    binding?.slideDrawer?.hide()
                }
            }

            R.id.tvSettings -> {
                Logger.d("@@LiveSessionActivity", "onClick: SETTINGS")
                Analytics.track("live_class_settings_click", HashMap<String, Any>(), this)
                showSideMenuFragment(
                    SettingsDialogFactory.create(
                        mLiveSessionViewModel.settingsState.isChatEnabled,
                        mLiveSessionViewModel.settingsState.isPollsEnabled,
                        mLiveSessionViewModel.isRecording(),
                        false,
                        !mLiveSessionViewModel.isTutorRole(),
                        dataManager.isLiveEnabled(),
                        cameraFacingIndex,
                        mLiveSessionViewModel.isInSession()
                    )
                )
            }

            R.id.ivBackButton -> {
                Logger.d("@@LiveSessionActivity", "onClick: BACK")
                onBackPressed()
            }

            // Taps on the local surface view are only logged.
            co.valmera.fec.R.id.localGLSurfaceView -> {
                Logger.d("@@LiveSessionActivity", "onClick: VIDEO (surface view)")
            }

            R.id.ivSpeaker -> {
                Logger.d("@@LiveSessionActivity", "onClick: VOLUME")
                toggleVolumeControl()
            }

            // Taps on the wifi quality indicator are only logged.
            R.id.tvWifiQuality -> {
                Logger.d("@@LiveSessionActivity", "onClick: WIFI_QUALITY")
            }

            R.id.ivAspectRatio, R.id.tvAspectRatio -> {
                Logger.d("@@LiveSessionActivity", "onClick: FIT-FULL SCREEN")
                // In portrait this leaves full-screen and removes whatever fragment sits in
                // fragmentContainer, hiding its container too; in landscape the side menu is
                // disposed instead. The video corners are updated in both cases.
                if (isPortraitMode()) {
                    mLiveSessionViewModel.setFullScreenMode(false)
                    val fr =
                        supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                    if (fr != null) {
                        supportFragmentManager.beginTransaction().remove(fr).commit()
                        binding?.llFragmentContainer?.hide()
                    }
                } else {
                    disposeSideMenu()
                }
                updateVideoCorners()
            }

            R.id.ivVideoQuality -> {
                Logger.d("@@LiveSessionActivity", "onClick: QUALITY OPTIONS")
                // Measuring with UNSPECIFIED specs gives the popup content a measured height
                // before it is shown, so the offset below can use it.
                bitratePopupMenu.popupWindow().contentView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                Logger.d("@@LiveSessionActivity", "onClick: ${bitratePopupMenu.popupWindow().contentView.measuredHeight}")
                // The y offset lifts the popup from below the anchor to above it: with a 48px
                // anchor and 200px of content the offset is -248, so the popup's bottom meets the
                // anchor's top.
                bitratePopupMenu.popupWindow().showAsDropDown(
                    v!!,
                    0,
                    -v.height - bitratePopupMenu.popupWindow().contentView.measuredHeight,
                    Gravity.TOP
                )
            }

            R.id.ivVideoStatus -> {
                if (isTutor && mLiveSessionViewModel.isMediaToggleAllowed()) {
                    Logger.d("@@LiveSessionActivity", "onClick: VIDEO STATUS")
                    v!!.isClickable = false
                    // Inside a session the camera change goes through the shared registry; before
                    // joining, only the view model's state is updated. Either way the new value is
                    // the opposite of localPeer.cam.
                    if (mLiveSessionViewModel.isInSession()) {
                        AppSessionRegistry.getInstance().setCamEnabled(!mLiveSessionViewModel.localPeer.cam)
                    } else {
                        mLiveSessionViewModel.updateCamStatus(!mLiveSessionViewModel.localPeer.cam)
                    }
                    v.isClickable = true
                }
            }

            R.id.ivMuteStatus -> {
                if (mLiveSessionViewModel.isMediaToggleAllowed()) {
                    Logger.d("@@LiveSessionActivity", "onClick: MUTE STATUS")
                    v!!.isClickable = false
                    // Only tutors toggle the microphone directly; a student's tap posts the
                    // inverse of isAudioEnabled instead.
                    if (isTutor) {
                        if (mLiveSessionViewModel.isInSession()) {
                            AppSessionRegistry.getInstance().setMicEnabled(
                                !mLiveSessionViewModel.localPeer.mic
                            )
                        } else {
                            mLiveSessionViewModel.updateMicStatus(
                                !mLiveSessionViewModel.localPeer.mic
                            )
                        }
                    } else {
                        postStudentAudioStatus(!mLiveSessionViewModel.isAudioEnabled)
                    }
                    v.isClickable = true
                }
            }

            R.id.ivHandRaise -> {
                Logger.d("@@LiveSessionActivity", "onClick: HR: isHandRaised: ${mLiveSessionViewModel.isHandRaised()}")
                handlePlaybackTap(true)
            }

            R.id.ivEndCall -> {
                Logger.d("@@LiveSessionActivity", "onClick: END CALL")
                // The flag is set before endCall() so it is already true while the call is being
                // ended.
                isCallEnding = true
                endCall()
            }

            R.id.ivNewEndCall -> {
                Logger.d("@@LiveSessionActivity", "onClick: END CALL")
                // This end-call control first leaves full-screen mode if it is on, then ends the
                // call the same way as ivEndCall.
                if (mLiveSessionViewModel.fullScreenMode.value == true) {
                    mLiveSessionViewModel.setFullScreenMode(false)
                }
                isCallEnding = true
                endCall()
            }

            R.id.ivRotateCamera -> {
                Logger.d("@@LiveSessionActivity", "onClick: ROTATE CAM")
                v!!.isClickable = false
                rotateCamera(true)
                v.isClickable = true
            }

            R.id.tvPolls -> {
                Logger.d("@@LiveSessionActivity", "onClick: POLL")
                // Opening polls hides the unread poll count badge.
                findViewById<TextView>(R.id.tvPollCount)!!.hide()
                showSideMenuFragment(pollPrefs)
            }
            R.id.ivLiveSessionPortraitClose -> {
                mLiveSessionViewModel.setFullScreenMode(false)
                mLiveSessionViewModel.setActiveFragment("ChatFragment")
            }
            R.id.tvLiveSessionChatHeader -> {
                Logger.d("@@LiveSessionActivity", "onClick: CHAT-PORTRAIT")
                // Exactly one portrait tab keeps the underline background; passing 0 to
                // setBackgroundResource clears it from the other two.
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChat
                    ?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChatPolls
                    ?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionCourse
                    ?.setBackgroundResource(0)
                // replace() swaps out whichever fragment the container held, so only one of chat,
                // polls or course is shown at a time.
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, repository).commit()
            }
            R.id.tvLiveSessionChatPolls -> {
                Logger.d("@@LiveSessionActivity", "onClick: POLL-PORTRAIT")
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChat?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionCourse?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChatPolls?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
                hideKeyboard()
                findViewById<TextView>(R.id.tvPollCount)!!.hide()
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, pollPrefs).commit()
            }

            R.id.tvBuyCourse -> {
                Logger.d("@@LiveSessionActivity", "onClick: Buy Course")
                showSideMenuFragment(composerFrag)
            }
            R.id.tvLiveSessionCourse -> {
                Logger.d("@@LiveSessionActivity", "onClick: POLL-PORTRAIT")
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChat?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionChatPolls?.setBackgroundResource(0)
                binding?.llLiveSessionPortraitOptions?.tvLiveSessionCourse?.setBackgroundResource(R.drawable.drawable_livesession_tv_bottom_bg)
                hideKeyboard()
                findViewById<TextView>(R.id.tvPollCount)!!.hide()
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, composerFrag).commit()
            }
            R.id.ivDots -> {
                Logger.d("@@LiveSessionActivity", "onClick: OPTIONS POPUP")
                // Any open side menu is disposed and the view set to fit-screen before the options
                // popup is shown.
                disposeSideMenu()
                setFitScreenView()
                val anchor = binding?.bottomControls?.ivDots
                statsPopup = StatsPopupMenu(R.layout.popup_layout_stats_for_nerds, anchor!!, object : StatsPopupMenu.Listener {
                    override fun onItemSelected(resId: Int) {
                        // Only the stats-for-nerds item reacts; any other selected id is ignored.
                        if (resId == R.id.tvStateNerds) {
                            onStatsForNerdsSelected()
                            StatsForNerdsDialog.newInstance().show(supportFragmentManager, getString(R.string.stats_for_nerds))
                        }
                    }
                    override fun onDismiss() { }
                })
                statsPopup!!.showAt(100f, 50f)
            }
            R.id.ivPlayPause -> {
                // isConnected is flipped after every tap, so taps alternate: one resumes playback
                // and jumps to the default position, the next pauses and refreshes the session
                // status.
                if (isConnected) {
                    binding?.bottomControls?.ivPlayPause?.setImageDrawable(w0.b.f(this, R.drawable.ic_pause_new))
                    simpleExoplayer.play()
                    setPlaybackPositionDefault()
                } else {
                    binding?.bottomControls?.ivPlayPause?.setImageDrawable(w0.b.f(this, R.drawable.ic_live_play))
                    simpleExoplayer.pause()
                    updateSessionStatusOnUiThread(null, true)
                }
                isConnected = !isConnected
            }
            co.valmera.fec.R.id.ivBack -> {
                // After a seek the time bar is refreshed and the playback position reset to the
                // default.
                simpleExoplayer.seekBack()
                isLive = true
                updateTimeBar()
                setPlaybackPositionDefault()
            }
            R.id.ivForward -> {
                simpleExoplayer.seekForward()
                updateTimeBar()
                setPlaybackPositionDefault()
            }
            R.id.tvGoLiveTag -> {
                // goLive() runs only when canGoLive() allows it; otherwise the tap does nothing.
                if (canGoLive())
                    goLive()
            }

            else -> {}
        }
    }
}
