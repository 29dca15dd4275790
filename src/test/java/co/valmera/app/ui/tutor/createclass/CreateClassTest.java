/*
 * Opens CreateClassActivity for batch 1 with the extras its batch screens pass and a selected date
 * three days ahead. It fills the form and checks the toast, then the timetable. pickTime enters
 * times through the system time picker in text mode. After Timetable is tapped, classesOn moves
 * the date strip to a weekday, and classes reads each row by binding it into a fresh view holder.
 */
package co.valmera.app.ui.tutor.createclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

import device.Device;
import device.SignIn;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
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

/** The tutor adds classes to the seeded Class 10 Maths batch, opened as its batch screens open it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateClassTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();
    /**
     * Set when the instance is built, before openForm runs, so it is the same date passed in
     * PARAM_DATE_SELECTED.
     */
    private final LocalDate oneTimeDate = LocalDate.now().plusDays(3);

    @Before
    public void openForm() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
        device.open(new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class)
                .putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_BATCH_CODE", "C10MATHS").putExtra("PARAM_BATCH_NAME", "Class 10 Maths")
                .putExtra("PARAM_BATCH_OWNER_UID", 1).putExtra("PARAM_BATCH_OWNER_NAME", "Tara Tutor")
                .putExtra("PARAM_DATE_SELECTED", oneTimeDate.toString()));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aRegularClassOnTwoWeekdaysShowsOnThoseDays() {
        device.tap("Mon");
        device.tap("Wed");
        // In the default regular mode, the first day end time set to 11:30 am lengthens Monday,
        // while Wednesday keeps its default 09:00 to 10:00.
        pickTime("tv_day_end_time", "11", "30", 0);
        device.tap("ll_select_subject");
        device.tap("Physics");
        device.tap("ll_select_faculty");
        device.tap("Tara Tutor");
        device.tap("Done");
        assertEquals("Class created successfully", ShadowToast.getTextOfLatestToast());

        device.tap("Timetable");
        assertTrue(classesOn(DayOfWeek.MONDAY).contains("Physics 09:00-11:30"));
        assertTrue(classesOn(DayOfWeek.WEDNESDAY).contains("Physics 09:00-10:00"));
        // Tuesday was not picked, so no class appears on it.
        assertFalse(classesOn(DayOfWeek.TUESDAY).contains("Physics 09:00-10:00"));
    }

    @Test
    public void aOneTimeClassShowsOnItsDate() {
        device.tap("One-time");
        device.type("tv_class_name", "Revision");
        // ampm 1 is pm, so 5:00 becomes 17:00, as the timetable row below shows.
        pickTime("ll_start_time", "5", "00", 1);
        pickTime("ll_select_end_time", "6", "15", 1);
        device.tap("Done");
        assertEquals("Class created successfully", ShadowToast.getTextOfLatestToast());

        device.tap("Timetable");
        // Position 33 is three days after today's position 30, which is the one-time class's date.
        device.item("rv_date_select", 33);
        assertEquals(List.of("Revision 17:00-18:15"), classes());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        device.tap("One-time");
        device.type("tv_class_name", "Revision");
        pickTime("ll_start_time", "5", "00", 1);
        // 4:00 pm is before the 5:00 pm start.
        pickTime("ll_select_end_time", "4", "00", 1);
        device.tap("Done");
        assertEquals("The end time must be after the start time", ShadowToast.getTextOfLatestToast());
        assertTrue(device.current() instanceof CreateClassActivity);
    }

    @Test
    public void noDayPickedIsRefused() {
        // Done is tapped in regular mode with no weekday picked.
        device.tap("Done");
        assertEquals("Select at least one day for the class", ShadowToast.getTextOfLatestToast());
        // The server must never log added classes.
        assertTrue(server.log().stream().noneMatch(line -> line.startsWith("classes added")));
    }

    /** Sets a time in the system picker that the view opens, typed in its text mode (ampm 0 am, 1 pm). */
    private void pickTime(String view, String hour, String minute, int ampm) {
        device.tap(view);
        // Switches the clock dial to keyboard entry so hour and minute can be typed.
        device.tap("toggle_mode");
        device.type("input_hour", hour);
        device.type("input_minute", minute);
        device.item("am_pm_spinner", ampm);
        device.tap("OK");
    }

    /** The timetable's classes on the next such weekday (today included): "name start-end". */
    private List<String> classesOn(DayOfWeek day) {
        // nextOrSame counts today, so a day matching today's weekday stays on today.
        LocalDate date = LocalDate.now().with(TemporalAdjusters.nextOrSame(day));
        // Today sits at position 30 of the strip; for example, a Wednesday two days away is
        // position 32.
        device.item("rv_date_select", 30 + (int) (date.toEpochDay() - LocalDate.now().toEpochDay()));
        return classes();
    }

    private List<String> classes() {
        RecyclerView list = device.current().findViewById(R.id.rv_timetable);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is bound into a new holder of view type 0 instead of read from the
            // RecyclerView's children, so rows off screen are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            String time = ((android.widget.TextView) holder.itemView.findViewById(R.id.tv_event_time)).getText().toString();
            // " to " becomes "-", so "09:00 to 11:30" reads "09:00-11:30".
            rows.add(((android.widget.TextView) holder.itemView.findViewById(R.id.tv_event_name)).getText() + " " + time.replace(" to ", "-"));
        }
        return rows;
    }
}
