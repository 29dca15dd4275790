/*
 * Opens a store page in a web view fragment, taking its address either from the extras set by
 * createIntent or from an ACTION_VIEW link whose path carries a Base64 address. onCreate injects
 * dependencies and lets handleViewIntent copy a link's address into the PARAM_URL extra. It then
 * applies FLAG_SECURE when the secure extra asks for it, resolves the address through
 * LiveSessionViewModel and hands it, with the secure value, to StoreCommonWebViewFragment. Back
 * presses reach the fragment first, and download status callbacks report the result in a message.
 */
package co.valmera.app.ui.common.videostore.webview

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.utils.OnboardingUtils.TriState
import databinding.StoreCommonWebViewBinding
import extensions.ValueUtils
import helpers.DownloadHelper
import viewmodel.LiveSessionViewModel

/**
 * Hosts a store WebView screen inside [StoreCommonWebViewFragment].
 */
class StoreCommonWebViewActivity : BaseActivity() {
    lateinit var viewModel: LiveSessionViewModel
    lateinit var binding: StoreCommonWebViewBinding
    /**
     * Set only once onCreate has a non-empty resolved address. While it is null, onBackPressed
     * falls straight through to the default behaviour.
     */
    private var webViewFragment: StoreCommonWebViewFragment? = null

    private fun initBindingAndViewModel() {
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[LiveSessionViewModel::class.java]
        binding = StoreCommonWebViewBinding.inflate(
            layoutInflater
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        initBindingAndViewModel()
        // Runs before the extras are read below, because for a view link this is the step that
        // writes PARAM_URL, and possibly PARAM_ENABLE_SECURE, into the intent.
        handleViewIntent()

        // Check secure flag
        val enableSecureParam = intent.getIntExtra(PARAM_ENABLE_SECURE, TriState.NO.value)
        // A missing extra defaults to TriState.NO.value. ValueUtils decides which int values count
        // as enabled.
        if (ValueUtils.isSecureFlagEnabled(enableSecureParam)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        setContentView(
            binding.root
        )

        val url = intent.getStringExtra(PARAM_URL)

        // The raw extra may be null. The resolved value is what both the emptiness check and the
        // fragment use.
        val resolvedUrl = viewModel.resolveUrl(url)

        // Finish if url is null or empty
        if (!ValueUtils.isNotEmpty(resolvedUrl)) {
            finish()
            return
        }

        // Create a new Fragment to be placed in the activity layout
        this.webViewFragment = StoreCommonWebViewFragment.newInstance(
            resolvedUrl!!,
            enableSecureParam
        )

        // Add the fragment to the 'fragment_container' FrameLayout
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, webViewFragment!!).commit()
    }

    /**
     * The fragment's handleWebBack gets the first chance. When it does not consume the press, web
     * history is walked back, and the screen is left only when no history remains and the view
     * model allows closing.
     */
    override fun onBackPressed() {
        webViewFragment?.let {
            if (!it.handleWebBack()) {
                if (it.canGoBack()) {
                    it.goBack()
                } else if (this.viewModel.isCloseAllowed()) {
                    super.onBackPressed()
                } else {
                    it.goBack()
                }
            }
        } ?: super.onBackPressed()
    }

    /**
     * Only ACTION_VIEW intents are parsed, and path segment 2 picks the layout. For "webview",
     * segment 3 is a Base64 address; for "wv", segment 3 is a flag and segment 4 the address. For
     * a path /a/b/webview/<code> the segments are [a, b, webview, <code>], so a size of 4 passes
     * the size > 3 check. A decoded address is stored only when CommonWebViewActivity.isBackendUrl
     * accepts it.
     */
    private fun handleViewIntent() {
        val action: String? = intent.action
        if (action != null && action == Intent.ACTION_VIEW) {
            try {
                intent?.let {
                    it.data?.let {
                        val pathSegments = it.pathSegments
                        val destinationSegment = pathSegments?.getOrNull(2)
                        when (destinationSegment) {
                            "webview" -> {
                                if (pathSegments.size > 3) {
                                    val webViewSegment = pathSegments[3]
                                    // Flag 0 is Base64.DEFAULT. Input that is not valid Base64
                                    // throws IllegalArgumentException, which the catch below
                                    // swallows, leaving PARAM_URL unset.
                                    val decodedUrl = String(
                                        Base64.decode(webViewSegment, 0),
                                        Charsets.UTF_8
                                    )
                                    if (CommonWebViewActivity.isBackendUrl(this, decodedUrl)) intent.putExtra(PARAM_URL, decodedUrl)
                                }
                            }

                            "wv" -> {
                                if (pathSegments.size > 4) {
                                    // Path layout: .../wv/<flag segment>/<base64 encoded url>

                                    // Get values
                                    val secureSegment = pathSegments[3]
                                    val webViewSegment = pathSegments[4]

                                    val decodedUrl = String(
                                        Base64.decode(webViewSegment, 0),
                                        Charsets.UTF_8
                                    )
                                    // return@let leaves only the inner data block. A rejected
                                    // address therefore writes neither extra but still reaches the
                                    // check after the try.
                                    if (!CommonWebViewActivity.isBackendUrl(this, decodedUrl)) return@let
                                    intent.putExtra(PARAM_URL, decodedUrl)

                                    // The "sc" segment sets the secure flag value
                                    if (secureSegment == "sc") {
                                        intent.putExtra(PARAM_ENABLE_SECURE, TriState.NO.value)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs for every intent, not just view links. If there is no address at this point, the
        // activity finishes and shows an error message.
        if (intent?.getStringExtra(PARAM_URL) == null) {
            finish()
            showMessage(getString(R.string.error_displaying_details))
        }
    }

    /**
     * The override configuration is dropped on API 21 and 22 and passed to the base class on every
     * other level.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    /**
     * The base handling runs first. Then success shows a message and hands the title and id to
     * DownloadHelper, while failure only shows a message; other statuses add nothing here.
     */
    override fun onDownloadStatusChanged(
        downloadId: Long?,
        downloadStatus: Int,
        title: String?,
        uri: Uri?
    ) {
        super.onDownloadStatusChanged(downloadId, downloadStatus, title, uri)
        when (downloadStatus) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                showMessage("Downloaded Successfully")
                // title and downloadId are force-unwrapped, so a successful status must arrive
                // with both set.
                DownloadHelper.onDownloadCompleted(
                    title!!,
                    this,
                    downloadId!!
                )
            }
            DownloadManager.STATUS_FAILED -> {
                showMessage("Download Failed")
            }
        }
    }

    companion object {
        private const val PARAM_URL: String = "PARAM_URL"
        private const val PARAM_ENABLE_SECURE: String = "PARAM_ENABLE_SECURE"

        /**
         * Allowed screenshots map to a false secure value and forbidden ones to true, before
         * ValueUtils turns that into the int stored under PARAM_ENABLE_SECURE.
         */
        fun createIntent(
            context: Context?,
            url: String?,
            isScreenshotAllowed: Boolean
        ): Intent {
            val intent = Intent(
                context,
                StoreCommonWebViewActivity::class.java
            )
            intent.putExtra(PARAM_URL, url)
            intent.putExtra(PARAM_ENABLE_SECURE, ValueUtils.toIntValue(!isScreenshotAllowed))
            return intent
        }
    }
}
