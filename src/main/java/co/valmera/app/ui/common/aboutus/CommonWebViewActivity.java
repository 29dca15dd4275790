/*
 * Hosts a web page in a WebView and lets that page call back into the app. onCreate resolves the
 * address from PARAM_URL or from an ACTION_VIEW deep link limited to the backend host, replaces
 * any {hash} placeholder, configures the view, and registers WebClient for navigation and JsBridge
 * as the JavaScript object "mobile". Bridge methods act only while pageOnOpenedHost is set, and
 * WebClient recomputes that flag each time a page starts. Bridge calls open deep links, pick
 * contacts, start payments or close the screen with a result. File chooser (101), contact (671)
 * and payment (6009) results come back through onActivityResult and reach the page through
 * onMobileUpdate or the chooser callbacks, while camera and microphone requests wait in
 * pendingPermissionRequest until handleEvent answers them.
 */
package co.valmera.app.ui.common.aboutus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import helpers.ActivityEvent;
import co.valmera.app.utils.CommonUtils;
import helpers.DeeplinkNavigator;
import helpers.DownloadHelper;
import helpers.NetworkUtils;

import co.valmera.app.R;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.di.AppModule;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.utils.OnboardingUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import mvp.Presenter;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonObject;

import extensions.ValueUtils;

public class CommonWebViewActivity extends BaseActivity {

    public static final String TAG = "CommonWebViewActivity";

    /**
     * The view fields are bound in onCreate; releaseWebView sets webView to null in onDestroy, so
     * any member that touches webView must run before that.
     */
    public View nonVideoView;
    public ViewGroup videoContainer;
    public ProgressBar progressBar;
    public VideoEnabledWebView webView;
    public AppBarLayout appBarLayout;

    @Inject
    public Presenter<Object> presenter;

    public WebChromeHelper webChromeHelper;
    /**
     * Holds the last WebView media request passed to the permission callbacks in onCreate. It is
     * stored even when it was granted at once, and handleEvent grants or denies it when the
     * runtime permission result for code 1021, 1022 or 1023 arrives.
     */
    public PermissionRequest pendingPermissionRequest = null;
    /** Off while the page shown is of another host than the one the screen opened: its bridge calls are then ignored. */
    private volatile boolean pageOnOpenedHost = true;

    /**
     * The address put here is read back in onCreate and in WebClient.onPageStarted, and it may
     * contain a {hash} placeholder that resolveHashUrl fills in.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        return intent;
    }

    /**
     * Passed to webChromeHelper as its fullscreen toggle callback. True hides the system bars,
     * keeps the screen on and locks landscape, and false undoes each of those steps.
     */
    private void setFullscreenMode(boolean hideSystemUi) {
        if (hideSystemUi) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // From KitKat on, immersive sticky mode keeps the bars hidden again after the user
            // swipes them into view; older versions can only dim them with low profile mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                                View.SYSTEM_UI_FLAG_FULLSCREEN
                ); // hide status bar
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Only the two flags set above are cleared with AND NOT, so other window flags such as
            // FLAG_SECURE from onCreate stay in force.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(attrs);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Receives the outcome of runtime permission prompts that the permission callbacks posted.
     * Code 1021 is camera plus microphone, 1022 is microphone only and 1023 is camera only.
     */
    @Override
    public void handleEvent(ActivityEvent event) {
        super.handleEvent(event);
        if (event instanceof ActivityEvent.PermissionEvent) {
            switch (event.getRequestCode()) {
                case 1021: {
                    // PermissionRequest exists only from Lollipop on, and nothing is answered when
                    // no media request is pending.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || pendingPermissionRequest == null) {
                        return;
                    }

                    // A partial grant is passed on. For example, a page that asked for camera and
                    // microphone, when the user allowed only the camera, receives video capture
                    // only.
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    } else if (hasPermission(Manifest.permission.CAMERA)) {
                        pendingPermissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                    } else if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        pendingPermissionRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    } else {
                        pendingPermissionRequest.deny();
                    }
                }
                break;

                case 1022: {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || pendingPermissionRequest == null) {
                        return;
                    }

                    if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        // Grants every resource the page asked for in its original request.
                        pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    } else {
                        pendingPermissionRequest.deny();
                    }
                }
                break;

                case 1023: {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || pendingPermissionRequest == null) {
                        return;
                    }

                    if (hasPermission(Manifest.permission.CAMERA)) {
                        pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    } else {
                        pendingPermissionRequest.deny();
                    }
                }
                break;
            }
        }
    }

    /**
     * Called from onDestroy before super. History and cache are cleared and about:blank is loaded
     * to stop the current page, then the view is paused, emptied and destroyed.
     */
    public final void releaseWebView() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        // Null out the reference so that you don't end up re-using it.
        webView = null;
    }

    /**
     * Returns RESULT_OK whatever the page did. Back at the start of history, the toolbar home
     * button and setTestState all close through here.
     */
    public final void closeWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Handles only code 101 with a pending multi-file callback. A selection of several files comes
     * from the clip data, a single file from the data string, and a cancel or an empty intent
     * delivers null. The callback is then cleared, so the next file input starts with a fresh
     * chooser.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 101 && webChromeHelper.filePathCallback != null) {

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Clip data takes priority over the data string. For example, picking three
                    // files gives a results array of length 3 built from the clip items.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            webChromeHelper.filePathCallback.onReceiveValue(results);
            webChromeHelper.filePathCallback = null;
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override configuration is skipped on API 21 and 22 only; every other level passes it
        // on to super.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    /**
     * Navigation callbacks for the page. They drive the progress bar, recompute the host flag that
     * gates JsBridge, and decide where each link opens.
     */
    public class WebClient extends WebViewClient {

        /**
         * Shows the view again, since onReceivedError may have made it invisible while the device
         * was offline.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            ValueUtils.show(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Compares the host of the page that is starting with the host of the resolved
            // starting address. For example, a screen opened on host a that moves to a page on
            // host b sets the flag false, and JsBridge methods return at once until a page on host
            // a starts again.
            pageOnOpenedHost = Objects.equals(Uri.parse(url).getHost(), Uri.parse(resolveHashUrl(getIntent().getStringExtra("PARAM_URL"))).getHost());
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only when there is no network is the page hidden and a toast shown; other load
            // errors leave the page as it is.
            if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                view.setVisibility(View.INVISIBLE);
                Toast.makeText(view.getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            } else if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        view.stopLoading();

                        // The component and selector are removed and BROWSABLE is added, so only
                        // activities that accept browsable intents can match. With
                        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER, startActivity throws
                        // ActivityNotFoundException when only a browser could handle the intent,
                        // and the catch then loads the address in the view instead.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                        startActivity(intent);
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Can't resolve intent://", e);
                    view.loadUrl(url);
                } catch (URISyntaxException e) {
                    Log.e(TAG, "Can't resolve intent://", e);
                    view.loadUrl(url);
                }
            } else {
                // Otherwise allow the OS to handle it
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // The single Uri form of the result, used by the older upload callback.
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                // The newer multi-file callback is checked first; only when it is absent does the
                // older single Uri callback receive the result.
                if (webChromeHelper.filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (webChromeHelper.fileUploadCallback != null) {
                    webChromeHelper.fileUploadCallback.onReceiveValue(result);
                    webChromeHelper.fileUploadCallback = null;
                }
                break;

            case 671:
                if (data != null && resultCode == RESULT_OK) {
                    try {
                        // Only the first selected contact is used. A missing or empty list throws
                        // inside the try, and the page then receives nothing.
                        ArrayList<ContactModel> contactList = data.getParcelableArrayListExtra("param_selected_contacts");
                        ContactModel selectedContact = contactList.get(0);
                        JsonObject payload = new JsonObject();
                        payload.addProperty("name", selectedContact.getName());
                        // check if country code is there strip that out
                        selectedContact.setMobile(selectedContact.getMobile().replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "").trim());
                        if (selectedContact.getMobile().length() > 10) {
                            payload.addProperty("mobileNumber", selectedContact.getMobile().substring(selectedContact.getMobile().length() - 10));
                        } else if (selectedContact.getMobile().length() == 10) {
                            payload.addProperty("mobileNumber", selectedContact.getMobile());
                        }
                        // Backslashes are doubled before single quotes are escaped, so the JSON
                        // survives inside the single-quoted JavaScript literal. The reverse order
                        // would double the backslashes added in front of the quotes.
                        webView.evaluateJavascript("javascript:onMobileUpdate('" + payload.toString().replace("\\", "\\\\").replace("'", "\\'") + "')", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // A payment result always reaches the page. Success adds status 1 and the transaction
            // id; failure or cancel adds the error code, the description from PARAM_ERROR_JSON
            // when that is valid JSON, and status 0. RESULT_OK without data sends only the
            // timestamp.
            case 6009:
                JsonObject payload = new JsonObject();
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String razorpayId = data.getStringExtra("PARAM_RAZORPAY_ID");
                        payload.addProperty("status", 1);
                        payload.addProperty("transactionId", razorpayId);
                    }
                } else {
                    try {
                        if (data != null) {
                            String paymentErrorCode = data.getStringExtra("PARAM_ERROR_CODE");
                            payload.addProperty("errorCode", paymentErrorCode);
                            String paymentErrorString = data.getStringExtra("PARAM_ERROR_JSON");
                            if (paymentErrorString != null && !paymentErrorString.isEmpty() && CommonUtils.isValidJson(paymentErrorString)) {
                                JSONObject jsonObject = new JSONObject(paymentErrorString);
                                payload.addProperty("message", jsonObject.optString("description"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    payload.addProperty("status", 0);
                }
                // The timestamp is the current time in milliseconds, sent as a string.
                payload.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
                webView.evaluateJavascript("javascript:onMobileUpdate('" + payload.toString().replace("\\", "\\\\").replace("'", "\\'") + "')", null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // webChromeHelper gets the first chance and returns true when it used the press. Otherwise
        // the WebView goes back in its history, and at the first page the screen closes with
        // RESULT_OK.
        if (!webChromeHelper.handleBackPress()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeWithResult();
            }
        }
    }

    /**
     * Reads ACTION_VIEW links whose path segment 1 selects the form. In "webview", segment 2 is
     * the Base64 address. In "wv", segment 2 is a mode and segment 3 the Base64 address. Either
     * way, the address replaces PARAM_URL only when isBackendUrl accepts it, and any parsing error
     * leaves the intent unchanged.
     */
    public final void parseDeeplinkIntent() {
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            try {
                if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getPathSegments() != null && getIntent().getData().getPathSegments().size() > 1) {
                    List<String> pathSegments = getIntent().getData().getPathSegments();
                    switch (pathSegments.get(1)) {
                        case "webview":
                            if (pathSegments.size() > 2) {
                                byte[] data = Base64.decode(pathSegments.get(2), Base64.DEFAULT);
                                String url = new String(data, "UTF-8");
                                if (isBackendUrl(this, url)) getIntent().putExtra("PARAM_URL", url);
                            }
                            break;
                        case "wv":
                            if (pathSegments.size() > 3) {
                                byte[] data = Base64.decode(pathSegments.get(3), Base64.DEFAULT);
                                String url = new String(data, "UTF-8");
                                // The host check comes before any extra is written, so a foreign
                                // address neither replaces PARAM_URL nor applies the mode flags
                                // below.
                                if (!isBackendUrl(this, url)) break;
                                getIntent().putExtra("PARAM_URL", url);

                                // "sc" turns off the secure window flag, "hnav" hides the app bar,
                                // and "duo" does both; an unknown mode keeps the address with the
                                // defaults.
                                switch (pathSegments.get(2)) {
                                    case "sc":
                                        getIntent().putExtra("PARAM_ENABLE_SECURE", OnboardingUtils.TriState.NO.getValue());
                                        break;

                                    case "hnav":
                                        getIntent().putExtra("PARAM_FULL_SCREEN_WEBVIEW", OnboardingUtils.TriState.YES.getValue());
                                        break;

                                    case "duo":
                                        getIntent().putExtra("PARAM_ENABLE_SECURE", OnboardingUtils.TriState.NO.getValue());
                                        getIntent().putExtra("PARAM_FULL_SCREEN_WEBVIEW", OnboardingUtils.TriState.YES.getValue());
                                        break;
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // finish only schedules the close, so onCreate keeps running after this call;
        // resolveHashUrl then turns the missing address into an empty string.
        if (getIntent() == null || getIntent().getStringExtra("PARAM_URL") == null) {
            finish();
            showToast(getString(R.string.error_displaying_details));
        }
    }

    /** Whether the address is on the backend's host: the only pages that a link from outside may open. */
    public static boolean isBackendUrl(Context context, String url) {
        // Hosts are compared exactly, so a subdomain of the backend host does not match;
        // Objects.equals also treats two missing hosts as equal.
        return Objects.equals(Uri.parse(url).getHost(), Uri.parse(AppModule.baseUrl(context)).getHost());
    }

    /**
     * Replaces every {hash} with the presenter's value. onCreate uses it to load the page, and
     * onPageStarted uses it for its host comparison, so both see the same address. A null input
     * gives "".
     */
    public final String resolveHashUrl(String input) {
        if (input == null) return "";
        if (input.contains("{hash}")) {
            return input.replace("{hash}", presenter.getHash());
        }
        return input;
    }

    /**
     * Must run first in onCreate, because resolveHashUrl and the permission callbacks use the
     * injected presenter.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        setSupportActionBar(findViewById(co.valmera.fec.R.id.toolbar));
        // The up arrow shown here is handled in onOptionsItemSelected, which closes with
        // RESULT_OK.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
        // Runs before any extra is read, so a deep link can replace PARAM_URL and set the secure
        // and fullscreen extras first.
        parseDeeplinkIntent();
        // The secure flag is on by default (TriState.YES) and is turned off only when the extra
        // holds TriState.NO, as the "sc" and "duo" deep link modes set. FLAG_SECURE blocks
        // screenshots and screen recording of the window.
        if (ValueUtils.toBoolean(getIntent().getIntExtra("PARAM_ENABLE_SECURE", OnboardingUtils.TriState.YES.getValue()))) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_common_web_view);
        nonVideoView = findViewById(R.id.non_video_view);
        videoContainer = findViewById(R.id.video_view);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress_bar);
        appBarLayout = findViewById(co.valmera.fec.R.id.app_bar_layout);
        webView.getSettings().setBuiltInZoomControls(true);

        // The app bar stays unless the extra is set to TriState.YES, as the "hnav" and "duo" modes
        // set.
        if (ValueUtils.toBoolean(getIntent().getIntExtra("PARAM_FULL_SCREEN_WEBVIEW", OnboardingUtils.TriState.NO.getValue()))) {
            ValueUtils.hide(appBarLayout);
        }


        setupToolbar();
        // The helper becomes the WebChromeClient at the setWebChromeClient call below and uses
        // these views for fullscreen video and the progress bar.
        webChromeHelper = new WebChromeHelper(
                nonVideoView,
                videoContainer,
                progressBar,
                webView);

        webChromeHelper.setToggledFullscreenCallback(this::setFullscreenMode);
        // Builds the picker from the page's file input parameters, allows several files only in
        // multiple mode, and sends the result back under code 101.
        webChromeHelper.setFileChooserCallback(new WebChromeHelper.FileChooserCallback() {
            @Override
            public void onFileChooser(WebChromeClient.FileChooserParams params) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent getContentIntent = params.createIntent();
                    getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
                    startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.select_file)), 101);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each callback grants at once when the runtime permission is already held; otherwise
            // it posts a permission event whose code handleEvent later matches. The request is
            // kept as pending in both cases.
            webChromeHelper.setPermissionCallback(new WebChromeHelper.PermissionCallback() {
                @Override
                public void onVideoPermission(PermissionRequest request) {
                    if (hasPermission(Manifest.permission.CAMERA)) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                    } else {
                        postEvent(new ActivityEvent.PermissionEvent(1023, presenter.getPermissions(Manifest.permission.CAMERA)));
                    }
                    pendingPermissionRequest = request;
                }

                @Override
                public void onVideoAudioPermission(PermissionRequest request) {
                    if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA)) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    } else {
                        postEvent(new ActivityEvent.PermissionEvent(1021, presenter.getPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)));
                    }
                    pendingPermissionRequest = request;
                }

                @Override
                public void onAudioPermission(PermissionRequest request) {
                    if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    } else {
                        postEvent(new ActivityEvent.PermissionEvent(1022, presenter.getPermissions(Manifest.permission.RECORD_AUDIO)));
                    }
                    pendingPermissionRequest = request;
                }
            });
        }
        webView.setWebChromeClient(webChromeHelper);

        // Configure the webView
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // This will allow for passive http content such as images to be loaded
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources such as images load on a secure
            // page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        webView.setWebViewClient(new WebClient());
        // Read after parseDeeplinkIntent, so an address from a deep link is the one loaded.
        final String url = getIntent().getStringExtra("PARAM_URL");
        String finalUrl = resolveHashUrl(url);
        webView.loadUrl(finalUrl);
        webView.setLongClickable(false);

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // The page reaches the bridge as window.mobile. Its methods run on a WebView background
        // thread rather than the UI thread, which is why JsBridge hops to runOnUiThread and the
        // host flag is volatile.
        webView.addJavascriptInterface(new JsBridge(), "mobile");
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs; after this point webView is null.
        releaseWebView();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes with RESULT_OK, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            closeWithResult();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Methods the page calls through the "mobile" object. Each one first checks pageOnOpenedHost,
     * so a page on another host cannot trigger them.
     */
    public class JsBridge {

        /**
         * Takes "screen", "screen,one" or "screen,one,two". In the two-part form, the second part
         * is URL-decoded, so "SCREEN,a%2Cb" sets paramOne to "a,b". In the three-part form, both
         * params stay raw. Four or more parts are ignored, and any exception, including a null
         * argument, is swallowed.
         */
        @JavascriptInterface
        public void onDeeplinkExecuted(String deeplinkString) {
            if (!pageOnOpenedHost) return;
            try {
                DeeplinkModel deeplinkModel = new DeeplinkModel();
                String[] deeplinkParams = deeplinkString.split(",");

                // The split result has length 0 only when the input is nothing but commas, because
                // trailing empty parts are dropped.
                if (deeplinkParams.length == 0) {
                    return;
                } else {
                    switch (deeplinkParams.length) {
                        case 2:
                            deeplinkModel.setScreen(deeplinkParams[0]);
                            deeplinkModel.setParamOne(Uri.decode(deeplinkParams[1]));
                            break;
                        case 3:
                            deeplinkModel.setScreen(deeplinkParams[0]);
                            deeplinkModel.setParamOne(deeplinkParams[1]);
                            deeplinkModel.setParamTwo(deeplinkParams[2]);
                            break;
                        case 1:
                            deeplinkModel.setScreen(deeplinkParams[0]);
                            break;
                        default:
                            return;
                    }
                }

                switch (deeplinkModel.getScreen()) {
                    case "UTIL_SHARE_IMAGE_BASE64":
                    case "UTIL_SHARE_IMAGE":
                    case "UTIL_DOWNLOAD_IMAGE":
                    case "UTIL_BASE64_TO_IMAGE":
                        // Share and download utilities run on the UI thread and go through the
                        // storage permission check first.
                        runOnUiThread(() -> downloadWithPermission(deeplinkModel));
                        break;

                    case "UTIL_CONTACTS":
                        // The contact picker result returns under code 671, where onActivityResult
                        // sends the name and number to the page.
                        runOnUiThread(() -> openDeeplinkForResult(deeplinkModel));
                        break;

                    case "UTIL_IMAGE_PICK":
                        // Hands the image title and address back to the caller in a "data" bundle
                        // and closes the screen.
                        Bundle bundle = new Bundle();
                        bundle.putString("imgTitle", deeplinkModel.getParamOne());
                        bundle.putString("imgUrl", deeplinkModel.getParamTwo());
                        setResult(RESULT_OK, new Intent().putExtra("data", bundle));
                        finish();
                        break;

                    default:
                        // Any other screen name goes to the navigator with the fixed value 3
                        // rather than the current user's type.
                        DeeplinkNavigator.INSTANCE.openDeeplink(CommonWebViewActivity.this, deeplinkModel, 3);
                        break;
                }
            } catch (Exception e) {
                // malformed deeplink input is ignored
            }
        }

        /**
         * Takes a JSON DeeplinkModel. Payments start for result code 6009, whose outcome
         * onActivityResult sends back to the page. INTERNATIONAL_RELOAD_SCREEN returns the
         * callback name and paramOne to the caller and closes, and any other screen opens through
         * the navigator with the current user's type.
         */
        @JavascriptInterface
        public void onDeeplinkExecutedV2(String deeplinkString) {
            if (!pageOnOpenedHost) return;
            try {
                DeeplinkModel deeplinkModel = new Gson()
                        .fromJson(deeplinkString, DeeplinkModel.class);

                if ("UTIL_PAYMENTS".equals(deeplinkModel.getScreen()) || "UTIL_PAYMENTS_V2".equals(deeplinkModel.getScreen())) {
                    startActivityForResult(DeeplinkNavigator.INSTANCE.getDeeplinkIntent(CommonWebViewActivity.this, deeplinkModel, null), 6009);
                } else if ("INTERNATIONAL_RELOAD_SCREEN".equals(deeplinkModel.getScreen())) {
                    setResult(RESULT_OK, new Intent().putExtra("WEB_VIEW_CALLBACK", "INTERNATIONAL_RELOAD_SCREEN").putExtra("PARAM_WEB_VIEW_CALLBACK_DATA", deeplinkModel.getParamOne()));
                    finish();
                } else {
                    DeeplinkNavigator.INSTANCE.openDeeplink(CommonWebViewActivity.this, deeplinkModel, presenter.getCurrentUser().getType());
                }

            } catch (Exception deeplinkParseException) {
                Log.e(TAG, "onDeeplinkExecutedV2: " + deeplinkParseException.getMessage());
            }
        }

        /**
         * QUIT or RELOAD_NATIVE_SCREEN closes the screen. When this activity is the root of its
         * task, the login landing screen starts first, so the task is not left without an
         * activity.
         */
        @JavascriptInterface
        public void setTestState(String state) {
            if (!pageOnOpenedHost) return;
            if (OnboardingUtils.NativeScreenAction.QUIT.getValue().equals(state) || OnboardingUtils.NativeScreenAction.RELOAD_NATIVE_SCREEN.getValue().equals(state)) {
                if (isTaskRoot()) {
                    Intent intent = new Intent(CommonWebViewActivity.this, LoginLandingActivity.class);
                    startActivity(intent);
                }
                closeWithResult();
            }

            // The two installment outcomes both return RESULT_OK and differ only in the
            // WEB_VIEW_CALLBACK value the caller reads.
            if(state.equals("INSTALLMENT_PAYMENT_SUCCESS")){
                setResult(RESULT_OK, new Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_SUCCESS"));
                finish();
            }else if(state.equals("INSTALLMENT_PAYMENT_FAILURE")){
                setResult(RESULT_OK, new Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_FAILURE"));
                finish();
            }
        }

        private void downloadWithPermission(DeeplinkModel deeplinkModel) {
            // From API 29 on, the write-storage permission is not checked. Below that, when the
            // permission is missing, only the permission request with code 2585 is made, and the
            // deep link is not opened in this call.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= 29) {
                DeeplinkNavigator.INSTANCE.openDeeplink(CommonWebViewActivity.this, deeplinkModel, presenter.getCurrentUser().getType());
            } else {
                requestRuntimePermissions(2585, presenter.getPermissionArray(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        }

        private void openDeeplinkForResult(DeeplinkModel deeplinkModel) {
            // Opens the target for result under code 671, whose handler reads the selected
            // contacts.
            Intent contactsIntent = DeeplinkNavigator.INSTANCE.getDeeplinkIntent(CommonWebViewActivity.this, deeplinkModel, presenter.getCurrentUser().getType());
            startActivityForResult(contactsIntent, 671);
        }
    }

    @Override
    public void onDownloadStatus(Long downloadReference, int downloadStatus, String downloadedUri, Uri localUri) {
        super.onDownloadStatus(downloadReference, downloadStatus, downloadedUri, localUri);
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL)
        {
            showToast(getString(R.string.downloaded_successfully));
            DownloadHelper.INSTANCE.openDownloadedFile(downloadedUri, this, downloadReference);
        }
        else if (downloadStatus == DownloadManager.STATUS_FAILED)
        {
            showToast(getString(R.string.download_failed));
        }
    }
}
