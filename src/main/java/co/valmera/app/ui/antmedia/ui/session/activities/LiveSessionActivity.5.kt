package co.valmera.app.ui.antmedia.ui.session.activities

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.PollResultData
import co.valmera.app.data.model.hms.PinnedChatData
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import data.DataManager
import databinding.LiveSessionBinding
import dialog.AntMediaHelper
import extensions.makeVisible
import extensions.show
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sessionstore.HMSKeyChangeListener
import logging.Logger
import rx.CompositeDisposable
import store.StoreValue
import viewmodel.LiveSessionViewModel
import javax.inject.Inject

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener, View.OnClickListener {

    /**
     * Nullable binding: every access goes through ?. and does nothing while it is null.
     */
    private var binding: LiveSessionBinding? = null

    private var isMuted: Boolean = false
    private var isMutted2: Boolean = false
    private var sessionStartTime = 0L
    private var alertDialog: androidx.appcompat.app.c_2? = null

    var newDialogFragment: AntMediaHelper? = null

    var isConnected = false
    private var isConnected2 = false
    private var isSessionActive = false
    private var sessionType = -1
    private var sessionId2 = -1
    private var isLive = false
    private var isFirstLoad = true
    private var chatMessages: MutableList<String> = mutableListOf()
    var pendingDeepLink: String = ""
    private var pollResults: ArrayList<PollResultData> = arrayListOf()

    private var layoutMode: Int = 1

    var snackbar: Snackbar? = null

    /**
     * Delay before the controls auto-hide: 7000 ms, so 7 s.
     */
    private val bufferTimeoutMs = 7000L
    private var isHideScheduled = false
    var controlsLayout: LinearLayout? = null

    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    var lastPlaybackTime = 0L


    @SuppressLint("ClickableViewAccessibility")
    private fun setClickListeners() {
        Logger.d("@@LiveSessionActivity", "setClickListeners: ")
        binding?.tvTopLeft?.setOnClickListener(this)
        binding?.tvTopCenter?.setOnClickListener(this)
        binding?.tvTopRight?.setOnClickListener(this)
        binding?.tvTopBadge?.setOnClickListener(this)

        binding?.bottomControls?.tvChat?.setOnClickListener(this)
        binding?.bottomControls?.ivCamera?.setOnClickListener(this)
        binding?.bottomControls?.tvPolls?.setOnClickListener(this)
        binding?.bottomControls?.ivMic?.setOnClickListener(this)
        binding?.bottomControls?.tvParticipants?.setOnClickListener(this)
        binding?.bottomControls?.ivHandRaise?.setOnClickListener(this)
        binding?.bottomControls?.ivScreenShare?.setOnClickListener(this)
        binding?.bottomControls?.tvDoubts?.setOnClickListener(this)
        binding?.bottomControls?.ivSpeaker?.setOnClickListener(this)
        binding?.bottomControls?.ivFlipCamera?.setOnClickListener(this)
        binding?.ivBack?.setOnClickListener(this)

        binding?.tvSessionTitle?.setOnClickListener(this)
        binding?.bottomControls?.ivMore?.setOnClickListener(this)

        binding?.appLinkBanner?.ivLinkClose?.setOnClickListener(this)
        binding?.appLinkBanner?.tvLinkTitle?.setOnClickListener(this)
        binding?.appLinkBanner?.tvLinkOpen?.setOnClickListener(this)
        binding?.bottomControls?.ivBitrate?.setOnClickListener(this)
        binding?.appLinkBanner?.tvLinkCopy?.setOnClickListener(this)
        binding?.tvRetry?.setOnClickListener(this)


        binding?.bottomControls?.let {
            it.btnModeGrid.setOnClickListener(this)
            it.btnModeSpeaker.setOnClickListener(this)
            it.btnModeSidebar.setOnClickListener(this)
            it.btnModeFullScreen.setOnClickListener(this)
            it.btnModeAudioOnly.setOnClickListener(this)
        }

        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                Logger.d("@@LiveSessionActivity", "onDoubleTap: ${e.action}")
                // A double tap acts only when neither the overlay nor the side panel covers the
                // video. It returns true either way, so the tap is consumed.
                if (binding?.flOverlay?.visibility == View.GONE && binding?.sidePanel?.visibility == View.GONE) {
                    onVideoDoubleTapped()
                }
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                Logger.d("@@LiveSessionActivity", "onSingleTapUp: ")
                onRefreshRequested()
                hideKeyboard()
                // The base class returns false here, so a single tap does not count as consumed.
                return super.onSingleTapUp(e)
            }
        })

        // Set OnTouchListener using the GestureDetector
        binding?.flVideoContainer?.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    private fun showHmsStatus(message: String) {
        Logger.d("@@LiveSessionActivity", "showHmsStatus: $message")
        // A delay of 0 still defers the work to a later main-loop pass, so the suppression check
        // sees the state at run time, not at call time.
        postDelayedTask({
            mLiveSessionViewModel.let { viewModel ->
                if (viewModel.isStatusSuppressed().not()) {
                    binding?.tvHmsStatus?.text = message
                    binding?.tvHmsStatus?.show()
                    binding?.llHmsStatus?.show()
                    // The description is only used on the tutor path; students get the loader with
                    // the org logo instead.
                    val desc = if (isTutor) getString(R.string.interact_with_your_students_live_in_the_chat) else ""
                    if (isTutor) {
                        try {
                            // The tutor dialog is created once and then reused; later statuses
                            // update it in place instead of stacking dialogs.
                            if (newDialogFragment == null) {
                                newDialogFragment = AntMediaHelper.newInstance(message, desc)
                                newDialogFragment?.show(supportFragmentManager, "@@LiveSessionActivity")
                            }
                            else newDialogFragment?.updateStatus(message, desc)
                        } catch (e: Exception) {
                        }
                    }
                    else {
                        binding?.studentLoader?.root?.makeVisible()
                        binding?.studentLoader?.tvLoaderStatus?.text = message
                        binding?.studentLoader?.ivLoaderLogo?.let {
                            Glide.with(this@LiveSessionActivity).load(dataManager.getOrgLogoUrl()).into(it)
                        }
                    }

                }
            }
        }, 0)
    }

    private fun dismissNewDialogFragment() {
        Logger.d("@@LiveSessionActivity", "dismissNewDialogFragment: ")
        newDialogFragment?.dismiss()
    }

    private fun hideVideoBottomTopViews() {
        Logger.d("@@LiveSessionActivity", "hideVideoBottomTopViews: ")
        if (isHideScheduled.not()) {
            ///to avoid multiple calls
            isHideScheduled = true

            // Runs 7 s later (bufferTimeoutMs). isHideScheduled must be reset on every exit path,
            // or later calls never schedule a hide again.
            postDelayedTask({
                val count = supportFragmentManager.backStackEntryCount
                // The hide goes ahead only if a fragment is on the back stack, keepControlsVisible
                // is set, or the bitrate popup is showing; otherwise the controls stay up.
                if (count <= 0 && !keepControlsVisible) {
                    // isInitialized guards the lateinit popup, which throws if read before
                    // assignment.
                    if (!::bitratePopupMenu.isInitialized || bitratePopupMenu.getPopupWindow().isShowing.not()) {
                        // Reset before the early return so the next request can schedule a new
                        // hide.
                        isHideScheduled = false
                        return@postDelayedTask
                    }
                }
                // Host controls are hidden only when this user is host and they are currently
                // shown.
                if (isHost()) {
                    if (mLiveSessionViewModel.isHostControlsShown()) {
                        hideHostControls()
                    }
                }
                showBottomTopViews(false)
                isHideScheduled = false
            }, bufferTimeoutMs)
        }
    }

    private fun showBannerOverlay(position: Int, imageUrl: String?) {
        binding?.liveClassLoader?.root?.makeVisible()
        binding?.liveClassLoader?.tvBannerMessage?.text = imageUrl

        binding?.liveClassLoader?.ivBannerLogo?.let {
            Glide.with(this).load(dataManager.getOrgLogoUrl()).into(it)
        }
        // Listeners are rebound on each call so the confirm handler captures the latest position.
        binding?.liveClassLoader?.tvBannerCancel?.setOnClickListener { view -> onBannerCancelClick(view) }
        binding?.liveClassLoader?.tvBannerConfirm?.setOnClickListener { view -> onBannerConfirmClick(position, view) }
    }

    private fun postToUiThread() {
        // Unlike Handler.post, runOnUiThread runs inline when already on the UI thread.
        runOnUiThread {
            onUiThreadPosted()
        }
    }

    private fun initEventListeners() {
        Logger.d("@@LiveSessionActivity", "initEventListeners: ")
        // Posting defers registration until the current main-thread message finishes, even when
        // already on the main thread.
        Handler(Looper.getMainLooper()).post {
            registerEventListeners()
        }
    }

    /**** HMS Implementations ***/

    private fun observeSessionStore() {
        // When the session store is disabled, no listener is registered and none of these updates
        // arrive.
        if (mLiveSessionViewModel.isSessionStoreDisabled()) return
        // Every key listed here has a branch below; adding a key needs both.
        mLiveSessionViewModel.getSessionStore()?.addKeyChangeListener(
            listOf("pin", "pc", "blocked", "hr", "mic", "cam", "chat"),
            object : HMSKeyChangeListener {
                override fun onKeyChanged(key: String, value: StoreValue?) {
                    Logger.d("TAGGG", "Session Store: Data updated for key $key with value: $value")
                    when (key) {
                        "pin" -> {
                            value?.let {
                                val chatResponse =
                                    Gson().fromJson(value, PinnedChatData::class.java)
                                chatResponse?.let { mLiveSessionViewModel.updatePinnedChat(chatResponse) }
                            }
                            // For "pin" only, a null value clears the pinned chat with empty
                            // fields. The other keys ignore null.
                            if (value == null) {
                                mLiveSessionViewModel.updatePinnedChat(PinnedChatData("", ""))
                            }

                        }
                        "pc" -> {
                            value?.let { mLiveSessionViewModel.onPcUpdated(value.asString()) }
                        }
                        "blocked" -> {
                            value?.let {
                                // The TypeToken keeps the element type, which erasure would
                                // otherwise drop from ArrayList<String>.
                                val sampleDataList: ArrayList<String>? = Gson().fromJson(value, object : TypeToken<ArrayList<String>>() {}.type)
                                sampleDataList?.let { mLiveSessionViewModel.updateBlockedList(it) }
                            }
                        }
                        "hr" -> {
                            value?.let { mLiveSessionViewModel.onHrUpdated(value.asString()) }
                        }
                        "mic" -> {
                            Log.i("##", "onKeyChanged: MIC")
                            value?.let { mLiveSessionViewModel.onMicUpdated(value.asString()) }
                        }
                        "cam" -> {
                            Log.i("##", "onKeyChanged: CAM")
                            value?.let { mLiveSessionViewModel.onCamUpdated(value.asString()) }
                        }
                        "chat" -> {
                            value?.let { mLiveSessionViewModel.onChatUpdated(value.asString()) }
                        }
                    }
                }
            },
            object : HMSActionResultListener {
                override fun onError(error: HMSException) {
                }

                override fun onSuccess() {
                }
            })
    }

}
