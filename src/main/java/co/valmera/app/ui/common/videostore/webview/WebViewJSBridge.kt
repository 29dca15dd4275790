/*
 * Receives calls from a web page's JavaScript and turns them into typed callbacks on
 * WebViewJSBridgeCallbacks. Every entry point first checks pageOnOpenedHost and drops the call
 * when it is off. performAction dispatches on an action string and parses its optional JSON
 * parameter with ModelParser into a content item or a deep link model. The two deep link entry
 * points route by screen name, sending payment screens to onPaymentDeeplink and gating image
 * utilities on storage permission. A parse that yields null ends the call silently, and with a
 * null callbacks object every call does nothing.
 */
package co.valmera.app.ui.common.videostore.webview

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.event.EventModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import extensions.ValueUtils
import co.valmera.app.utils.CommonUtils
import viewmodel.LiveSessionViewModel
import hybrid.ModelParser
import rebus.permissionutils.PermissionEnum

/**
 * Holds no state besides pageOnOpenedHost, so each call is handled on its own from the action and
 * parameter it carries.
 */
class WebViewJSBridge(
    private val callbacks: WebViewJSBridgeCallbacks?,
    viewModel: LiveSessionViewModel?
) {
    /** Off while the page shown is of another host than the one the web view opened: its calls are then ignored. */
    @Volatile
    var pageOnOpenedHost = true

    /**
     * Single-argument form for pages that send no parameter. It behaves as performAction(action,
     * null), so actions that need a parameter return without a callback.
     */
    @JavascriptInterface
    fun performAction(action: String) {
        performAction(action, null)
    }

    /**
     * Action strings that match no branch are ignored.
     */
    @JavascriptInterface
    fun performAction(
        action: String,
        param: String?
    ) {
        if (!pageOnOpenedHost) return
        when (action) {
            ACTION_SHOW_TEST_STATS -> {
                param ?: return
                val contentItem: ContentBaseModel = ModelParser.parseContent(param) ?: return
                callbacks?.onShowTestStats(contentItem)
            }
            ACTION_TEST_ATTEMPT,
            ACTION_TEST_REATTEMPT -> {
                // Storage permission is checked before parsing, and without it the request becomes
                // onStoragePermissionRequest(false) and the item is never parsed. Attempt and
                // reattempt share one callback, told apart by the boolean.
                if (
                    ValueUtils.isTrue(
                        callbacks?.hasPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                ) {
                    param?.let {
                        val contentItem: ContentBaseModel? = ModelParser.parseContent(it)
                        contentItem?.let {
                            callbacks?.onTestReattempt(
                                it,
                                action == ACTION_TEST_REATTEMPT
                            )
                        }
                    }
                } else {
                    callbacks?.onStoragePermissionRequest(false)
                }
            }
            ACTION_REQUEST_STORAGE_PERMISSION -> {
                // true asks the host to request the Android permission, while the check action
                // below passes false.
                callbacks?.onStoragePermissionRequest(true)
            }
            ACTION_CHECK_STORAGE_PERMISSION -> {
                callbacks?.onStoragePermissionRequest(false)
            }
            ACTION_DOWNLOAD_PDF_OFFLINE,
            ACTION_DOWNLOAD_FILE -> {
                // Unlike the other branches, param is passed even when null, so ModelParser
                // decides what a null input yields. The permission check comes after parsing, so
                // an item that fails to parse produces no permission prompt.
                ModelParser.parseContent(param)?.let { item ->
                    if (ValueUtils.isTrue(callbacks?.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        // The format decides the call. "pdf" gives onDownloadFile with isPdf true,
                        // "zip" gives onZipDownload, any other non-empty format gives
                        // onDownloadFile with isPdf false, and an empty or null format triggers
                        // nothing.
                        when {
                            item.format == "pdf" -> {
                                callbacks?.onDownloadFile(
                                    item,
                                    Attachment().apply {
                                        // The attachment copies its name, url and id from the
                                        // item, the same way in both file branches.
                                        fileName = item.name
                                        url = item.url
                                        id = item.id
                                    },
                                    true
                                )
                            }
                            item.format == "zip" -> {
                                callbacks?.onZipDownload(
                                    item
                                )
                            }
                            ValueUtils.isNotEmpty(item.format) -> {
                                callbacks?.onDownloadFile(
                                    item,
                                    Attachment().apply {
                                        fileName = item.name
                                        url = item.url
                                        id = item.id
                                    },
                                    false
                                )
                            }
                        }
                    } else {
                        callbacks?.onStoragePermissionRequest(false)
                    }
                }
            }
            ACTION_PLAY_VIDEO -> {
                param ?: return
                val contentItem: ContentBaseModel? = ModelParser.parseContent(param)
                contentItem?.let {
                    // A video whose last position equals its duration is reset to the start. For
                    // example, lastSeek 90000 with durationInMiliSecond 90000 becomes 0, so
                    // playback does not begin at the end.
                    if (
                        it.lastSeek != null && it.lastSeek == it.durationInMiliSecond
                    ) {
                        contentItem.lastSeek = 0L
                    }
                    callbacks?.onPlayVideo(contentItem)
                }
            }
            ACTION_DOWNLOAD_VIDEO_OFFLINE,
            ACTION_REMOVE_VIDEO_OFFLINE -> {
                param?.let {
                    val contentItem: ContentBaseModel? = ModelParser.parseContent(it)
                    contentItem?.let {
                        callbacks?.onVideoOfflineAction(it, action == ACTION_REMOVE_VIDEO_OFFLINE)
                    }
                }
            }
            ACTION_GET_OFFLINE_DOWNLOAD_LIST -> {
                // Empty strings are filtered here, so the callback only ever gets a non-empty
                // parameter even though its signature accepts null.
                if (param != null && ValueUtils.isNotEmpty(param)) {
                    callbacks?.onGetOfflineDownloadList(param)
                }
            }
            ACTION_GET_REFRESH_TOKEN -> {
                callbacks?.onGetRefreshToken()
            }
            ACTION_WEB_BACK_EVENT_ADDED -> {
                callbacks?.onWebBackEventAdded()
            }
            SELECT_DEFAULT_STATE -> {
                param ?: return
                val deepLinkModel = ModelParser.parseDeeplinkPayload(param)
                deepLinkModel?.let {
                    // A deep link without paramOne selects the empty key.
                    callbacks?.onSelectDefaultState(
                        it.paramOne ?: ""
                    )
                }
            }
            FETCH_DEFAULT_STATE -> {
                callbacks?.onFetchDefaultState()
            }
            ACTION_CLOSE -> {
                callbacks?.close()
            }
            BUY_NOW_CLICKED -> {
                callbacks?.onBuyNowClicked()
            }
            OPEN_WEBVIEW -> {
                param ?: return
                val deepLinkModel = ModelParser.parseDeeplinkPayload(param)
                deepLinkModel?.let {
                    callbacks?.onOpenWebView(it)
                }
            }
            OPEN_GO_LIVE -> {
                param ?: return
                val deepLinkModel = ModelParser.parseDeeplinkPayload(param)
                deepLinkModel?.let {
                    callbacks?.onOpenGoLive(it)
                }
            }
        }
    }

    /**
     * Parses with parseDeeplinkPayload, as the performAction branches do. Both payment screen
     * names go to onPaymentDeeplink, and every other screen, including a null one, goes to
     * onDeeplink.
     */
    @JavascriptInterface
    fun onDeeplinkExecutedV2(deeplinkModelJson: String?) {
        if (!pageOnOpenedHost) return
        val deepLinkModel: DeeplinkModel? =
            deeplinkModelJson?.let { ModelParser.parseDeeplinkPayload(it) }
        deepLinkModel?.let {
            if (it.screen == "UTIL_PAYMENTS") {
                callbacks?.onPaymentDeeplink(deepLinkModel)
            } else if (it.screen == "UTIL_PAYMENTS_V2") {
                callbacks?.onPaymentDeeplink(deepLinkModel)
            } else {
                callbacks?.onDeeplink(it)
            }
        }
    }

    @JavascriptInterface
    fun onDeeplinkExecuted(deeplinkModel: String) {
        if (!pageOnOpenedHost) return
        ModelParser.parseDeeplinkModel(deeplinkModel)?.let { model ->
            model.screen?.let {
                when (it) {
                    "UTIL_SHARE_IMAGE",
                    "UTIL_DOWNLOAD_IMAGE",
                    "UTIL_BASE64_TO_IMAGE",
                    "UTIL_SHARE_IMAGE_BASE64" -> {
                        // From API 29 (Q) the storage check is skipped. Below that, without the
                        // permission, the host is asked for it with RC_WRITE_EXTERNAL_STORAGE and
                        // the deep link itself is not forwarded by this call.
                        if (
                            ValueUtils.isTrue(
                                callbacks?.hasPermission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            ) ||
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ) {
                            callbacks?.onDeeplink(model)
                        } else {
                            callbacks?.onRequestPermissions(
                                RC_WRITE_EXTERNAL_STORAGE,
                                CommonUtils.permissionsOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            )
                        }
                    }
                    "UTIL_PAYMENTS" -> {
                        callbacks?.onPaymentDeeplink(model)
                    }
                    "UTIL_PAYMENTS_V2" -> {
                        callbacks?.onPaymentDeeplink(model)
                    }
                    "UTIL_CONTACTS" -> {
                        callbacks?.onContacts(model)
                    }
                    "UTIL_IMAGE_PICK" -> {
                        // The image picker receives paramOne under "imgTitle" and paramTwo under
                        // "imgUrl", and either may be null.
                        val bundle = Bundle()
                        bundle.putString(
                            "imgTitle",
                            model.paramOne
                        )
                        bundle.putString(
                            "imgUrl",
                            model.paramTwo
                        )
                        callbacks?.onImagePick(bundle)
                    }
                    else -> callbacks?.onDeeplink(model)
                }
            } ?: callbacks?.onDeeplink(model)
        }
    }

    @JavascriptInterface
    fun onGTMEvent(eventJson: String?) {
        if (!pageOnOpenedHost) return
        // eventJson is passed even when null, and a null parse result sends no event.
        ModelParser.parseEvent(eventJson)?.let {
            callbacks?.onGtmEvent(it)
        }
    }

    companion object {
        /**
         * Request code passed with the storage permission request in onDeeplinkExecuted.
         */
        private const val RC_WRITE_EXTERNAL_STORAGE = 2585

        /**
         * Action names are compared exactly with the string the page passes to performAction, so
         * renaming one changes what the page must send.
         */
        private const val ACTION_TEST_ATTEMPT = "ACTION_TEST_ATTEMPT"
        private const val ACTION_TEST_REATTEMPT = "ACTION_TEST_REATTEMPT"
        private const val ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE"
        private const val ACTION_DOWNLOAD_PDF_OFFLINE = "ACTION_DOWNLOAD_PDF_OFFLINE"
        private const val ACTION_DOWNLOAD_VIDEO_OFFLINE = "ACTION_DOWNLOAD_VIDEO_OFFLINE"
        private const val ACTION_REMOVE_VIDEO_OFFLINE = "ACTION_REMOVE_VIDEO_OFFLINE"
        private const val ACTION_GET_OFFLINE_DOWNLOAD_LIST = "ACTION_GET_OFFLINE_DOWNLOAD_LIST"
        private const val ACTION_REQUEST_STORAGE_PERMISSION = "ACTION_REQUEST_STORAGE_PERMISSION"
        private const val ACTION_CHECK_STORAGE_PERMISSION = "ACTION_CHECK_STORAGE_PERMISSION"
        private const val ACTION_SHOW_TEST_STATS = "ACTION_SHOW_TEST_STATS"
        private const val ACTION_PLAY_VIDEO = "ACTION_PLAY_VIDEO"
        private const val ACTION_GET_REFRESH_TOKEN = "ACTION_GET_REFRESH_TOKEN"
        private const val ACTION_WEB_BACK_EVENT_ADDED = "ACTION_WEB_BACK_EVENT_ADDED"
        private const val ACTION_CLOSE = "ACTION_CLOSE"
        private const val SELECT_DEFAULT_STATE = "SELECT_DEFAULT_STATE"
        private const val FETCH_DEFAULT_STATE = "FETCH_DEFAULT_STATE"
        private const val BUY_NOW_CLICKED = "BUY_NOW_CLICKED"
        private const val OPEN_WEBVIEW = "OPEN_WEBVIEW"
        private const val OPEN_GO_LIVE = "OPEN_GO_LIVE"
    }

    /**
     * Each method is one outcome the bridge can forward. hasPermission is the only one whose
     * result the bridge reads.
     */
    interface WebViewJSBridgeCallbacks {
        fun onRequestPermissions(
            requestCode: Int,
            permissionsArray: Array<PermissionEnum>
        )

        fun onTestReattempt(
            contentItem: ContentBaseModel,
            isReattempt: Boolean
        )

        fun onPlayVideo(
            contentItem: ContentBaseModel
        )

        fun onDownloadFile(
            contentItem: ContentBaseModel,
            attachment: Attachment,
            isPdf: Boolean
        )

        fun onGetRefreshToken()

        fun onSelectDefaultState(
            selectedStateKey: String
        )

        fun onFetchDefaultState()

        fun onGetOfflineDownloadList(
            bundleParam: String?
        )

        fun onVideoOfflineAction(
            contentItem: ContentBaseModel,
            isRemove: Boolean
        )

        /**
         * requestAndroidPermissions is true only for ACTION_REQUEST_STORAGE_PERMISSION. Every
         * permission failure and the check action pass false.
         */
        fun onStoragePermissionRequest(
            requestAndroidPermissions: Boolean
        )

        /**
         * A false result blocks test attempts, file downloads and, below API 29, the image
         * utilities.
         */
        fun hasPermission(
            permission: String
        ): Boolean

        fun onBuyNowClicked()

        fun onZipDownload(
            contentItem: ContentBaseModel
        )

        fun onGtmEvent(
            event: EventModel
        )

        fun onShowTestStats(
            contentItem: ContentBaseModel
        )

        /**
         * Receives both UTIL_PAYMENTS and UTIL_PAYMENTS_V2 from either deep link entry point.
         */
        fun onPaymentDeeplink(
            deepLinkModel: DeeplinkModel
        )

        fun onDeeplink(
            deepLinkModel: DeeplinkModel
        )

        fun onOpenWebView(
            deepLinkModel: DeeplinkModel
        )

        fun onOpenGoLive(
            deepLinkModel: DeeplinkModel
        )

        fun onWebBackEventAdded()

        fun onContacts(
            deepLinkModel: DeeplinkModel
        )

        fun onImagePick(
            dataBundle: Bundle?
        )

        /**
         * Called for ACTION_CLOSE, whatever parameter comes with it.
         */
        fun close()
    }
}
