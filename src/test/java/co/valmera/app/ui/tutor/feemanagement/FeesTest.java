/*
 * Checks the tutor's fee screens, reached from the drawer, against the seeded instalments. Each
 * test opens Payments, or fails it on purpose, and reads the result straight from the tab
 * fragments, which are found by tag. students() takes the names from the adapter's transactions,
 * so rows off screen count too, and text() reads a view inside the tab. Totals follow the seed: an
 * instalment of 1,000 plus 18% tax is 1,180.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;

import device.Device;
import device.SignIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The tutor's fees from the drawer, on the seed: 21 overdue instalments (Sam's 1,500 with tax in it,
 * five of 1,000 + 18% tax for each of four Class 9 Science students) and 5 upcoming ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FeesTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void openPayments() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
        // Setup ends with the drawer open, so every test starts by tapping an entry in it.
        device.tap("Open menu");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void unpaidListShowsItsTotalAndNarrowsBySearchAndBatch() {
        device.tap("Payments");
        // 1,500 for Sam plus 20 instalments of 1,180 for the four Class 9 students gives 1,500 +
        // 23,600 = 25,100. Only 20 of the 21 rows are loaded on the first page.
        assertEquals("₹25,100", text("unpaid", R.id.tv_total_amount));
        assertEquals(20, students("unpaid").size());

        device.tap("tv_search");
        device.type("search_src_text", "divya");
        // The list holds one row per instalment, so Divya's five overdue instalments show as five
        // rows, totalling 5 × 1,180 = 5,900.
        assertEquals(Collections.nCopies(5, "Divya Menon"), students("unpaid"));
        assertEquals("₹5,900", text("unpaid", R.id.tv_total_amount));

        // The search is cleared first so the batch filter alone narrows the list, down to Sam's
        // single 1,500 instalment.
        device.type("search_src_text", "");
        device.tap("Filter");
        device.tap("Class 10 Maths");
        device.tap("Apply");
        assertEquals(List.of("Sam Student"), students("unpaid"));
        assertEquals("₹1,500", text("unpaid", R.id.tv_total_amount));
    }

    @Test
    public void upcomingTabListsTheInstalmentsNotYetDue() {
        device.tap("Payments");
        device.tap("Upcoming");
        assertEquals(List.of("Asha Rao", "Bilal Khan", "Chen Li", "Divya Menon", "Sam Student"), students("upcoming"));
        // Four upcoming instalments of 1,180 plus Sam's 1,500: 4,720 + 1,500 = 6,220.
        assertEquals("₹6,220", text("upcoming", R.id.tv_total_amount));
    }

    @Test
    public void remindSendsTheReminderToTheServer() {
        device.tap("Payments");
        device.tap("Remind");
        assertEquals("Reminder sent successfully!!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log().contains("fee reminder to Sam Student for instalment 1"));
    }

    @Test
    public void aStudentsRowOpensTheirInstalmentsWithTax() {
        device.tap("Payments");
        // In this seed the unpaid list's second row belongs to Asha Rao.
        device.item("rv_unpaid_upcoming", 1);
        String screen = device.screen();
        assertTrue(screen.contains("\"Asha Rao\""));
        // Asha has six instalments of 1,180: 7,080 in all, of which five (5,900) are overdue; each
        // row shows its own 1,180 with tax.
        assertTrue(screen.contains("tv_total_fees MaterialTextView \"Total fees: ₹7,080\""));
        assertTrue(screen.contains("tv_overdue_amount MaterialTextView \"Overdue: ₹5,900\""));
        assertTrue(screen.contains("tv_total_amount MaterialTextView \"₹1,180\""));
        assertTrue(screen.contains("tv_instalment_status MaterialTextView \"UNPAID\""));

        device.item("rv_instalments", 0);
        device.tap("Send");
        assertEquals("Reminder sent successfully", ShadowToast.getTextOfLatestToast());
        // The whole log is the assertion message, so a missing reminder line prints what the
        // server did receive.
        assertTrue(server.log().toString(), server.log().contains("fee reminder to Asha Rao for instalment 4"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        device.tap("Payments");
        assertEquals(20, students("unpaid").size());
        // Scrolling to the end fetches the next page, adding the 21st instalment, Divya's, at
        // index 20.
        device.scroll("nested_scroll_view");
        List<String> students = students("unpaid");
        assertEquals(21, students.size());
        assertEquals("Divya Menon", students.get(20));
    }

    @Test
    public void aFailedLoadOffersAReload() {
        server.stop();
        device.tap("Payments");
        assertEquals("Connection error. Please try again.", ShadowToast.getTextOfLatestToast());
        server.restart();
        // After the failed load, tapping the empty-state view reloads, now reaching the restarted
        // server.
        device.tap("tv_no_transactions");
        assertEquals(20, students("unpaid").size());
    }

    private FeeListFragment tab(String tag) {
        // Works only while PaymentsActivity is the current screen; the tabs are found by the tags
        // "unpaid" and "upcoming".
        return (FeeListFragment) ((PaymentsActivity) device.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(String tag, int id) {
        return ((TextView) tab(tag).requireView().findViewById(id)).getText().toString();
    }

    private List<String> students(String tag) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data instead of the views, so every loaded row is counted whether or
        // not it is laid out.
        for (FeeTransaction t : tab(tag).adapter.getTransactions()) names.add(t.getStudent().getName());
        return names;
    }
}
