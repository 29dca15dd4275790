/*
 * Runs the screen shown before a live session starts: it previews the device camera through
 * CameraX, meters the microphone level, and lets the user pick a lens, toggle camera and mic, and
 * set a private-chat switch. onCreate copies the launch extras written by buildIntent into
 * SessionPreviewViewModel. The view model then holds the toggles, lens value and session fields
 * until onGoLiveClick forwards them to LiveSessionActivity. Camera and amplitude setup happen only
 * in startCamera, which runs once both camera and audio permissions are held, so the provider
 * future, recorder and handler are absent until then and later code checks for that. Audio buffers
 * go from the recorder through the view model's processor to a main-thread update of the step
 * progress bar.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import amplitude.AmplitudeProcessor
import analytics.Analytics
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel
import co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3
import co.valmera.app.ui.antmedia.ui.session.views.StepProgressBar
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import data.DataManager
import databinding.ActivitySessionPreviewBinding
import extensions.gone
import extensions.isNotNullAndNotEmpty
import extensions.visible
import logging.Logger
import helpers.PermissionEvent
import recorder.AmplitudeListener
import recorder.AmplitudeRecorder
import viewmodel.LiveSessionViewModel
import viewmodel.SessionPreviewViewModel
import javax.inject.Inject
import kotlin.math.sqrt

class SessionPreviewActivity : BaseActivity() {

    /**
     * Supplies the user image URL for the camera-off overlay and the tutor flag for the live
     * screen. It is injected in onCreate after the intent is read, and only handlers that run
     * later use it.
     */
    @Inject
    lateinit var dataManager: DataManager

    private lateinit var binding: ActivitySessionPreviewBinding

    /**
     * Lazy, so the view model is first obtained after super.onCreate. The activity and all of its
     * listeners share this one instance.
     */
    private val viewModel: SessionPreviewViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(SessionPreviewViewModel::class.java)
    }


    /**
     * Null until initAmplitudeAndHandler runs, so amplitude callbacks that arrive earlier post
     * nothing.
     */
    private var mainHandler: Handler? = null
    /**
     * Lazy, so every recorder created by initAmplitudeAndHandler gets the same listener instance.
     */
    private val amplitudeListener: AmplitudeListener by lazy {
        AmplitudeListener(::onAmplitudeReceived)
    }

    /**
     * Feeds each raw buffer to the view model's processor and reads back the resulting amplitude.
     * It then posts the meter update to the main looper, so the views are touched on the UI thread
     * whichever thread delivers the buffer.
     */
    private fun onAmplitudeReceived(data: ByteArray) {
        // Process the amplitude data and update UI accordingly
        viewModel.amplitudeProcessor?.processBuffer(data)
        val amp = viewModel.amplitudeProcessor?.getAmplitude()
        Log.i("SessionPreviewActivity", "Amplitude: ==>>>>> $amp")

        mainHandler?.post {
            // Update UI with amplitude data
            updateVoiceStrength(amp)
        }
    }

    /**
     * Does nothing while the mic is disabled or no amplitude is available. The square root
     * compresses the range before dividing by ten into a dot index: 2500 gives 50 and then 5,
     * while 99 truncates to 9 and then becomes 0.
     */
    private fun updateVoiceStrength(amp: Int?) {
        if (viewModel.isMicEnabled && amp != null) {
            val amplitude = sqrt(amp.toDouble()).toInt() / 10
            findViewById<StepProgressBar>(R.id.spbVoiceStrength).setCurrentProgressDot(amplitude)
        }
    }

    /**
     * Assigned only in initCameraProvider. Every other use checks isInitialized first, which
     * avoids an UninitializedPropertyAccessException before permissions are granted.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    /**
     * Only a granted multiple-permission result starts the camera. A denial, or any other kind of
     * event, shows the required-permission toast and closes the screen.
     */
    override fun onPermissionResult(result: PermissionEvent) {
        super.onPermissionResult(result)
        if (result is PermissionEvent.MultiplePermissions) {
            if (result.isGranted()) {
                startCamera()
            } else {
                showToast(getString(R.string.camera_audio_permission_required))
                finish()
            }
        } else {
            showToast(getString(R.string.camera_audio_permission_required))
            finish()
        }
    }

    /**
     * Unbinding first leaves at most one Preview bound, so a lens change or a camera re-enable can
     * simply call this again. Binding to this activity ties the camera to the activity's
     * lifecycle.
     */
    private fun bindPreview(cameraProvider: ProcessCameraProvider) {
        cameraProvider.unbindAll()

        val preview = Preview.Builder()
            .build()

        // lensFacing holds a CameraX lens constant, where 0 is the front lens and 1 is the back
        // lens.
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(viewModel.lensFacing)
            .build()

        preview.setSurfaceProvider(binding.previewView.surfaceProvider)

        cameraProvider.bindToLifecycle(this, cameraSelector, preview)
    }

    /**
     * Copies the launch extras into the view model, using the same keys that buildIntent writes.
     */
    private fun readIntentData() {
        Logger.d("SessionPreviewActivity", "getIntentData: ")
        viewModel.existingSession = intent.getStringExtra("PARAM_IS_EXISTING_SESSION")
        // setupViews later shows this activity title in tvTitle.
        title = intent.getStringExtra("PARAM_TITLE")
        viewModel.sessionTitle = intent.getStringExtra("PARAM_TITLE") ?: ""
        viewModel.whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        viewModel.isTrialClass = intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false)
        viewModel.isAgora = intent.getIntExtra("PARAM_IS_AGORA", -1)
        // The session id is parsed only when it is non-empty and not the literal text null.
        // Otherwise liveSessionId keeps whatever value the view model already had.
        intent.getStringExtra("LIVE_SESSION_ID")?.takeIf {
            it.isNotNullAndNotEmpty() && it != "null"
        }?.let {
            viewModel.liveSessionId = it.toInt()
        }
    }

    // Private chat options are hidden for hybrid sessions
    private fun updatePrivateChatVisibility(isHybridSession: Boolean) {
        if (isHybridSession) {
            binding.switchPrivateChat.gone()
            binding.tvCustomisations.gone()
            binding.tvPrivateChat.gone()
            binding.tvPrivateChatDescription.gone()
        } else {
            binding.switchPrivateChat.visible()
            binding.tvCustomisations.visible()
            binding.tvPrivateChat.visible()
            binding.tvPrivateChatDescription.visible()
        }
    }

    private fun setupFullscreen() {
        supportActionBar?.hide()
        // These flags lay content out beneath the status and navigation bars and hide both bars.
        // The immersive flag keeps the bars hidden until the user swipes in from an edge.
        val UI_FLAGS = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        window.decorView.systemUiVisibility = UI_FLAGS
    }

    /**
     * Both response versions end in the same visibility update. They differ only in where
     * hybridSession sits in the model.
     */
    private fun observeViewModel() {
        viewModel.joinSessionResponse.observe(this) {
            handleJoinResponse(it)
        }
        viewModel.joinSessionResponseV3.observe(this) {
            handleJoinResponseV3(it)
        }
    }

    private fun handleJoinResponse(model: JoinHMSSessionResponseModel) {
        val isHybridSession = with(model.data) {
            hybridSession
        }
        updatePrivateChatVisibility(isHybridSession)
    }

    private fun handleJoinResponseV3(model: JoinHmsSessionResponseV3) {
        // In the V3 model the flag sits under data.hms rather than directly under data.
        val isHybridSession = with(model.data.hms) {
            hybridSession
        }
        updatePrivateChatVisibility(isHybridSession)
    }

    /**
     * Called only from startCamera, so the recorder and processor exist only after permissions are
     * granted.
     */
    private fun initAmplitudeAndHandler() {
        viewModel.amplitudeRecorder = AmplitudeRecorder(amplitudeListener)
        viewModel.amplitudeProcessor = AmplitudeProcessor()
        mainHandler = Handler(Looper.getMainLooper())
    }

    private fun initCameraProvider() {
        // getInstance returns a future. The listener binds the preview on the main executor once
        // the provider is ready.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this@SessionPreviewActivity)
        cameraProviderFuture.addListener(
            {
                if (::cameraProviderFuture.isInitialized) {
                    bindPreview(cameraProviderFuture.get())
                }
            },
            ContextCompat.getMainExecutor(this@SessionPreviewActivity)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_SECURE keeps the window's content out of screenshots, screen recordings and
        // non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        savedInstanceState?.putBoolean("IS_PERMISSION_DIALOG_CANCELABLE", false)
        super.onCreate(savedInstanceState)
        binding = ActivitySessionPreviewBinding.inflate(layoutInflater)
        val sessionViewModel = ViewModelProvider(this, viewModelFactory).get(LiveSessionViewModel::class.java)
        observeViewModel()
        setContentView(binding.root)
        setupFullscreen()
        readIntentData()
        getActivityComponent().inject(this)

        // Both permissions are needed. If either is missing, both are requested together, and
        // onPermissionResult then either starts the camera or finishes.
        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO)) {
            startCamera()
        } else {
            askPermissions(
                PermissionEvent.MultiplePermissions(
                    1026,
                    viewModel.buildPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                    )
                )
            )
        }
        setupViews()
        // PARAM_LIST is optional JSON, and paramList becomes null when it is absent. onGoLiveClick
        // also forwards the raw string unchanged.
        viewModel.paramList = intent.getStringExtra("PARAM_LIST")?.let {
            Gson().fromJson(it, ParamList::class.java)
        }
    }

    override fun onPause() {
        super.onPause()
        // The recorder is null until startCamera has run, so this call and the one in onResume do
        // nothing before then.
        viewModel.amplitudeRecorder?.stopRecording()
    }

    override fun onResume() {
        super.onResume()
        // Recording restarts on every resume and stops on every pause, so it runs only while the
        // activity is in the foreground.
        viewModel.amplitudeRecorder?.startRecording()
    }

    /**
     * Reached from onCreate when both permissions are already held, or from a granted permission
     * result.
     */
    private fun startCamera() {
        initCameraProvider()
        initAmplitudeAndHandler()
    }

    private fun setupViews() {
        binding.tvTitle.text = title
        binding.btnEnableCamera.setOnClickListener(::onCameraToggleClick)
        binding.btnEnableMic.setOnClickListener(::onMicToggleClick)
        binding.ivClose.setOnClickListener(::onCloseClick)

        val cameraDevicesAdapter = ArrayAdapter.createFromResource(
            this@SessionPreviewActivity,
            R.array.live_class_camera_devices,
            android.R.layout.simple_spinner_item
        )
        cameraDevicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.cameraListSpinner.adapter = cameraDevicesAdapter;
        binding.cameraListSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Maps the spinner position to a CameraX lens: position 0 gives 1 (back), position 1
            // gives 0 (front), and any other position falls back to back. The preview is rebound
            // only when video is on and the provider exists, so a lens change while the camera is
            // off only stores the choice for the next enable and for the live screen.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                viewModel.lensFacing = when (pos) {
                    0 -> {
                        1
                    }
                    1 -> {
                        0
                    }
                    else -> {
                        1
                    }
                }

                if (viewModel.isVideoEnabled && ::cameraProviderFuture.isInitialized) {
                    bindPreview(cameraProviderFuture.get())
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // This selection goes through the listener above, so the screen starts on lens value 0,
        // the front camera.
        binding.cameraListSpinner.setSelection(1)

        val micDevicesAdapter = ArrayAdapter.createFromResource(
            this@SessionPreviewActivity,
            R.array.live_class_mic_devices,
            android.R.layout.simple_spinner_item
        )
        micDevicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The mic spinner has no selection listener, and nothing in this activity reads its
        // choice.
        binding.micListSpinner.adapter = micDevicesAdapter;

        binding.goLiveBtn.setOnClickListener(::onGoLiveClick)
    }

    /**
     * Shows the camera-off overlay with the user's image in place of the preview.
     */
    private fun loadTutorImage() {
        binding.includeTutorVideoDisabledLayout.root.visible()
        Glide.with(this).load(dataManager.getUserImageUrl())
            .into(binding.includeTutorVideoDisabledLayout.cameraOffImageIv)
    }

    /**
     * The overlay mentions the mic only when both mic and video are off; in every other case it
     * reports only that video is off. The overlay is visible only while video is off.
     */
    private fun updateStatusText() {
        binding.includeTutorVideoDisabledLayout.tvVideoMicStatus.text =
            if (!viewModel.isMicEnabled && !viewModel.isVideoEnabled) {
                getString(R.string.you_have_turned_off_their_mic_and_video)
            } else {
                getString(R.string.you_has_turned_off_their_video)
            }
    }

    private fun updateTutorPrivateChat(value : Boolean) {
        Logger.d("SessionPreviewActivity", "updateTutorPrivateChatValue: $value")
        viewModel.isTutorPrivateChat = value
    }

    /**
     * Turning video on rebinds the preview and hides the overlay. Turning it off unbinds every
     * camera use case and shows the overlay with its status text. isVideoOn mirrors the new state
     * for the live screen, and the state is logged to analytics in both cases.
     */
    private fun onCameraToggleClick(view: View) {
        viewModel.isVideoEnabled = !viewModel.isVideoEnabled

        if (viewModel.isVideoEnabled) {
            if (::cameraProviderFuture.isInitialized) {
                bindPreview(cameraProviderFuture.get())
            }
            binding.btnEnableCamera.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_live_class_video_enabled
                )
            )
            binding.btnEnableCamera.background = ContextCompat.getDrawable(
                this,
                R.drawable.circular_bg_live_class_buttons_enabled
            )
            viewModel.isVideoOn = true
            binding.includeTutorVideoDisabledLayout.root.gone()
        } else {
            if (::cameraProviderFuture.isInitialized) {
                cameraProviderFuture.get().unbindAll()
            }
            viewModel.isVideoOn = false
            binding.btnEnableCamera.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_live_class_video_disabled
                )
            )
            binding.btnEnableCamera.background = ContextCompat.getDrawable(
                this,
                R.drawable.circular_bg_live_class_buttons_disabled
            )
            updateStatusText()
            loadTutorImage()
        }
        val bundle = HashMap<String, Any>()
        bundle["status"] = viewModel.isVideoEnabled
        Analytics.logEvent("live_class_preview_camera", bundle, this)
    }

    private fun onMicToggleClick(view: View) {
        // isMicOn mirrors this flag and is the value the live screen receives. Turning the mic off
        // sets the meter to -1, and updateVoiceStrength then leaves the meter alone because it
        // skips while the mic is disabled. Both branches refresh the status text, so the overlay
        // stays correct if video is already off.
        viewModel.isMicEnabled = !viewModel.isMicEnabled
        if (viewModel.isMicEnabled) {
            binding.btnEnableMic.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_live_class_mic_enabled
                )
            )
            binding.btnEnableMic.background = ContextCompat.getDrawable(
                this,
                R.drawable.circular_bg_live_class_buttons_enabled
            )
            viewModel.isMicOn = true
            updateStatusText()
        } else {
            viewModel.isMicEnabled = false
            binding.btnEnableMic.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_live_class_mic_disabled
                )
            )
            binding.btnEnableMic.background = ContextCompat.getDrawable(
                this,
                R.drawable.circular_bg_live_class_buttons_disabled
            )
            viewModel.isMicOn = false
            updateStatusText()
            findViewById<StepProgressBar>(R.id.spbVoiceStrength).setCurrentProgressDot(-1)
        }
        val bundle = HashMap<String, Any>()
        bundle["status"] = viewModel.isMicEnabled
        Analytics.logEvent("live_class_preview_mic", bundle, this)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onGoLiveClick(view: View) {
        // The switch is read only here, so toggling it earlier has no other effect.
        updateTutorPrivateChat(binding.switchPrivateChat.isChecked)
        startActivity(
            LiveSessionActivity.createIntent(
                this@SessionPreviewActivity,
                dataManager.isTutorAccount(),
                "${viewModel.liveSessionId}",
                false,
                viewModel.existingSession,
                viewModel.whoCalledMe,
                null,
                viewModel.isAgora,
                intent.getStringExtra("PARAM_LIST"),
                "",
                viewModel.isVideoOn,
                viewModel.isMicOn,
                1 - viewModel.lensFacing, // CameraX's front lens (0) is the live screen's camera 1
                viewModel.isTutorPrivateChat
            )
        )
        // The preview closes after launching the live screen, so going back from there does not
        // return to it.
        finish()
    }

    companion object {
        /**
         * Builds this activity's launch intent, using keys that must match those in
         * readIntentData. PARAM_IS_TUTOR and PARAM_IS_DEEPLINK are written here, but this activity
         * never reads them.
         */
        fun buildIntent(
            context: Context,
            isTutor: Boolean,
            sessionID: String,
            isDeepLink: Boolean,
            isExistingSession: String?,
            whoCalledMe: String,
            isFreeTrial: Boolean?,
            isAgora: Int?,
            title: String?
        ): Intent {
            return Intent(context, SessionPreviewActivity::class.java)
                .putExtra("PARAM_IS_TUTOR", isTutor)
                .putExtra("LIVE_SESSION_ID", sessionID)
                .putExtra("PARAM_IS_DEEPLINK", isDeepLink)
                .putExtra("PARAM_IS_EXISTING_SESSION", isExistingSession)
                .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
                .putExtra("PARAM_IS_TRIAL_CLASS", isFreeTrial)
                .putExtra("PARAM_IS_AGORA", isAgora)
                .putExtra("PARAM_TITLE", title)
        }
    }

}
