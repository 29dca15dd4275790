/*
 * Checks test result screens for a tutor, a student and a parent, plus the contact error list,
 * against the seed. Each opening helper signs in, starts the device and then opens the screen
 * directly with an Intent. The test model is built by test() from JSON and the batch from BATCH,
 * so the screen itself fetches marks, ranks and attempts from the server. Assertions read texts
 * and visibility from views, shadows and toasts, and read requests from the server log.
 */
package co.valmera.app.ui.tutor.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.student.ContactErrorModel;
import co.valmera.app.data.model.student.Footer;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import device.Device;
import w7.ConfirmationDialog;
import device.SignIn;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Test results against the seed: test 1 (offline, two marks and one absent), 2 (online, attempts), 3 (offline, no marks). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TestResultsTest {
    private static final String TUTOR = "9000000001", STUDENT = "9000000002", PARENT = "9000000003";
    /**
     * Every screen receives this batch, owned by user 1 with ownerPremiumStatus 0; that is the
     * batch in effect when edit and delete stop at the upgrade sheet.
     */
    private static final String BATCH = "{\"batchId\":1,\"batchCode\":\"C10MATHS\",\"name\":\"Class 10 Maths\",\"ownerId\":1,\"ownerPremiumStatus\":0}";
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();
    private final Gson gson = new Gson();

    @Before
    public void pointAtServer() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity openTutorTest(int id) {
        SignIn.as(server, TUTOR);
        device.start();
        // The tutor screen always gets testType 2 with 0 attempts left, and param_is_ongoing
        // false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPerformanceActivity.class)
                .putExtra("param_test", test(id, 2, 0))
                .putExtra("param_batch_details", gson.fromJson(BATCH, BatchBaseModel.class))
                .putExtra("param_coowner_settings", new BatchCoownerSettings())
                .putExtra("param_is_ongoing", false);
        return device.open(intent);
    }

    private Activity openResult(String mobile, int id, int testType, long attemptsLeft, boolean ongoing) {
        SignIn.as(server, mobile);
        device.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", test(id, testType, attemptsLeft))
                .putExtra("param_batch_details", gson.fromJson(BATCH, BatchBaseModel.class))
                .putExtra("PARAM_IS_ONGOING", ongoing);
        return device.open(intent);
    }

    /**
     * The JSON is built by string concatenation, so id, testType and attemptsLeft land as bare
     * numbers, while the name becomes "Test " plus the id. isAttempted is 1, and the start and end
     * times are fixed, so the test window is the same on every run.
     */
    private TestBaseModel test(int id, int testType, long attemptsLeft) {
        return gson.fromJson("{\"batchTestId\":" + id + ",\"testName\":\"Test " + id + "\",\"tutorName\":\"Tara Tutor\",\"batchCode\":\"C10MATHS\","
                + "\"testType\":" + testType + ",\"onlineTestType\":2,\"isAttempted\":1,\"numberOfAttempts\":" + attemptsLeft
                + ",\"startTime\":\"2026-01-12T09:00:00.000Z\",\"endTime\":\"2026-12-31T18:00:00.000Z\"}", TestBaseModel.class);
    }

    /**
     * Finds the view through the device's lookup by name; the two-argument form below reads inside
     * a given card instead.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tutorSeesTheTestsStats() {
        openTutorTest(1);
        // One of the three students is absent, so the average covers only the two who appeared:
        // 38.50 from 42 and the other mark.
        assertEquals("2 of 3 students appeared", text("tv_appeared"));
        assertEquals("Highest: 42.00 / 50.00", text("tv_highest_marks"));
        assertEquals("Average: 38.50 / 50.00", text("tv_average_marks"));
        assertNotNull(device.find("Arun Student: Absent"));
        assertNotNull(device.find("Sam Student: 42.00 / 50.00"));
    }

    @Test
    public void tutorUploadsMarksAndTheStatsRefetch() {
        openTutorTest(3);
        // The marks fields are addressed by the names the screen gives them; Arun's stays blank,
        // so after the upload only he shows as Absent.
        device.type("marks_2", "20");
        device.type("marks_15", "15.5");
        device.tap("btn_upload_marks");
        assertEquals("Marks uploaded successfully!", ShadowToast.getTextOfLatestToast());
        // The stats are fetched again after the upload: test 3 had no marks and now shows two
        // students appeared.
        assertEquals("2 of 3 students appeared", text("tv_appeared"));
        assertNotNull(device.find("Dev Student: 15.50 / 25.00"));
        assertNotNull(device.find("Arun Student: Absent"));
    }

    @Test
    public void marksAboveTheMaximumAreRefused() {
        openTutorTest(3);
        device.type("marks_2", "30");
        device.tap("btn_upload_marks");
        // Test 3 is marked out of 25, so 30 is refused and the upload button stays on screen.
        assertEquals("Marks must be between 0 and 25", ShadowToast.getTextOfLatestToast());
        assertNotNull(device.find("btn_upload_marks"));
    }

    @Test
    public void editAndDeleteStopAtThePremiumGate() {
        Activity screen = openTutorTest(1);
        device.menu("option_edit");
        UpgradeProTutorFragment sheet = (UpgradeProTutorFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(UpgradeProTutorFragment.TAG);
        assertNotNull(sheet);
        // The sheet is dismissed and the main looper drained so the fragment is gone before the
        // next menu action runs.
        sheet.dismiss();
        device.waitIdle();
        device.menu("option_delete");
        assertNotNull(device.find("Upgrade to Pro"));
        // Delete shows the upgrade prompt instead of the confirmation dialog, and the screen stays
        // on the tutor's result view.
        assertNull(((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(ConfirmationDialog.TAG));
        assertEquals(TestPerformanceActivity.class, device.current().getClass());
        // No DELETE request reached the server, so the gate stopped the action before any call was
        // made.
        assertFalse(server.log().stream().anyMatch(line -> line.startsWith("DELETE")));
    }

    @Test
    public void studentSeesMarksRankAndGrade() {
        Activity screen = openResult(STUDENT, 1, 2, 0, false);
        View card = screen.findViewById(R.id.cv_first_attempt_done);
        assertEquals("42.00", text(card, R.id.tv_obtained_marks));
        assertEquals(" /50.00", text(card, R.id.tv_max_marks));
        assertEquals("1", text(card, R.id.tv_obtained_rank));
        assertEquals("A", text(card, R.id.tv_obtained_grade));
        // With 0 attempts left the reattempt button is INVISIBLE, unlike the parent case below,
        // where it is GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnReattemptTest).getVisibility());
    }

    @Test
    public void studentReattemptsWhileAttemptsRemain() {
        Activity screen = openResult(STUDENT, 2, 1, 1, true);
        // The ongoing test shows two cards: the first attempt at 28 and the last at 34 out of 40.
        assertEquals("28.00", text(screen.findViewById(R.id.cv_first_attempt_ongoing), R.id.tv_obtained_marks_ongoing));
        View last = screen.findViewById(R.id.cv_last_attempt_ongoing);
        assertEquals("34.00", text(last, R.id.tv_obtained_marks_ongoing));
        assertEquals(" /40.00", text(last, R.id.tv_max_marks_ongoing));
        assertEquals("A", text(last, R.id.tv_obtained_grade_ongoing));
        assertEquals("You have 1 attempts left before the deadline", text("tvReattemptsLeft"));
        device.tap("btnReattemptTest");
        assertEquals(CMSWebviewActivity.class, device.current().getClass());
        // The reattempt opens the CMS web page, whose URL starts from the server's base URL and
        // carries the test id and an attempt number.
        assertEquals(server.baseUrl() + "web/page?hash={hash}&test=2&attempt=3", device.current().getIntent().getStringExtra("PARAM_CMS_URL"));
    }

    @Test
    public void studentSharesTheScoreCard() {
        Activity screen = openResult(STUDENT, 1, 2, 0, false);
        screen.findViewById(R.id.llShareWhatsAppButton).performClick();
        // The share button starts a chooser, recorded by the application shadow; the actual
        // ACTION_SEND, with the score text and an attached stream, is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I scored 42/50 in Weekly test: Quadratics", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void parentSeesTheChildsResultWithoutReattempt() {
        Activity screen = openResult(PARENT, 2, 1, 1, true);
        assertEquals("34.00", text(screen.findViewById(R.id.cv_last_attempt_ongoing), R.id.tv_obtained_marks_ongoing));
        // Same test and attempts as the student case, but for the parent both the reattempt button
        // and the attempts-left row are GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.btnReattemptTest).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llAttemptsLeft).getVisibility());
    }

    @Test
    public void errorListUpdatesTheContactsAndCloses() {
        SignIn.as(server, TUTOR);
        device.start();
        ArrayList<ContactErrorModel> errors = new ArrayList<>();
        errors.add(gson.fromJson("{\"name\":\"Neha\",\"mobile\":\"12345\",\"error\":\"Invalid mobile number\"}", ContactErrorModel.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentErrorListInfoActivity.class)
                .putParcelableArrayListExtra("extra_param_error_list", errors)
                .putExtra("extra_param_footer", new Footer("Correct the numbers and update", new Footer.Cta("UPDATE", "Update", null)))
                .putExtra("extra_param_batch_code", "C10MATHS");
        // The screen gets one rejected contact, a footer whose Cta has a null third value, and the
        // batch code used in the update request.
        Activity screen = device.open(intent);
        assertEquals("1 contacts could not be added", text("tvErrorCount"));
        assertNotNull(device.find("Invalid mobile number"));
        // The first update resends 12345 unchanged.
        device.tap("btnCta");
        assertFalse(screen.isFinishing()); // the server refused 12345
        device.type("et_mobile", "9000000077");
        device.tap("btnCta");
        // Once the corrected number is accepted, the screen finishes with RESULT_OK, and the log
        // shows the contacts POST for batch C10MATHS returning 200.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("POST /api/v1/batches/C10MATHS/students/contacts -> 200")));
    }
}
