/*
 * Loads the page address from the arguments into a WebView it creates itself, and wires a
 * WebViewJSBridge whose callbacks land in this fragment. Calls that need an answer are resolved
 * here and sent back with answer, which runs a named page function. The token refresh goes out
 * through the activity-scoped LiveSessionViewModel and comes back through its LiveData observer.
 * Back handling is exposed as handleWebBack, canGoBack and goBack for the host to call, while
 * other callbacks start screens or deeplinks or finish the activity.
 */
package co.valmera.app.ui.common.videostore.webview

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.event.EventModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.utils.OnboardingUtils
import extensions.asBoolean
import helpers.DeeplinkNavigator
import org.json.JSONObject
import rebus.permissionutils.PermissionEnum
import viewmodel.LiveSessionViewModel

/**
 * The store's web page: a WebView with the store's JS bridge ("mobile"); back goes through the
 * page's history, and the bridge's calls open screens or answer into the page.
 */
class StoreCommonWebViewFragment : BaseFragment(), WebViewJSBridge.WebViewJSBridgeCallbacks {

    /**
     * Set in onCreateView; because it is lateinit, reading it before then throws.
     */
    lateinit var webView: WebView
    private lateinit var viewModel: LiveSessionViewModel
    /** The page asked to be told of back presses (ACTION_WEB_BACK_EVENT_ADDED). */
    private var webBackEventAdded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(requireContext())
        return webView
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View) {
        val activity = requireActivity() as BaseActivity
        // Scoped to the activity, so the view model outlives this fragment's view and is shared
        // with anything else the activity's provider serves it to.
        viewModel = ViewModelProvider(activity, activity.viewModelFactory)[LiveSessionViewModel::class.java]
        // The observer is tied to the view lifecycle. A failed refresh still answers the page,
        // with an empty string, so the page is not left waiting; other statuses send nothing.
        viewModel.getRefreshedTokenLiveData().observe(viewLifecycleOwner) {
            if (it.status == ResourceStatus.SUCCESS) answer("onRefreshToken", it.data)
            else if (it.status == ResourceStatus.ERROR) answer("onRefreshToken", "")
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A missing address becomes an empty string rather than null.
        val url = requireArguments().getString(ARG_URL).orEmpty()
        val bridge = WebViewJSBridge(this, viewModel)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
                // Rechecked on every page start, so the bridge knows whether the page now shown
                // has the same host as the first address.
                bridge.pageOnOpenedHost = Uri.parse(pageUrl).host == Uri.parse(url).host
            }
        }
        // Added before loadUrl, so the interface exists when the first page runs its scripts.
        webView.addJavascriptInterface(bridge, "mobile")
        webView.loadUrl(url)
    }

    /** Hands the back press to a page that asked for it; true when it did. */
    fun handleWebBack(): Boolean {
        // False lets the caller handle the press itself. True only means the event was passed on,
        // not what the page did with it.
        if (!webBackEventAdded) return false
        webView.evaluateJavascript("javascript:onWebBackPressed()", null)
        return true
    }

    fun canGoBack() = webView.canGoBack()

    fun goBack() = webView.goBack()

    /** Calls the page's function with one text argument. */
    private fun answer(function: String, value: String?) {
        // JSONObject.quote turns the value into a quoted, escaped string literal, so quotes inside
        // it stay inside the argument; null is sent as the empty string.
        webView.evaluateJavascript("javascript:$function(${JSONObject.quote(value.orEmpty())})", null)
    }

    override fun onRequestPermissions(requestCode: Int, permissionsArray: Array<PermissionEnum>) =
        (requireActivity() as BaseActivity).requestRuntimePermissions(requestCode, permissionsArray)

    override fun hasPermission(permission: String) = (requireActivity() as BaseActivity).hasPermission(permission)

    override fun onStoragePermissionRequest(requestAndroidPermissions: Boolean) {
        // The state is read before any request is made, and that value is what the page receives.
        val granted = hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (requestAndroidPermissions && !granted) {
            onRequestPermissions(RC_STORAGE, arrayOf(PermissionEnum.WRITE_EXTERNAL_STORAGE))
        }
        answer("onStoragePermission", granted.toString())
    }

    override fun onPlayVideo(contentItem: ContentBaseModel) {
        startActivity(OnlineExoPlayerActivity.buildIntent(requireContext(), contentItem, format = contentItem.format))
    }

    override fun onDownloadFile(contentItem: ContentBaseModel, attachment: Attachment, isPdf: Boolean) {
        // The system DownloadManager fetches the file and keeps its notification after completion.
        val request = DownloadManager.Request(Uri.parse(attachment.url)).setTitle(attachment.fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    /**
     * The result does not return from here; it reaches the page through the observer set up in
     * onViewCreated.
     */
    override fun onGetRefreshToken() = viewModel.refreshToken()

    override fun onWebBackEventAdded() {
        // Once set, the flag stays on for the life of this fragment instance.
        webBackEventAdded = true
    }

    override fun close() {
        activity?.finish()
    }

    override fun onOpenWebView(deepLinkModel: DeeplinkModel) {
        startActivity(CommonWebViewActivity.createIntent(requireContext(), deepLinkModel.paramOne))
    }

    /**
     * The payment, go-live and contacts callbacks below all route through this same deeplink
     * navigator.
     */
    override fun onDeeplink(deepLinkModel: DeeplinkModel) = DeeplinkNavigator.openDeeplink(requireContext(), deepLinkModel, null)

    override fun onPaymentDeeplink(deepLinkModel: DeeplinkModel) = onDeeplink(deepLinkModel)

    override fun onOpenGoLive(deepLinkModel: DeeplinkModel) = onDeeplink(deepLinkModel)

    override fun onContacts(deepLinkModel: DeeplinkModel) = onDeeplink(deepLinkModel)

    /** The page's picked image goes back to the screen that opened the page. */
    override fun onImagePick(dataBundle: Bundle?) {
        activity?.run {
            // The picked image bundle is returned under the extra key "data", and the activity
            // closes.
            setResult(android.app.Activity.RESULT_OK, Intent().putExtra("data", dataBundle))
            finish()
        }
    }

    override fun onGtmEvent(event: EventModel) {
        val properties = HashMap<String, Any>()
        event.properties?.entrySet()?.forEach { (key, value) -> properties[key] = value.toString() }
        // Every property value is sent as its string form, and an event with no name is dropped
        // before logging.
        Analytics.logEvent(event.event ?: return, properties, requireContext())
    }

    /**
     * Downloads the video for offline viewing through the app's download tracker, or removes it;
     * hosted content is downloaded from the address the server signs for it, as the player plays it.
     */
    override fun onVideoOfflineAction(contentItem: ContentBaseModel, isRemove: Boolean) {
        // The content's host flag is passed as a TriState number, and a missing course id or type
        // is sent as 0.
        val app = requireActivity().application as ValmeraApplication
        app.getDownloadTracker().onDownloadClicked(
            requireActivity().supportFragmentManager, contentItem.name, Uri.parse(contentItem.url), contentItem.format,
            app.buildRenderersFactory(false), isRemove,
            (if (contentItem.host.asBoolean()) OnboardingUtils.TriState.YES else OnboardingUtils.TriState.NO).value,
            contentItem.id.toString(), contentItem.courseId ?: 0, contentItem.type ?: 0
        )
    }

    // No screen of this build takes tests, offline download lists, zip files, address states or
    // purchases from a store page: these actions open nothing.
    override fun onTestReattempt(contentItem: ContentBaseModel, isReattempt: Boolean) {}

    override fun onShowTestStats(contentItem: ContentBaseModel) {}

    override fun onGetOfflineDownloadList(bundleParam: String?) {}

    override fun onZipDownload(contentItem: ContentBaseModel) {}

    override fun onSelectDefaultState(selectedStateKey: String) {}

    override fun onFetchDefaultState() {}

    override fun onBuyNowClicked() {}

    companion object {
        private const val ARG_URL = "param_url"
        private const val ARG_ENABLE_SECURE = "param_enable_secure"
        /**
         * Request code handed to the activity's permission request for storage.
         */
        private const val RC_STORAGE = 2585

        @JvmStatic
        fun newInstance(url: String, enableSecure: Int) = StoreCommonWebViewFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putInt(ARG_ENABLE_SECURE, enableSecure)
            }
        }
    }
}
