/*
 * Checks the timetable tab on the seed's dates. Each test points the app at the server, then
 * openTimetable signs in the wanted user, starts the device and opens the tab. rows() reads every
 * event name by binding a fresh view holder for each adapter position, so the asserted lists
 * include rows outside the visible area. Date positions are picked through the date strip by
 * index, and search and filter results are compared as exact, ordered lists.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

import device.Device;
import device.SignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The tutor's timetable tab against the seed: today holds a class, a test and an event. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TimeTableTest {
    private final BackendServer server = BackendServer.start(0);
    private static final String TUTOR = "9000000001";
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
    }

    /** Starts the app logged in as the seeded user with this mobile and opens the timetable tab. */
    private void openTimetable(String mobile) {
        // Sign-in happens here rather than in setup because one test signs in as a student instead
        // of the tutor.
        SignIn.as(server, mobile);
        device.start();
        device.tap("Timetable");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheEventsOfThePickedDate() {
        openTimetable(TUTOR);
        assertEquals(List.of("Algebra revision", "Weekly test: Quadratics", "Parent-teacher meeting"), rows());
        // Picking another position in the date strip replaces the rows with that date's events, in
        // the order the server gives.
        device.item("rv_date_select", 31);
        assertEquals(List.of("Geometry"), rows());
        device.item("rv_date_select", 29);
        assertEquals(List.of("Trigonometry"), rows());
    }

    @Test
    public void searchNarrowsTheList() {
        openTimetable(TUTOR);
        device.tap("tvSearch");
        device.type("search_src_text", "meeting");
        sleep(800); // the search waits 750 ms after the last keystroke, on Rx's computation thread
        // After the sleep covers the 750 ms wait, waitIdle runs the main looper so the filtered
        // result reaches the adapter before rows() reads it.
        device.waitIdle();
        assertEquals(List.of("Parent-teacher meeting"), rows());
    }

    @Test
    public void filterNarrowsTheList() {
        openTimetable(TUTOR);
        device.tap("iv_filter");
        // The filter taps toggle Tests and Events, after which Apply leaves only the test and the
        // event, dropping the class.
        device.tap("Tests");
        device.tap("Events");
        device.tap("Apply");
        assertEquals(List.of("Weekly test: Quadratics", "Parent-teacher meeting"), rows());
    }

    @Test
    public void deleteRemovesTheEvent() {
        openTimetable(TUTOR);
        device.tap("iv_options");
        device.tap("Delete event");
        // Options on the first row, Algebra revision, lead to a confirmation whose Delete removes
        // it from the list at once.
        device.tap("Delete");
        assertEquals(List.of("Weekly test: Quadratics", "Parent-teacher meeting"), rows());
        // Moving to another date and then to position 30 reloads the list; the class is still
        // gone, so the delete was stored on the server rather than only in the adapter.
        device.item("rv_date_select", 31);
        device.item("rv_date_select", 30);
        assertEquals(List.of("Weekly test: Quadratics", "Parent-teacher meeting"), rows());
    }

    @Test
    public void aStudentReadsItWithoutEditOptions() {
        openTimetable("9000000002");
        assertEquals(List.of("Algebra revision", "Weekly test: Quadratics", "Parent-teacher meeting"), rows());
        // indexOf returns -1 when the text is absent: the student sees the same events but no
        // options icon.
        assertEquals(-1, device.screen().indexOf("iv_options"));
    }

    @Test
    public void aFailedLoadSaysSo() {
        openTimetable(TUTOR);
        server.stop();
        // With the server stopped, picking a date triggers a load that fails with this toast.
        device.item("rv_date_select", 31);
        assertEquals("Connection error. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The names of the timetable's rows, all of them, whether on screen or not. */
    private List<String> rows() {
        RecyclerView list = device.current().findViewById(R.id.rv_timetable);
        TimeTableAdapter adapter = (TimeTableAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a new holder of view type 0 created against the list.
            // This reads all names, but it relies on each row binding as an EventViewHolder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.onBindViewHolder((TimeTableAdapter.EventViewHolder) holder, i);
            names.add(((android.widget.TextView) holder.itemView.findViewById(R.id.tv_event_name)).getText().toString());
        }
        return names;
    }
}
