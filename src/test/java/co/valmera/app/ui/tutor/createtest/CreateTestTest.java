/*
 * Drives the create-test wizard on a simulated device against a local backend, then checks what
 * the server stored. Each test opens the wizard for a batch built in code and fills the
 * name-and-type step with typeStep. It then walks that type's steps and submits, and stored()
 * reads the tests back out of the server log as JSON, so the assertions check what reached the
 * server. Setup runs in a fixed order: base URL property, then sign-in, then device start. JUnit
 * makes a new instance for each test method, so every test gets its own server, and @After stops
 * it.
 */
package co.valmera.app.ui.tutor.createtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import device.Device;
import device.SignIn;

import helpers.DateFormatUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The tutor assigns tests to the seeded batches: C10MATHS teaches Mathematics and Physics, C8ENG no subject yet. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateTestTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signInTutor() {
        // Set before sign-in and device start, so anything reading valmera.baseUrl while the app
        // starts sees this test's server.
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only the id, code and name are set, and the name reuses the code. The batch travels as the
     * param_batch_details extra, and the returned activity is what the tests later check for
     * finishing and a result intent.
     */
    private Activity openWizard(int batchId, String code) {
        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchId(batchId);
        batch.setBatchCode(code);
        batch.setName(code);
        return device.open(new Intent(RuntimeEnvironment.getApplication(), CreateTestActivity.class).putExtra("param_batch_details", batch));
    }

    /**
     * Fills the first step: the name field, then the type picked by its visible label (Offline,
     * Online or Practice paper), then Next, after which each test goes on with that type's steps.
     */
    private void typeStep(String name, String type) {
        device.type("et_test_name", name);
        device.tap(type);
        device.tap("btn_next");
    }

    /** The tests the server stored, from its log. */
    private List<JsonObject> stored() {
        List<JsonObject> rows = new ArrayList<>();
        for (String line : server.log()) {
            // Only lines starting with "test stored " count, and substring(12) drops exactly that
            // 12-character prefix to leave the JSON. Rows keep log order, so get(0) is the first
            // test stored in the run.
            if (line.startsWith("test stored ")) rows.add(JsonParser.parseString(line.substring(12)).getAsJsonObject());
        }
        return rows;
    }

    private static String at(String localTime) throws Exception {
        // The local date and time is parsed in the JVM's default time zone to epoch milliseconds
        // and then formatted by DateFormatUtils.formatTimestamp. The expected value therefore
        // follows that helper's format instead of a hand-written string.
        return DateFormatUtils.formatTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(localTime).getTime());
    }

    @Test
    public void assignsAnOfflineTestAtItsDateAndTime() throws Exception {
        Activity wizard = openWizard(1, "C10MATHS");
        typeStep("Unit test 1", "Offline");
        device.type("et_date", "2027-01-05");
        device.type("et_time", "10:30");
        device.tap("btn_submit");

        JsonObject test = stored().get(0);
        assertEquals("Unit test 1", test.get("testName").getAsString());
        // Offline is stored as testType 2 here; the tests below show Online as 1 and Practice
        // paper as 3.
        assertEquals(2, test.get("testType").getAsInt());
        assertEquals(1, test.get("batchId").getAsInt());
        assertEquals(at("2027-01-05 10:30"), test.get("startTime").getAsString());
        assertTrue(wizard.isFinishing());
        // Submitting finishes the wizard with the created test in the param_test extra. Its
        // batchTestId must equal the id the server stored, which ties the returned model to the
        // stored row.
        TestBaseModel returned = shadowOf(wizard).getResultIntent().getParcelableExtra("param_test");
        assertEquals(test.get("batchTestId").getAsInt(), (int) returned.getBatchTestId());
    }

    @Test
    public void assignsAnOnlineTestThroughSubjectChapterAndTopics() throws Exception {
        openWizard(1, "C10MATHS");
        typeStep("Motion quiz", "Online");
        device.item("rv_items", 1);          // Physics
        device.tap("btn_done");
        device.item("lv_items", 0);          // Motion
        device.tap("btn_done");
        device.item("lv_items", 0);          // Speed and velocity
        device.item("lv_items", 1);          // Acceleration
        device.tap("btn_done");
        device.type("et_date", "2027-02-01");
        device.type("et_time", "18:00");
        device.tap("btn_submit");

        JsonObject test = stored().get(0);
        assertEquals(1, test.get("testType").getAsInt());
        // Subject 2, chapter 3 and topics 6 and 7 are the seed ids of the items picked by position
        // above. JsonElement.toString prints the array compactly, hence "[6,7]" with no space.
        assertEquals(2, test.get("subjectId").getAsInt());
        assertEquals(3, test.get("chapterId").getAsInt());
        assertEquals("[6,7]", test.get("topicIds").toString());
        assertEquals(at("2027-02-01 18:00"), test.get("endTime").getAsString());
    }

    /** Fills the practice paper step; the system's document picker answers with a 2 KB file. */
    private Activity practicePaper() throws IOException {
        Activity wizard = openWizard(1, "C10MATHS");
        typeStep("Practice set 3", "Practice paper");
        device.type("et_total_marks", "40");
        device.type("et_passing_marks", "16");
        device.type("et_negative_marks", "0.25");
        device.type("et_duration", "45");
        File paper = File.createTempFile("paper", ".pdf");
        // Writes 2048 zero bytes to a temp file, and the next statement delivers its file URI to
        // onActivityResult with RESULT_OK, so no picker screen runs in the test.
        Files.write(paper.toPath(), new byte[2048]);
        ((CreateTestActivity) wizard).onActivityResult(234, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(paper)));
        return wizard;
    }

    @Test
    public void uploadsAndSavesAPracticePaper() throws IOException {
        Activity wizard = practicePaper();
        device.tap("btn_save");

        JsonObject test = stored().get(0);
        assertEquals(3, test.get("testType").getAsInt());
        assertEquals(40, test.get("totalMarks").getAsInt());
        assertEquals(16, test.get("passingMarks").getAsInt());
        assertEquals(0.25, test.get("negativeMarks").getAsDouble(), 0);
        assertEquals(45, test.get("duration").getAsInt());
        String url = test.getAsJsonArray("questionPaperUrls").get(0).getAsString();
        // The URL is the assertion message, so a mismatch prints it. The base URL is joined
        // directly with files/1/paper, so the stored link points at this test's own server.
        assertTrue(url, url.startsWith(server.baseUrl() + "files/1/paper"));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aFailedUploadOffersToTryAgain() throws IOException {
        practicePaper();
        // Stopping the server after the form is filled makes the save's upload fail, which must
        // bring up the failure message about the selected files.
        server.stop();
        device.tap("btn_save");
        assertTrue(device.screen().contains("The selected files failed to upload"));
        server.restart();
        device.tap("TRY AGAIN");
        // After the restart, TRY AGAIN must leave exactly one stored row: the failed save stored
        // nothing and the retry stores once.
        assertEquals(1, stored().size());
    }

    @Test
    public void backReturnsToThePreviousStep() {
        Activity wizard = openWizard(1, "C10MATHS");
        typeStep("Quiz", "Online");
        device.item("rv_items", 0);
        device.tap("btn_done");
        // Back goes one step at a time: from the chapter step to the subject step with the earlier
        // pick still checked, then to the name step, and a third back finishes the wizard.
        device.back();
        assertTrue(device.screen().contains("\"Mathematics\" [checked]"));
        device.back();
        assertTrue(device.screen().contains("et_test_name"));
        device.back();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aBatchWithoutSubjectsAsksForThem() {
        openWizard(3, "C8ENG");
        typeStep("Quiz", "Online");
        // Batch 3 has no subject yet, so picking Online brings up a Missing info prompt whose
        // action opens the batch update screen. That screen is matched by simple class name.
        assertTrue(device.screen().contains("Missing info"));
        device.tap("Add batch details");
        assertEquals("UpdateBatchActivity", device.current().getClass().getSimpleName());
    }
}
