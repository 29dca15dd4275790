/*
 * Opens the backend's web pages in the common and the store web view screens and checks how screen
 * and page meet. The {hash} placeholder in an address is replaced by the user's hash. Deeplinks
 * and actions arrive through the "mobile" bridge and are ignored while another host is loaded.
 * Only the backend's pages open from outside links. Results return to the page as evaluated
 * JavaScript, and back walks the page's history before closing the screen. The install-referrer
 * receiver stores UTM values. Setup signs in and starts the device before each test; openPage,
 * webView and dataManager are the shared helpers.
 */
package co.valmera.app.ui.common.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.common.contacts.ContactPickerActivity;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.common.splash.UtmReceiver;
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity;

import data.DataManager;
import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;

import server.BackendServer;

/**
 * The web pages the stand-in server serves, in the common and the store web views, as the signed-in
 * student. Robolectric's WebView runs no script: where a page's button calls the app, the test calls
 * the bridge's @JavascriptInterface method as the page would (Device.js).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebPagesTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signIn() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        // Signed in before the start, so every page opens with a stored hash and token.
        SignIn.as(server, "9000000002");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aPageOpensWithTheUsersHashInItsAddress() throws Exception {
        // {hash} is a placeholder that the screen fills with the user's hash before loading.
        openPage("web/page?hash={hash}");
        String url = webView().getUrl();
        // the hash names the user without putting the session's token in the address
        assertEquals(server.baseUrl() + "web/page?hash=" + dataManager().getHash(), url);
        assertFalse(url.contains(dataManager().getAccessToken()));
        // The body is fetched straight from the loaded address to check what the server rendered
        // for that hash.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains("<h1>Hello Sam Student</h1>"));
        assertTrue(page.contains("mobile.onDeeplinkExecuted('UTIL_CONTACTS')"));
    }

    @Test
    public void aPageDeeplinkOpensItsScreen() throws Exception {
        openPage("web/page?hash={hash}");
        // SCREEN_MATERIAL opens the free resources screen.
        device.js("mobile", "onDeeplinkExecuted", "SCREEN_MATERIAL");
        assertTrue(device.current() instanceof FreeResourcesActivity);
        // Back returns to the web page, so the next call goes through the same bridge.
        device.back();
        // the store's course page, the web view the app's deeplinks name
        device.js("mobile", "onDeeplinkExecuted", "COURSE_OVERVIEW_WEBVIEW," + Uri.encode(server.baseUrl() + "web/store?hash={hash}"));
        assertTrue(device.current() instanceof StoreCommonWebViewActivity);
        assertEquals(server.baseUrl() + "web/store?hash=" + dataManager().getHash(), webView().getUrl());
    }

    @Test
    public void aPageOfAnotherHostCannotCallTheApp() throws Exception {
        openPage("web/page?hash={hash}");
        // a link on the page leads to another host: its calls are ignored until the app's page is back
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Page starts are called by hand to model navigation. While a foreign host is loaded the
        // deeplink is dropped and the web screen stays. Once an address on the server's base URL
        // starts, calls are honoured again.
        client.onPageStarted(webView(), "https://example.invalid/", null);
        device.js("mobile", "onDeeplinkExecuted", "SCREEN_MATERIAL");
        assertTrue(device.current() instanceof CommonWebViewActivity);
        client.onPageStarted(webView(), server.baseUrl() + "web/page?step=2", null);
        device.js("mobile", "onDeeplinkExecuted", "SCREEN_MATERIAL");
        assertTrue(device.current() instanceof FreeResourcesActivity);

        // The same rule in the store screen: ACTION_CLOSE from a foreign host leaves it open.
        device.open(new Intent(RuntimeEnvironment.getApplication(), StoreCommonWebViewActivity.class)
                .putExtra("PARAM_URL", server.baseUrl() + "web/store?hash={hash}"));
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), "https://example.invalid/", null);
        device.js("mobile", "performAction", "ACTION_CLOSE");
        assertTrue(device.current() instanceof StoreCommonWebViewActivity);
    }

    @Test
    public void aLinkFromOutsideOpensOnlyTheBackendsPages() {
        // <any>/wv/sc/<the page's address in Base64>: a page of another host is not opened, nor given the hash
        String away = "https://example.invalid/?h={hash}", home = server.baseUrl() + "web/page?hash={hash}";
        // The path may have one or two segments before wv/sc. A foreign address yields some other
        // screen, while the backend's address opens and gets its {hash} filled.
        assertFalse(device.open(link(CommonWebViewActivity.class, "a/wv/sc/", away)) instanceof CommonWebViewActivity);
        assertFalse(device.open(link(StoreCommonWebViewActivity.class, "a/b/wv/sc/", away)) instanceof StoreCommonWebViewActivity);
        assertTrue(device.open(link(CommonWebViewActivity.class, "a/wv/sc/", home)) instanceof CommonWebViewActivity);
        assertEquals(server.baseUrl() + "web/page?hash=" + dataManager().getHash(), webView().getUrl());
    }

    private static Intent link(Class<? extends Activity> screen, String path, String url) {
        // The target address is Base64-encoded without line breaks and then URL-encoded, since
        // Base64 output can hold '+', '/' and '='.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.invalid/" + path + Uri.encode(Base64.encodeToString(url.getBytes(), Base64.NO_WRAP))))
                .setClass(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void aPickedContactIsAnsweredIntoThePage() throws Exception {
        // Granted first, so the contacts deeplink opens the picker without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        openPage("web/page?hash={hash}");
        device.js("mobile", "onDeeplinkExecuted", "UTIL_CONTACTS");
        Activity picker = device.current();
        assertTrue(picker instanceof ContactPickerActivity);
        ArrayList<ContactModel> picked = new ArrayList<>();
        picked.add(new ContactModel("Asha Rao", "+91 (98765) 43-210"));
        // The result is set by hand as the picker would set it, then the picker finishes so the
        // web screen receives it.
        picker.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_contacts", picked));
        picker.finish();
        device.waitIdle();
        // Trace: "+91 (98765) 43-210" loses its punctuation and leading 91, leaving the ten digits
        // 9876543210, which are sent to onMobileUpdate as JSON.
        assertEquals("javascript:onMobileUpdate('{\"name\":\"Asha Rao\",\"mobileNumber\":\"9876543210\"}')",
                shadowOf(webView()).getLastEvaluatedJavascript());
    }

    @Test
    public void aPickedImageGoesBackToTheOpenerAndAnImageIsShared() throws Exception {
        openPage("web/page?hash={hash}");
        // the share sheet is the device's: the test looks at the intent before the device takes it
        ((CommonWebViewActivity.JsBridge) shadowOf(webView()).getJavascriptInterface("mobile"))
                .onDeeplinkExecuted("UTIL_SHARE_IMAGE,https://example.invalid/notes.png");
        // The chooser wraps an inner intent whose EXTRA_TEXT carries the image address.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://example.invalid/notes.png", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        device.js("mobile", "onDeeplinkExecuted", "UTIL_IMAGE_PICK,Notes,https://example.invalid/notes.png");
        String screen = device.screen();
        // -1 is Activity.RESULT_OK; the result bundle carries the title given in the call as
        // imgTitle.
        assertTrue(screen.startsWith("result -1 Bundle[{data=Bundle["));
        assertTrue(screen.contains("imgTitle=Notes"));
    }

    @Test
    public void backGoesThroughThePagesHistoryThenCloses() {
        openPage("web/page?hash={hash}");
        // The same history check runs in both screens.
        backThroughHistory(CommonWebViewActivity.class);
        device.open(new Intent(RuntimeEnvironment.getApplication(), StoreCommonWebViewActivity.class)
                .putExtra("PARAM_URL", server.baseUrl() + "web/store?hash={hash}"));
        backThroughHistory(StoreCommonWebViewActivity.class);
    }

    private void backThroughHistory(Class<? extends Activity> page) {
        // a link on the page: Robolectric's WebView keeps the history it is given
        shadowOf(webView()).pushEntryToHistory(webView().getUrl());
        // Two entries give the page a step to go back to.
        shadowOf(webView()).pushEntryToHistory(server.baseUrl() + "web/page?step=2");
        device.back();
        assertTrue(page.isInstance(device.current()));
        // The first back is spent on the page's history and counted once; the second leaves the
        // screen.
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        device.back();
        assertFalse(page.isInstance(device.current()));
    }

    @Test
    public void storePageActionsRefreshTheTokenOpenAPageAndClose() throws Exception {
        // Both are read before the store page opens so the refresh can be compared with them.
        String oldToken = dataManager().getAccessToken(), oldHash = dataManager().getHash();
        device.open(new Intent(RuntimeEnvironment.getApplication(), StoreCommonWebViewActivity.class)
                .putExtra("PARAM_URL", server.baseUrl() + "web/store?hash={hash}"));
        assertEquals(server.baseUrl() + "web/store?hash=" + oldHash, webView().getUrl());

        // The app fetches a new token and hands it to the page through onRefreshToken, quoted.
        device.js("mobile", "performAction", "ACTION_GET_REFRESH_TOKEN");
        String token = dataManager().getAccessToken();
        assertNotEquals(oldToken, token);
        assertEquals("javascript:onRefreshToken(\"" + token + "\")", shadowOf(webView()).getLastEvaluatedJavascript());

        // OPEN_WEBVIEW takes a JSON argument whose paramOne is the address to open in the common
        // screen.
        device.js("mobile", "performAction", "OPEN_WEBVIEW", "{\"paramOne\":\"" + server.baseUrl() + "web/page?hash={hash}\"}");
        assertTrue(device.current() instanceof CommonWebViewActivity);
        device.back();
        assertTrue(device.current() instanceof StoreCommonWebViewActivity);

        device.js("mobile", "performAction", "ACTION_CLOSE");
        assertFalse(device.current() instanceof StoreCommonWebViewActivity);
    }

    @Test
    public void theInstallReferrerBroadcastStoresItsUtmValues() throws Exception {
        assertNull(dataManager().getUtmValue("utm_source"));
        device.broadcast(new Intent(RuntimeEnvironment.getApplication(), UtmReceiver.class)
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_campaign=spring&gclid=x"));
        assertEquals("newsletter", dataManager().getUtmValue("utm_source"));
        assertEquals("email", dataManager().getUtmValue("utm_medium"));
        assertEquals("spring", dataManager().getUtmValue("utm_campaign"));
        assertNull(dataManager().getUtmValue("gclid"));
    }

    private void openPage(String path) {
        device.open(CommonWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + path));
    }

    private WebView webView() {
        WebView web = device.current().findViewById(R.id.webView);
        // The common screen has the WebView in its layout. The store screen's WebView is the view
        // of its first fragment, and orElseThrow fails the test if there is none.
        return web != null ? web : ((StoreCommonWebViewActivity) device.current()).getSupportFragmentManager()
                .getFragments().stream().map(f -> (WebView) f.getView()).findFirst().orElseThrow();
    }

    private DataManager dataManager() {
        return ValmeraApplication.getInstance().getComponent().dataManager();
    }
}
