/*
 * Signs in as the tutor against a fresh local server and drives the compose, recipient-details,
 * recipient-selection and chat screens. Each screen is started by class name from the current
 * activity through open, which waits for idle and returns the new current activity. Assertions
 * read adapter item counts, view text, toasts, activity results and the server's log lines.
 * openChat passes a DbParticipant for user 2 in conversation "1" as the chat window's parcel
 * extra.
 */
package co.valmera.app.ui.tutor.composemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;

import device.Device;
import device.SignIn;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The tutor composes to batches, picks recipients, filters chat recipients and chats. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MessagesTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signIn() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void composesToAllBatchesWithTheSmsCountAndSends() {
        Activity compose = open(new Intent().setClassName(device.current(), ComposeMessageActivity.class.getName()));
        // With no extras, compose starts addressed to all four batches, one capsule each.
        assertEquals(4, list(R.id.rv_recipients).getAdapter().getItemCount());
        device.type("et_message", "Test on Friday");
        // A short message costs one SMS per recipient; the 500 remaining comes from the server's
        // data.
        assertEquals("1 SMS per recipient · 500 SMS left", text(R.id.tv_sms_count));
        device.tap("b_send");
        // The log line numbers the broadcast and lists the batch ids in order.
        assertTrue(server.log().contains("broadcast #1 to batches [1, 2, 3, 4]: Test on Friday"));
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        assertTrue(compose.isDestroyed());
    }

    @Test
    public void removesRecipientCapsulesButNotTheLast() {
        open(new Intent().setClassName(device.current(), ComposeMessageActivity.class.getName()));
        // Four capsules minus three removals leaves one; the log below shows batch 4 survived, so
        // each tap removed the front capsule.
        device.tap("iv_remove");
        device.tap("iv_remove");
        device.tap("iv_remove");
        RecyclerView capsules = list(R.id.rv_recipients);
        assertEquals(1, capsules.getAdapter().getItemCount());
        // The last capsule's remove icon is hidden so that at least one recipient always stays.
        assertEquals(View.GONE, capsules.getChildAt(0).findViewById(R.id.iv_remove).getVisibility());
        device.type("et_message", "Lab day");
        device.tap("b_send");
        assertTrue(server.log().contains("broadcast #1 to batches [4]: Lab day"));
    }

    @Test
    public void picksRecipientsWithSearchAndSelectAll() {
        Activity details = open(new Intent().setClassName(device.current(), RecipientDetailsActivity.class.getName())
                .putExtra("PARAM_RECIPIENT_TYPE", "batch"));
        assertEquals("Batches (4)", text(R.id.tv_batches_label));
        device.tap("layout_search");
        // The search "10 sci" narrows the label from four batches to one.
        device.type("search_src_text", "10 sci");
        assertEquals("Batches (1)", text(R.id.tv_batches_label));
        // The single match is picked, then clearing the search brings back all four before select
        // all.
        device.item("rv_all_recipients", 0);
        device.type("search_src_text", "");
        device.tap("tv_recipient_select_all");
        assertEquals("Deselect all", text(R.id.tv_recipient_select_all));
        device.tap("b_done");
        assertEquals(143, shadowOf(details).getResultCode());
        // The result carries every selected model, all four, plus an all-selected flag of 1.
        ArrayList<RecipientModel> selected = shadowOf(details).getResultIntent().getParcelableArrayListExtra("PARAM_SELECTED_ARRAY");
        assertEquals(4, selected.size());
        assertEquals(1, shadowOf(details).getResultIntent().getIntExtra("PARAM_ALL_SELECTED", 0));
    }

    @Test
    public void filterSheetNarrowsTheRecipientsAndClears() {
        open(new Intent().setClassName(device.current(), SelectRecipientActivity.class.getName()));
        // Nine recipients are listed before any filter.
        assertEquals(9, list(R.id.rv_recipients).getAdapter().getItemCount());
        device.tap("tv_filter");
        device.tap("Parents");
        // Parents are chosen as the role, then the batch list is opened and its first batch
        // picked; the summary then reads one selected.
        device.tap("view_all_batches");
        device.item("rv_filters", 0);
        device.tap("b_done");
        assertEquals("Batches (1 selected)", ((TextView) device.find("batches_selected")).getText().toString());
        device.tap("apply_button");
        // Applying the filter leaves only the single parent in that batch.
        assertEquals(1, list(R.id.rv_recipients).getAdapter().getItemCount());
        assertTrue(device.screen().contains("Pat Parent"));

        device.tap("tv_filter");
        device.tap("clear_filters");
        device.tap("apply_button");
        // Clearing the filters and applying brings back all nine.
        assertEquals(9, list(R.id.rv_recipients).getAdapter().getItemCount());

        // a rotation re-creates the screen with the sheet open: the sheet closes, the list stays
        device.tap("tv_filter");
        // recreate() runs the same destroy-and-create path as a rotation.
        device.current().recreate();
        device.waitIdle();
        assertTrue(device.current() instanceof SelectRecipientActivity);
        // No fragment with the sheet's tag after re-creation means the sheet was not restored.
        assertNull(((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentByTag("filter_sheet"));
        assertEquals(9, list(R.id.rv_recipients).getAdapter().getItemCount());
    }

    @Test
    public void opensAConversationAndSendsAMessage() {
        openChat();
        assertEquals(2, list(R.id.rv_messages).getAdapter().getItemCount());
        device.type("et_message", "See you on Friday");
        device.tap("iv_send");
        // The sent message is added to the list, two plus one, and the input is emptied.
        assertEquals(3, list(R.id.rv_messages).getAdapter().getItemCount());
        assertEquals("", text(R.id.et_message));
        assertTrue(device.screen().contains("See you on Friday"));
        assertTrue(server.log().contains("POST /api/v1/conversations/1/messages -> 200"));
    }

    @Test
    public void refusesAnEmptyMessageBeforeAnyCall() {
        openChat();
        // An empty input is refused with a toast.
        device.tap("iv_send");
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        // Back closes the chat, so compose is started from the screen beneath it.
        device.back();
        open(new Intent().setClassName(device.current(), ComposeMessageActivity.class.getName()));
        device.tap("b_send");
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        // Neither send endpoint may appear in the log, which shows the empty check runs before any
        // request.
        assertFalse(server.log().stream().anyMatch(line -> line.startsWith("POST /api/v1/conversations/1/messages")
                || line.startsWith("POST /api/v1/messages/broadcast")));
    }

    private void openChat() {
        // userId 2 is the student, and conversation "1" is the one the POST path above targets.
        DbParticipant student = new DbParticipant();
        student.setUserId(2);
        student.setConversationId("1");
        open(new Intent().setClassName(device.current(), ChatWindowActivity.class.getName()).putExtra("Participant_Parcel", student));
    }

    /**
     * Returns whatever is current after idle, which is the started screen only if it did not close
     * itself at once.
     */
    private Activity open(Intent intent) {
        device.current().startActivity(intent);
        device.waitIdle();
        return device.current();
    }

    private RecyclerView list(int id) {
        return device.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }
}
