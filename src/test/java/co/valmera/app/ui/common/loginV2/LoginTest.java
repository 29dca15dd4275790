/*
 * Drives the login flow on a simulated device against a local backend, which JUnit builds anew for
 * each test method because the server and device are instance fields. Each test types a mobile
 * number and taps next. It then reads the one-time code back from the server through
 * SignIn.lastCode and enters it. The app's result is checked through the current activity, the
 * screen text, the app's DataManager and the server's request log. startApp must point the app at
 * this test's server before starting the device. stopServer shuts the server down after every
 * test.
 */
package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import data.DataManager;
import device.Device;
import device.SignIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/** Login from the app's start: mobile number, the code from the server's log, the stored login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String STUDENT = "9000000002";
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void startApp() {
        // Set before device.start so the app that starts is aimed at this test's server rather
        // than any earlier one.
        System.setProperty("valmera.baseUrl", server.baseUrl());
        device.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DataManager dataManager() {
        return ValmeraApplication.getInstance().getComponent().dataManager();
    }

    private void requestCodeFor(String mobile) {
        device.type("et_credentials", mobile);
        device.tap("btn_next");
        // Confirms the server logged a code for exactly this number. Tests then pass the same
        // SignIn.lastCode value to enterCode, so the log line and the entered code agree.
        assertTrue(server.log().contains("OTP " + SignIn.lastCode(server) + " for " + mobile));
    }

    private void enterCode(String code) {
        device.type("et_otp", code);
        device.tap("ll_verify_otp");
    }

    @Test
    public void studentLogsInWithTheCodeFromTheServersLog() {
        requestCodeFor(STUDENT);
        enterCode(SignIn.lastCode(server));

        // the landing sends the student on to the student's home, with the splash's payloads
        assertTrue(device.current() instanceof StudentHomeActivity);
        assertTrue(dataManager().isLoggedIn());
        assertEquals(2, dataManager().getUserId());
        assertEquals(1, dataManager().getUserType());
        assertEquals("Sam Student", dataManager().getUserName());
        // the app starts again logged in: the splash reads the profile with the stored token
        assertTrue(server.log().contains("GET /api/v1/users/me -> 200"));
        // The landing hands the user-details payload on in the intent, so the student's number in
        // it shows the landing ran before home.
        assertTrue(device.current().getIntent().getStringExtra(LoginLandingActivity.PARAM_USER_DETAILS).contains(STUDENT));
    }

    @Test
    public void wrongCodeKeepsTheOtpPageAndResendGivesANewCode() {
        requestCodeFor(STUDENT);
        String first = SignIn.lastCode(server);
        // Picks a code that cannot match: if the real code is "0000" it sends "1111", otherwise it
        // sends "0000".
        enterCode(first.equals("0000") ? "1111" : "0000");

        String screen = device.screen();
        assertTrue(screen.contains("toast \"Invalid OTP, please try again.\""));
        assertTrue(screen.contains("\"Wrong code. Please check and try again.\""));
        assertTrue(device.current() instanceof LoginBottomSheetActivity);
        assertFalse(dataManager().isLoggedIn());

        // Advances the main looper's clock by 16 s so the resend countdown runs out without a real
        // wait.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(16)); // the countdown to the resend option
        device.tap("tv_resend_otp");
        // Two OTP lines: one from the first request and one from the resend. lastCode now returns
        // the newer one.
        assertEquals(2, server.log().stream().filter(line -> line.startsWith("OTP ")).count());
        assertTrue(server.log().contains("POST /api/v1/otp/resend -> 200"));
        enterCode(SignIn.lastCode(server));
        assertTrue(dataManager().isLoggedIn());
    }

    @Test
    public void emptyNumberIsRefusedBeforeAnyCall() {
        device.tap("btn_next");

        assertTrue(device.screen().contains("\"Mobile number can't be empty\""));
        // No log line mentions otp at all, so the empty number is stopped in the app before any
        // request.
        assertFalse(server.log().stream().anyMatch(line -> line.contains("otp")));
    }
}
