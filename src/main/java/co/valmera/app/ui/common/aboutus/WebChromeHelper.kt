/*
 * A chrome client for a page view. It hides the progress bar once loading reaches 100 and swaps
 * the page for a full-screen video view the WebView supplies, then swaps back. File-chooser
 * requests and camera or microphone requests go to callbacks the host sets. The video view and its
 * callback are held from onShowCustomView until onHideCustomView. handleBackPress goes through
 * that same hide path. filePathCallback keeps the page's pending chooser answer for the host to
 * fill.
 */
package co.valmera.app.ui.common.aboutus

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * The common web view's chrome client: the page's progress, a video shown full screen in place of
 * the page, file choosers and the camera and microphone a page asks for.
 */
class WebChromeHelper(
    private val nonVideoView: View,
    private val videoContainer: ViewGroup,
    private val progressBar: ProgressBar,
    private val webView: VideoEnabledWebView
) : WebChromeClient() {

    fun interface ToggledFullscreenCallback {
        fun onToggledFullscreen(fullscreen: Boolean)
    }

    fun interface FileChooserCallback {
        fun onFileChooser(params: FileChooserParams)
    }

    interface PermissionCallback {
        fun onVideoPermission(request: PermissionRequest)
        fun onVideoAudioPermission(request: PermissionRequest)
        fun onAudioPermission(request: PermissionRequest)
    }

    /**
     * The host answers a chooser by calling onReceiveValue on this; JvmField exposes it as a plain
     * field to Java.
     */
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>?>? = null
    @JvmField
    var fileUploadCallback: ValueCallback<Uri?>? = null

    private var toggledFullscreenCallback: ToggledFullscreenCallback? = null
    private var fileChooserCallback: FileChooserCallback? = null
    private var permissionCallback: PermissionCallback? = null
    private var videoView: View? = null
    private var videoViewCallback: CustomViewCallback? = null

    fun setToggledFullscreenCallback(callback: ToggledFullscreenCallback) {
        toggledFullscreenCallback = callback
    }

    fun setFileChooserCallback(callback: FileChooserCallback) {
        fileChooserCallback = callback
    }

    fun setPermissionCallback(callback: PermissionCallback) {
        permissionCallback = callback
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Progress runs from 0 to 100: 40 shows the bar, 100 hides it.
        progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        videoView = view
        videoViewCallback = callback
        // INVISIBLE keeps the page laid out beneath the video instead of dropping it from layout.
        nonVideoView.visibility = View.INVISIBLE
        videoContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoContainer.visibility = View.VISIBLE
        toggledFullscreenCallback?.onToggledFullscreen(true)
    }

    override fun onHideCustomView() {
        // Returns early when no video is shown, so a second hide neither removes anything nor
        // reports fullscreen off again.
        videoView ?: return
        videoContainer.removeView(videoView)
        videoContainer.visibility = View.INVISIBLE
        nonVideoView.visibility = View.VISIBLE
        // Tells the WebView its full-screen view is gone, so the page can resume its normal video
        // element.
        videoViewCallback?.onCustomViewHidden()
        videoView = null
        videoViewCallback = null
        toggledFullscreenCallback?.onToggledFullscreen(false)
    }

    override fun onShowFileChooser(webView: WebView?, callback: ValueCallback<Array<Uri>?>, params: FileChooserParams): Boolean {
        // A chooser still pending is answered with null, meaning no files, before its callback is
        // replaced.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        // With no chooser callback set, false tells the WebView no chooser opened, though the
        // callback above is still kept.
        fileChooserCallback?.onFileChooser(params) ?: return false
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val video = PermissionRequest.RESOURCE_VIDEO_CAPTURE in request.resources
        val audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE in request.resources
        when {
            // Checked before the single cases, so a request for both camera and microphone reaches
            // only onVideoAudioPermission.
            video && audio -> permissionCallback?.onVideoAudioPermission(request)
            video -> permissionCallback?.onVideoPermission(request)
            audio -> permissionCallback?.onAudioPermission(request)
            else -> request.deny()
        }
    }

    /** Back leaves a full-screen video first; true when it did. */
    fun handleBackPress(): Boolean {
        if (videoView == null) return false
        // Reuses the hide path so the views and callbacks are reset exactly as when the page
        // itself leaves full screen.
        onHideCustomView()
        return true
    }
}
