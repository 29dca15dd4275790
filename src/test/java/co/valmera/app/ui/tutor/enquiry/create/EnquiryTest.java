/*
 * Exercises the tutor's enquiry form and the lead-assignment picker against a local backend. Each
 * test signs in, then opens a screen through open() with its extras; the screen's result is read
 * through Robolectric shadows and toasts. For the add form, stored() parses the "enquiry stored "
 * log lines back into JSON to check every field that reached the server. The picker is checked
 * both as an assignment, seen in the server log, and as a selection returned to the caller.
 */
package co.valmera.app.ui.tutor.enquiry.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import device.Device;
import device.SignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The tutor adds enquiries and assigns leads; the server's seed holds enquiries 1 and 2. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EnquiryTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signInTutor() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The copy constructor keeps the caller's extras, and setClass then aims the copy at the
     * wanted screen in the test application, so one helper serves both forms.
     */
    private Activity open(Class<? extends Activity> screen, Intent extras) {
        return device.open(new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /** The enquiries the server stored, from its log. */
    private List<JsonObject> stored() {
        List<JsonObject> rows = new ArrayList<>();
        for (String line : server.log()) {
            // substring(15) removes the 15-character prefix "enquiry stored ", leaving the JSON
            // body; other log lines are skipped.
            if (line.startsWith("enquiry stored ")) rows.add(JsonParser.parseString(line.substring(15)).getAsJsonObject());
        }
        return rows;
    }

    @Test
    public void addsTwoEnquiries() {
        Activity form = open(AddEnquiryActivity.class, new Intent());
        device.type("et_name", "Asha Rao");
        device.type("et_mobile", "9000000201");
        device.type("et_subject", "Chemistry");
        device.type("et_source", "Walk-in");
        // Picks the second status entry, which is stored as "Interested" in the assertions below.
        device.item("sp_status", 1);
        device.type("et_follow_up_date", "2027-01-05");
        device.tap("btn_save");
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Enquiry added", ShadowToast.getTextOfLatestToast());

        // The second enquiry fills nothing by hand: name and mobile come only from the PARAM_NAME
        // and PARAM_MOBILE extras, which shows the form prefills from them.
        open(AddEnquiryActivity.class, new Intent().putExtra("PARAM_NAME", "Vik Das").putExtra("PARAM_MOBILE", "9000000202"));
        device.tap("btn_save");

        List<JsonObject> rows = stored();
        assertEquals(2, rows.size());
        JsonObject first = rows.get(0);
        assertEquals("Asha Rao", first.get("name").getAsString());
        assertEquals("9000000201", first.get("mobile").getAsString());
        assertEquals("Chemistry", first.get("subject").getAsString());
        assertEquals("Walk-in", first.get("source").getAsString());
        assertEquals("Interested", first.get("status").getAsString());
        // followUpType and assignedTo were never entered, so "Call" and 1 are what the form or
        // server supplies by default for this tutor.
        assertEquals("Call", first.get("followUpType").getAsString());
        assertEquals(1, first.get("assignedTo").getAsInt());
        // The seed already holds enquiries 1 and 2, so the first new one is given id 3.
        assertEquals(3, first.get("id").getAsInt());
        assertEquals("Vik Das", rows.get(1).get("name").getAsString());
        assertEquals("9000000202", rows.get(1).get("mobile").getAsString());
    }

    @Test
    public void anEmptyNameOrMobileIsRefused() {
        Activity form = open(AddEnquiryActivity.class, new Intent().putExtra("PARAM_MOBILE", "9000000201"));
        device.tap("btn_save");
        // getError returns a CharSequence, and String.valueOf turns it into a plain string (or
        // "null" when no error is set), so it can be compared with the message.
        assertEquals("This field is required", String.valueOf(((EditText) form.findViewById(R.id.et_name)).getError()));
        device.type("et_name", "Asha Rao");
        device.type("et_mobile", "");
        device.tap("btn_save");
        assertEquals("This field is required", String.valueOf(((EditText) form.findViewById(R.id.et_mobile)).getError()));
        // Both refusals happen before anything is sent: the form stays open and the log holds no
        // stored enquiry.
        assertFalse(form.isFinishing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aRefusedEnquiryShowsTheErrorAndKeepsTheForm() {
        Activity form = open(AddEnquiryActivity.class, new Intent().putExtra("PARAM_NAME", "Asha Rao").putExtra("PARAM_MOBILE", "12345"));
        device.tap("btn_save");
        // A five-digit mobile gives this toast while the form stays open with the typed name
        // intact, so the user can correct it without retyping.
        assertEquals("Enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("Asha Rao", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void assignsLeadsToAPickedTutor() {
        // PARAM_TYPE 2 runs the picker as an assignment for the enquiry ids in param_send_json;
        // picking the first tutor and Submit must record the assignment on the server.
        Activity picker = open(AssignLeadActivity.class, new Intent().putExtra("PARAM_TYPE", 2)
                .putExtra("param_send_json", "{\"enquiryIds\":[1,2]}"));
        assertFalse(device.screen().contains("option_1")); // "Add new" needs a premium plan
        device.item("rv_items", 0);
        device.tap("Submit");
        // The exact log line shows both enquiries went to tutor 1 in one request.
        assertTrue(server.log().contains("enquiries [1,2] assigned to 1"));
        assertTrue(picker.isFinishing());
        assertEquals("Enquiry assigned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksATutorForTheCaller() {
        // PARAM_TYPE 1 only selects: nothing is assigned, and the picked tutor comes back as a
        // Selectable in param_selected_item.
        Activity picker = open(AssignLeadActivity.class, new Intent().putExtra("PARAM_TYPE", 1));
        device.item("rv_items", 0);
        device.tap("Submit");
        assertTrue(picker.isFinishing());
        Selectable picked = shadowOf(picker).getResultIntent().getParcelableExtra("param_selected_item");
        assertNotNull(picked);
        assertEquals("1", picked.getItemId());
        assertEquals("Tara Tutor", picked.getItemName());
    }
}
