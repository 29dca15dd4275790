/*
 * Tests sign-up for a contact that is not yet registered, with a local backend built fresh for
 * each test. verified calls the server's OTP endpoint directly, reads the sessionId from its
 * answer and the code from SignIn.lastCode. It packs both into the extras the sign-up screens
 * expect, as if the login sheet had verified the contact. Tests open either the role choice or the
 * registration form (form) with those extras. throughTheIntro advances the clock past the intro.
 * Outcomes are read from the current activity, the screen text, DataManager and the server log.
 */
package co.valmera.app.ui.common.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import data.DataManager;
import device.Device;
import device.SignIn;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/** Sign-up of a new contact: the role choice, the intro, the registration form; the tutor's appointment. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final String NEW_CONTACT = "9000000077";
    /**
     * A new server for each test, since JUnit builds a fresh instance per test method.
     */
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void startApp() {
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

    /** The contact's OTP as the login sheet would hand it on: the code from the server's log, and its session. */
    private Intent verified(Class<?> screen, String contact) throws Exception {
        // Posts the contact with orgId 1 to the generate endpoint through Java's own HttpClient,
        // so no app screen is involved.
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/otp/generate"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"contact\":\"" + contact + "\",\"orgId\":1}")).build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        // Throws if the answer lacks data or data.sessionId, which fails the test at setup.
        long sessionId = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("sessionId").getAsLong();
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("param_mobile_number_or_email", contact)
                .putExtra("param_otp_token", SignIn.lastCode(server))
                .putExtra("param_session_id", sessionId)
                .putExtra("param_country_code", "91");
    }

    private void throughTheIntro() {
        assertTrue(device.current() instanceof RevampOnBoardingActivity);
        // Advances the main looper 9 s to get past the intro's timer. waitIdle then runs whatever
        // that timer queued, such as opening the next screen.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(9));
        device.waitIdle();
    }

    private Intent form(String contact) throws Exception {
        UserBaseModel student = new UserBaseModel();
        // Type 1 is the user type that LoginTest expects for a signed-in student.
        student.setType(1);
        return verified(SignUpActivityV2.class, contact).putExtra("param_details", student);
    }

    @Test
    public void newStudentChoosesTheRoleGoesThroughTheIntroAndSignsUp() throws Exception {
        device.open(verified(SignUpTypeActivity.class, NEW_CONTACT));
        device.tap("rl_student");
        device.tap("b_next");
        // throughTheIntro first asserts that the role choice led to the intro.
        throughTheIntro();

        assertTrue(device.current() instanceof SignUpActivityV2);
        device.type("et_name", "Nina New");
        device.type("et_email", "nina@example.com");
        device.tap("btn_continue");

        assertTrue(device.current() instanceof StudentHomeActivity);
        assertTrue(server.log().contains("POST /api/v1/signup -> 200"));
        assertTrue(dataManager().isLoggedIn());
        assertEquals(1, dataManager().getUserType());
        assertEquals("Nina New", dataManager().getUserName());
        assertEquals("nina@example.com", dataManager().getUserEmail());
        // The server's log line carries the same user id that the app stored, tying the stored
        // login to the new account.
        assertTrue(server.log().contains("signed up user " + dataManager().getUserId() + " (student)"));
    }

    @Test
    public void tutorBooksAnAppointmentBeforeTheIntro() throws Exception {
        device.open(verified(SignUpTypeActivity.class, NEW_CONTACT));
        device.tap("rl_tutor");
        device.tap("b_next");

        // For a tutor the appointment is booked as soon as next is tapped, before the intro
        // appears.
        assertTrue(server.log().contains("appointment 1 booked for " + NEW_CONTACT));
        throughTheIntro();
        assertTrue(device.current() instanceof AfterTutorSignupActivity);
        assertTrue(device.screen().contains("call you at " + NEW_CONTACT));
    }

    @Test
    public void withoutACountryTheFormOpensAndItsCountryCodeCanBeTapped() throws Exception {
        Intent choice = verified(SignUpTypeActivity.class, NEW_CONTACT);
        // Without a country code the role choice and the intro must still lead to the form.
        choice.removeExtra("param_country_code");
        device.open(choice);
        device.tap("rl_student");
        device.tap("b_next");
        throughTheIntro();
        assertTrue(device.current() instanceof SignUpActivityV2);

        // Opens the form again with an email as the contact and param_login_type 1, then taps its
        // country code.
        device.open(form("nina@example.com").putExtra("param_login_type", 1));
        device.tap("tv_country_code");
        // Still on the form after the tap: tapping the country code neither crashes nor navigates
        // away.
        assertTrue(device.current() instanceof SignUpActivityV2);
    }

    @Test
    public void formSendsNothingWithoutANameOrWithAnInvalidEmail() throws Exception {
        device.open(form(NEW_CONTACT));
        device.type("et_email", "nina@example.com");
        // With only an email the button is disabled, so the tap that follows sends nothing.
        assertTrue(device.screen().contains("\"Continue\" [disabled]"));
        device.tap("btn_continue");

        device.type("et_name", "Nina New");
        // The name is now filled, but "nina@example" must be refused by the email check.
        device.type("et_email", "nina@example");
        device.tap("btn_continue");

        assertTrue(device.screen().contains("\"Enter a valid email address\""));
        // No /signup line at all covers both refused attempts.
        assertFalse(server.log().stream().anyMatch(line -> line.contains("/signup")));
        assertFalse(dataManager().isLoggedIn());
    }

    @Test
    public void aRegisteredContactIsRefused() throws Exception {
        // 9000000002 is the contact the other tests sign in as, so the server answers 409 and the
        // form stays open.
        device.open(form("9000000002"));
        device.type("et_name", "Sam Again");
        device.type("et_email", "sam.again@example.com");
        device.tap("btn_continue");

        assertTrue(server.log().contains("POST /api/v1/signup -> 409"));
        assertTrue(device.current() instanceof SignUpActivityV2);
        assertFalse(dataManager().isLoggedIn());
    }
}
