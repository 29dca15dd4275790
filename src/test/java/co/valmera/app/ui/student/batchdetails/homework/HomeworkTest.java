/*
 * Drives the student homework detail screen under Robolectric against a local backend, and checks
 * views, toasts, activity results and the lines the server logs. Each test calls open, which signs
 * in, starts the Device and launches StudentHomeworkDetailActivity with a homework id and batch 1.
 * The helpers then read views from whichever activity is current. pickable writes files into a
 * temporary folder and sets valmera.pickerDir to it, so pickable must run before the picker is
 * opened, and the After step clears that property again.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;

import device.Device;
import device.SignIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** A student reads, answers and resubmits homework; approved homework and a parent's view are read-only. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeworkTest {
    /**
     * Sign-in mobiles for the student and the parent; the server log names the student as user 2.
     */
    private static final String STUDENT = "9000000002", PARENT = "9000000003";

    /**
     * JUnit creates this folder before each test and deletes it after; pickable fills it with the
     * files the picker offers.
     */
    @Rule
    public TemporaryFolder picked = new TemporaryFolder();

    /**
     * JUnit builds one instance per test method, so each test gets its own server, and open reads
     * that server's baseUrl.
     */
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @After
    public void stop() {
        server.stop();
        // A system property lives for the whole JVM, so without this a later test could still see
        // this test's picker directory.
        System.clearProperty("valmera.pickerDir");
    }

    @Test
    public void showsPendingHomeworkWithTheTutorsAttachments() {
        open(STUDENT, 1);
        assertEquals("Quadratic equations worksheet", text(R.id.tv_homework_name));
        assertEquals("By Tara Tutor", text(R.id.tv_assignee_name));
        // Only the shape is checked (two-digit day, three-letter month, four-digit year, a comma),
        // so the exact timestamp and the text after the comma can vary.
        assertTrue(text(R.id.tv_time).matches("\\d\\d \\w{3} \\d{4}, .*"));
        assertEquals("Pending", text(R.id.tv_hw_status));
        // Homework 1 arrives with two question attachments.
        assertEquals(2, list(R.id.rv_questions).getAdapter().getItemCount());
        assertEquals("Submit", text(R.id.b_submit));
    }

    @Test
    public void addsADocumentAndAPhotoAndSubmits() throws IOException {
        pickable("notes.pdf", "page.jpg");
        Activity homework = open(STUDENT, 1);
        addAnswer("ll_doc", "notes.pdf");
        addAnswer("ll_image", "page.jpg");
        assertEquals(2, list(R.id.rv_answers).getAdapter().getItemCount());
        device.tap("b_submit");
        // log() is a collection, so contains() needs the whole line to match exactly, including
        // the file order in which the photo comes before the document.
        assertTrue(server.log().contains("homework 1 submitted by user 2 with files [page.jpg, notes.pdf]"));
        // Dismissing the success dialog must finish the screen with RESULT_OK.
        device.tap("Dismiss");
        assertEquals(Activity.RESULT_OK, shadowOf(homework).getResultCode());
        assertTrue(homework.isDestroyed());
    }

    @Test
    public void resubmitsWithOneAnswerRemovedAndOneAdded() throws IOException {
        pickable("notes.pdf");
        open(STUDENT, 2);
        // Homework 2 already has answers, so the button reads Resubmit instead of Submit.
        assertEquals("Resubmit", text(R.id.b_submit));
        device.tap("ll_answers_edit");
        // In edit mode the first remove icon drops the answer that the log reports as id 1.
        device.tap("iv_remove_attachment");
        addAnswer("ll_doc", "notes.pdf");
        device.tap("b_submit");
        assertTrue(server.log().contains("homework 2 resubmitted by user 2: removed answers [1], added files [notes.pdf]"));
        assertTrue(device.screen().contains("Assignment resubmitted"));
    }

    @Test
    public void approvedHomeworkIsReadOnly() {
        open(STUDENT, 3);
        assertEquals("Approved", text(R.id.tv_hw_status));
        assertEquals("Well argued, good examples.", text(R.id.tv_remarks));
        // Each editing control must be GONE, not just disabled.
        for (int id : new int[] {R.id.b_submit, R.id.ll_answers_edit, R.id.ll_answers_add}) {
            assertEquals(View.GONE, device.current().findViewById(id).getVisibility());
        }
    }

    @Test
    public void aParentReadsTheChildsAnswersOnly() {
        open(PARENT, 2);
        // The heading counts the child's two answers on homework 2.
        assertEquals("Your child's answer (2)", text(R.id.tv_answers_heading));
        // Besides the editing controls, a parent also loses the submit container and the talk
        // entry.
        for (int id : new int[] {R.id.b_submit, R.id.ll_btn_submit, R.id.ll_answers_edit, R.id.ll_answers_add, R.id.ll_talk}) {
            assertEquals(View.GONE, device.current().findViewById(id).getVisibility());
        }
    }

    @Test
    public void talkToTutorOpensTheirConversation() {
        open(STUDENT, 1);
        device.tap("ll_talk");
        assertTrue(device.current() instanceof ChatWindowActivity);
        // The tutor's conversation opens with two messages.
        assertEquals(2, list(R.id.rv_messages).getAdapter().getItemCount());
    }

    @Test
    public void missingExtrasCloseTheScreenWithAnError() {
        SignIn.as(server, STUDENT);
        device.start();
        Activity home = device.current();
        // The intent deliberately carries no homework or batch id extras.
        home.startActivity(new Intent(home, StudentHomeworkDetailActivity.class));
        device.waitIdle();
        // Finding the home activity current again shows that the detail screen closed itself.
        assertEquals(home, device.current());
        assertEquals("Could not load the homework, please try again", ShadowToast.getTextOfLatestToast());
    }

    private Activity open(String mobile, int homeworkId) {
        // Set before sign-in and start so the app sends its requests to this test's server.
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, mobile);
        device.start();
        device.current().startActivity(new Intent(device.current(), StudentHomeworkDetailActivity.class)
                .putExtra("PARAM_HOMEWORK_ID", homeworkId).putExtra("PARAM_BATCH_ID", 1));
        // waitIdle lets the new activity finish creating and loading before its views are read.
        device.waitIdle();
        return device.current();
    }

    /** Answers through the attach sheet: the document or photo entry, then the file in the picker. */
    private void addAnswer(String entry, String file) {
        device.tap("ll_answers_add");
        device.tap(entry);
        device.tap(file);
        device.tap("Done");
    }

    private void pickable(String... names) throws IOException {
        // Each file is 2048 zero bytes; only the names are asserted.
        for (String name : names) Files.write(new File(picked.getRoot(), name).toPath(), new byte[2048]);
        System.setProperty("valmera.pickerDir", picked.getRoot().getPath());
    }

    /**
     * The lookup runs on the current activity, so call it only after the screen under test is in
     * front.
     */
    private RecyclerView list(int id) {
        return device.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }
}
