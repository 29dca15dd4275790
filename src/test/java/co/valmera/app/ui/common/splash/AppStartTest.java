/*
 * Tests the app's start: the splash loads the organisation's settings and, for a stored login, the
 * user's details. It then hands over to the login sheet or the landing. Each test starts the
 * device itself, so that one test can sign in first and another can stop the server first. The
 * landing's payloads are read from the current activity's intent extras and from DataManager.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import data.DataManager;
import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The app's start: splash, the organisation's settings from the server, then the landing. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        // Only points at the server. device.start is left to each test so its own setup can come
        // first.
        System.setProperty("valmera.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DataManager dataManager() {
        return ValmeraApplication.getInstance().getComponent().dataManager();
    }

    @Test
    public void loggedOutUserLandsWithTheServersSettings() {
        device.start();
        assertTrue(device.current() instanceof LoginBottomSheetActivity);
        // The login sheet opens over the landing, so pressing back shows the landing beneath it.
        device.back();

        assertTrue(device.current() instanceof LoginLandingActivity);
        assertTrue(server.log().contains("GET /api/v1/org/settings -> 200"));
        assertTrue(device.screen().contains("\"Country: IN\""));
        // The mobile pattern from the server's settings is stored: exactly ten digits.
        assertEquals("^[0-9]{10}$", dataManager().getOrgSettings().getData().getMobileRegex());
    }

    @Test
    public void loggedInUserBringsDetailsTabsAndCardsToTheLanding() {
        // Signed in before start, so the splash takes the logged-in path.
        SignIn.as(server, "9000000001");
        device.start();

        Intent intent = device.current().getIntent();
        assertTrue(intent.getStringExtra(LoginLandingActivity.PARAM_USER_DETAILS).contains("Tara Tutor"));
        assertTrue(intent.getStringExtra(LoginLandingActivity.PARAM_ORG_DETAILS).contains("Valmera Academy"));
        assertTrue(intent.getStringExtra(LoginLandingActivity.PARAM_TABS).contains("SCREEN_HOME"));
        assertTrue(dataManager().getFetchCardsResponse().toString().contains("Run your batches"));
    }

    @Test
    public void networkErrorOffersRetryThatSucceedsOnceTheServerIsUp() {
        // Stopping the server before start makes the splash's first request fail, which shows the
        // retry message.
        server.stop();
        device.start();
        assertTrue(device.screen().contains("Could not reach the server"));

        // Retry reaches the restarted server, and the start goes on to the login sheet.
        server.restart();
        device.tap("Retry");
        assertTrue(device.current() instanceof LoginBottomSheetActivity);
    }
}
