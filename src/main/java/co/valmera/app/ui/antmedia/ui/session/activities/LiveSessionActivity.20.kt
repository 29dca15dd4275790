package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import bf.Logger
import c4.HmsSdkHolder
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.material.snackbar.Snackbar
import h3.HmsErrorEvent
import h4.LiveSessionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSUpdateListener
import live.hms.video.sdk.models.HMSRemovedFromRoom
import live.hms.video.sdk.models.HMSRoleChangeRequest
import live.hms.video.sdk.models.HMSRoom
import live.hms.video.sdk.models.enums.HMSRoomUpdate
import tw.ConnectivityMonitor
import v3.LiveSessionBinding

class LiveSessionActivity : BaseActivity(), Player.Listener, MediaSourceFactory, HMSUpdateListener,
    View.OnClickListener {
    private var binding: LiveSessionBinding? = null
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    private var sessionId: String? = null

    private var hlsUrl: String? = null

    private var entityId: Int = -1

    private var sessionId2 = -1

    private var deferredShowcase: Boolean = false
    private var videoPlayerShowcased: Boolean = false
    private var goLiveBtnShowcased: Boolean = false

    private var pollingActive: Boolean = false

    private var isGoLiveShown: Boolean = false
    private var isFirstResume: Boolean = true

    private var shouldRelaunch : Boolean = false

    private var isTutor: Boolean = false

    private var snackbar: Snackbar? = null
    private var connectivityStatus = ""
    private var isConnected = false
    private var lastPosition: Long = 0L

    override fun onReconnected() {
        super.onReconnected()
        Logger.d("@@LiveSessionActivity", "onReconnected: ")
        // The position resets to 0 after every reconnect.
        onPositionUpdate(0L)
        postToUiThread()
        refreshChatCountOnUi()
        // Only a snackbar showing the no-internet message is dismissed, so other snackbars stay
        // up.
        snackbar?.apply { if (isShown && connectivityStatus == getString(R.string.no_internet_error)) dismiss() }
        // Tutors re-apply the camera and mic state stored in the view model.
        if(isTutor) {
            mLiveSessionViewModel.applyCameraState(mLiveSessionViewModel.getMediaStatus().cam)
            mLiveSessionViewModel.applyMicState(mLiveSessionViewModel.getMediaStatus().mic)
        }
    }

    override fun onReconnecting(error: HMSException) {
        Logger.d("@@LiveSessionActivity", "onReconnecting: ")
        super.onReconnecting(error)
        Logger.e("@@LiveSessionActivity", "onReconnecting: error: ${error.description}")
        trackHmsError(error, HmsErrorEvent.HMS_ERR_EVENT_RECONN)
    }

    override fun onRemovedFromRoom(notification: HMSRemovedFromRoom) {
        super.onRemovedFromRoom(notification)
        Logger.d("onRemovedFromRoom", "${notification.reason} ${notification.peerWhoRemoved} ${notification.roomWasEnded}")
        // Audio is muted at once. The ended-session error, built with "101", is posted only after
        // a one-second delay.
        lifecycleScope.launch(Dispatchers.Main) {
            setAudioMuted(true)
            val endedError = getString(R.string.label_ended_live_error, "101")
            delay(1000)
            mLiveSessionViewModel.postSessionEndedError(endedError)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            16 -> {
                // Stays false when no permission was returned or one of them was refused
                var allPermissionsGranted = false
                for (permission in permissions) {
                    // A permission that can still show a rationale ends the screen with the
                    // required-permission message. One that can't and is still not granted sends
                    // the user to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        allPermissionsGranted = false
                        showRequiredPermissionAndFinish()
                        break
                    } else if (!checkPermission(permission)) {
                        allPermissionsGranted = false
                        showPermissionSettingsAndFinish()
                        break
                    }
                    // Set only after a permission passes both checks. A break leaves it false.
                    allPermissionsGranted = true
                }
                // Connectivity observers start only when every returned permission was granted.
                if (allPermissionsGranted) {
                    observeNetworkChange()
                    observeInternetConnection()
                }
            }
        }
    }

    override fun onResume() {
        Logger.d("@@LiveSessionActivity", "onResume: ")
        // Both connectivity flows start before the first-resume check, so they run on every
        // resume, the first included. They are collected on Dispatchers.Default, which is why
        // LiveData is updated with postValue rather than setValue.
        ConnectivityMonitor().observeInternetConnectivity()
            .onEach { hasInternet ->
                mLiveSessionViewModel.setInternetObserverActive(true)
                trackCaller(2, "observeInternetConnectivity")
                // Updates are dropped while the observer is disabled (or the status is null) and
                // while the session is being left.
                if (mLiveSessionViewModel.getConnectivityStatus()?.internetObserverDisabled == false) {
                    if (!mLiveSessionViewModel.isLeavingSession()) {
                        mLiveSessionViewModel.setInternetStateReported(true)
                        mLiveSessionViewModel.getConnectivityStatus()?.isInternetAvailable?.postValue(hasInternet)
                        trackCaller(3, "observeInternetConnectivity")
                    }
                }
            }
            .launchIn(CoroutineScope(Dispatchers.Default))
        ConnectivityMonitor().observeNetworkConnectivity(applicationContext)
            .onEach { connectivity ->
                trackCaller(4, "observeNetworkConnectivity")
                if (mLiveSessionViewModel.getConnectivityStatus()?.networkObserverDisabled == false) {
                    if (!mLiveSessionViewModel.isLeavingSession()) {
                        mLiveSessionViewModel.getConnectivityStatus()?.isNetworkAvailable?.postValue(connectivity.isAvailable)
                        trackCaller(5, "observeNetworkConnectivity")
                    }
                }
            }
            .launchIn(CoroutineScope(Dispatchers.Default))
        // The first resume only calls super, skipping the session restore and setObservers below.
        if(isFirstResume) {
            isFirstResume = false
            super.onResume()
            return
        }
        if (mLiveSessionViewModel.isSessionStarted()) {
            if(isTutor) {
                binding?.layoutTutorControls?.root?.run {
                    visibility = View.VISIBLE
                    invalidate()
                }
                if (deferredShowcase && mLiveSessionViewModel.isVideoControlsVisible()) {
                    hideVideoBottomTopViews()
                }
                if (!mLiveSessionViewModel.getMediaStatus().cam) {
                    HmsSdkHolder.setCameraEnabled(true)
                }
                if (mLiveSessionViewModel.getMediaStatus().mic) {
                    HmsSdkHolder.setMicEnabled(true)
                }
            }
            else {
                // A student whose playback has stopped is resumed through runWithDelay with a zero
                // delay, and the go-live and polling flags are cleared so they can start over.
                if (!mLiveSessionViewModel.isStudentPlaybackActive()) {
                    runWithDelay(
                        action = { resumeStudentSession() },
                        delayMillis = 0
                    )
                    isGoLiveShown = false
                    pollingActive = false
                }
            }
        }
        setObservers()

        shouldRelaunch = false
        super.onResume()
    }

    override fun onRoleChangeRequest(request: HMSRoleChangeRequest) {
        Logger.d("@@LiveSessionActivity", "onRoleChangeRequest: ")
    }

    override fun onRoomUpdate(type: HMSRoomUpdate, hmsRoom: HMSRoom) {
        Logger.d("@@LiveSessionActivity", "onRoomUpdate: roomName: ${hmsRoom.name} type: $type; isExistingSession: $sessionId")
        if (type == HMSRoomUpdate.HLS_STREAMING_STATE_UPDATED) {
            // The stream URL is resolved only while no hlsUrl is set.
            if (hlsUrl.isNullOrEmpty()) {
                // Only the first HLS variant's URL is used.
                val url = (HmsSdkHolder.getSdk()?.room?.hlsStreamingState?.variants)?.get(0)?.hlsStreamUrl
                Logger.d("@@LiveSessionActivity", "onRoomUpdate: url: $url")
                if (url != null) {
                    lifecycleScope.launch(Dispatchers.Main) { resetRoomView() }
                    if (isTutor.not()) {
                        if (mLiveSessionViewModel.isZeroLagLiveEnabled().not()) {
                            try {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    mLiveSessionViewModel.getHmsStreamUrlResponse().observe(this@LiveSessionActivity) {
                                        // The URL from the API response wins. A missing or empty
                                        // one falls back to the SDK URL.
                                        val streamRequiredUrl = it?.data ?: url
                                        streamRequiredUrl.takeIf { it.isNotEmpty() }?.also { streamUrl ->
                                            onMessageReceived(streamUrl)
                                        } ?: onMessageReceived(url)
                                    }
                                }
                                mLiveSessionViewModel.fetchHmsStreamUrl(sessionId2.toString(), url)
                            } catch (e: Exception) {
                                // If registering the observer or starting the fetch throws,
                                // playback starts straight from the SDK URL and the error is
                                // reported.
                                startPlayback(url)
                                reportLiveError(e, HmsErrorEvent.API_ERR, "streamUrl api error")
                            }
                        } else {
                            // With zero-lag live on, students switch views instead of playing the
                            // HLS URL.
                            mLiveSessionViewModel.setZeroLagLive(true)
                            switchStudentViewToZeroLagLive()
                        }
                        startFloatingAnimation()
                    }
                }
            }
        }
    }

}
