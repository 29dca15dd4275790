/*
 * Checks that the student's test-result screen starts the right web-view activity at the right URL
 * on the local backend. The Before step points the app at a fresh server, signs in and starts the
 * device. openResult then opens StudentTestPerformanceActivity with a test and a batch built from
 * JSON. page builds the expected URL from the signed-in user's hash, and loaded reads the URL held
 * by the current screen's web view.
 */
package co.valmera.app.ui.student.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;

import com.google.gson.Gson;

import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The student's result opens its test's pages (the seed's online tests 2 and 4) in the app's web views. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TestWebPagesTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();
    /**
     * Gson builds the parcelable models straight from JSON, with no setters.
     */
    private final Gson gson = new Gson();

    @Before
    public void signIn() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000002");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void openResult(int id, int onlineTestType) {
        // The test is marked attempted once. onlineTestType picks the flow: the solution and
        // challenge tests pass 2, and the reattempt test passes 1.
        TestBaseModel test = gson.fromJson("{\"batchTestId\":" + id + ",\"testName\":\"Test " + id + "\",\"tutorName\":\"Tara Tutor\","
                + "\"batchCode\":\"C10MATHS\",\"testType\":1,\"onlineTestType\":" + onlineTestType + ",\"isAttempted\":1,\"numberOfAttempts\":1}", TestBaseModel.class);
        // PARAM_IS_ONGOING true makes the result screen the ongoing variant, whose solution button
        // is btn_view_sol_ongoing.
        device.open(new Intent(RuntimeEnvironment.getApplication(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", test)
                .putExtra("param_batch_details", gson.fromJson("{\"batchId\":1,\"batchCode\":\"C10MATHS\",\"name\":\"Class 10 Maths\"}", BatchBaseModel.class))
                .putExtra("PARAM_IS_ONGOING", true));
    }

    /** The page's address as the web view loaded it, {hash} being the user's. */
    private String page(String query) {
        // The hash is read at call time from the app's data manager, so it matches the user signed
        // in by the Before step. query is appended unchanged and must begin with "&".
        return server.baseUrl() + "web/page?hash=" + ValmeraApplication.getInstance().getComponent().dataManager().getHash() + query;
    }

    private String loaded() {
        return ((WebView) device.current().findViewById(R.id.webView)).getUrl();
    }

    @Test
    public void aSolutionOpensItsPageAndBackCloses() {
        openResult(2, 2);
        device.tap("btn_view_sol_ongoing");
        assertTrue(device.current() instanceof CMSWebviewActivity);
        // Going back must return to the result screen, which shows the web view was stacked on top
        // of it.
        assertEquals(page("&test=2&solution=1"), loaded());
        device.back();
        assertTrue(device.current() instanceof StudentTestPerformanceActivity);
    }

    @Test
    public void aProProfsTestsReattemptOpensItsWebTest() {
        openResult(4, 1);
        device.tap("btnReattemptTest");
        assertTrue(device.current() instanceof WebTestActivity);
        // The model records one attempt, and the expected URL asks for attempt 2.
        assertEquals(page("&test=4&attempt=2"), loaded());
    }

    @Test
    public void theChallengePageHasTheUsersHashAndBackRefreshesTheResult() {
        openResult(2, 2);
        device.tap("Challenge a friend");
        AppCompatActivity challenge = (AppCompatActivity) device.current();
        assertTrue(challenge instanceof PeerChallengeWebViewActivity);
        assertEquals(page("&test=2&challenge=1"), loaded());
        // The challenge screen's title comes from the batch name and its subtitle from the test
        // name.
        assertEquals("Class 10 Maths", challenge.getSupportActionBar().getTitle());
        assertEquals("Test 2", challenge.getSupportActionBar().getSubtitle());
        // Result fetches are counted before going back, so the later check demands exactly one new
        // fetch, however many the screen made when it opened.
        long fetched = server.log().stream().filter(line -> line.startsWith("GET /api/v1/tests/2/result")).count();
        device.back();
        assertTrue(device.current() instanceof StudentTestPerformanceActivity);
        assertEquals(fetched + 1, server.log().stream().filter(line -> line.startsWith("GET /api/v1/tests/2/result")).count());
    }
}
