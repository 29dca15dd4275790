/*
 * Drives the tutor's live-class pickers against a seeded server. The course list loads a page at a
 * time as it scrolls, narrows after a pause in typing, and returns the selection. The folder
 * picker walks into subfolders and returns the chosen folder, and the live class screen's leave
 * dialog acts only on yes. Each test signs in as the tutor and starts the device, then opens the
 * screen under test on top of the home. courses() reads the adapter's data, and folders() reads
 * the rows laid out.
 */
package co.valmera.app.ui.common.liveClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel;
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity;

import com.google.gson.Gson;

import courselist.CourseListLiveAdapter;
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

/** The tutor picks courses and folders for a live class and leaves one; the seed holds 14 courses. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveClassPickersTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void signInAsTutor() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
        device.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void picksCoursesPageByPage() {
        // One course is passed in already selected; its id 5 leads the returned list.
        ArrayList<LiveCourseModel> passed = new ArrayList<>(List.of(new Gson().fromJson(
                "{\"courseId\": 5, \"courseName\": \"English Grammar\", \"isSelected\": true}", LiveCourseModel.class)));
        Activity picker = device.open(new Intent(device.current(), CourseListLiveActivity.class)
                .putExtra("PARAM_ENTITY_ID", 3).putParcelableArrayListExtra("PARAM_COURSE_LIST", passed));
        List<String> rows = courses();
        assertEquals(List.of("Chemistry Essentials", "English Grammar", "Algebra Basics"), rows.subList(0, 3));
        // The first page holds 10 of the 14 seeded courses.
        assertEquals(10, rows.size());

        RecyclerView list = device.current().findViewById(R.id.rv_course_list);
        // Scrolling to the first page's last row loads the next page, bringing the count to 14.
        list.smoothScrollToPosition(9);
        device.waitIdle();
        assertEquals(14, courses().size());
        assertEquals("Number Theory", courses().get(13));

        // Position 13 is the fourteenth course, the last row of the second page.
        device.item("rv_course_list", 13);
        device.tap("btn_proceed");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<Integer> picked = new ArrayList<>();
        for (LiveCourseModel c : shadowOf(picker).getResultIntent().<LiveCourseModel>getParcelableArrayListExtra("PARAM_COURSE_LIST")) {
            picked.add(c.getCourseId());
        }
        // The passed course comes first, then course 3, which was selected without a tap, then the
        // tapped row's id 14.
        assertEquals(List.of(5, 3, 14), picked);
    }

    @Test
    public void aSearchNarrowsAfterItsPause() throws InterruptedException {
        device.open(new Intent(device.current(), CourseListLiveActivity.class).putExtra("PARAM_ENTITY_ID", 3));
        device.tap("layout_search_container");
        device.type("search_src_text", "bio");
        // The search runs only after a pause in typing. Sleeping 700 ms of real time outlasts that
        // pause, and waitIdle then delivers the server's result.
        Thread.sleep(700);
        device.waitIdle();
        assertEquals(List.of("Chemistry Essentials", "Biology Foundations"), courses());
    }

    @Test
    public void proceedWithNothingPickedSaysSo() {
        device.open(new Intent(device.current(), CourseListLiveActivity.class));
        // Tapping the same row twice selects and then deselects it, leaving nothing picked.
        device.item("rv_course_list", 0);
        device.item("rv_course_list", 0);
        device.tap("btn_proceed");
        assertEquals("Please select at least one course", ShadowToast.getTextOfLatestToast());
        assertSame(CourseListLiveActivity.class, device.current().getClass());
    }

    @Test
    public void picksAFolderAfterGoingIntoAChild() {
        Intent intent = new Intent(device.current(), GlobalFolderActivity.class)
                .putIntegerArrayListExtra("param_course_ids", new ArrayList<>(List.of(1, 7)));
        Activity picker = device.open(intent);
        assertEquals(List.of("Chapter 1: Expressions", "Chapter 2: Equations", "Triangles"), folders());
        device.tap("Chapter 1: Expressions");
        device.tap("Worked examples");
        assertEquals(List.of("Recorded classes"), folders());
        // Back climbs a single level, to the children of the first chapter, not to the top.
        device.back();
        assertEquals(List.of("Practice sheets", "Worked examples"), folders());
        // Row 1 is the worked examples folder; picking it ends the picker with its id 3 and its
        // name.
        device.item("rv_folders", 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("param_parent_folder_id", -1));
        assertEquals("Worked examples", shadowOf(picker).getResultIntent().getStringExtra("param_parent_folder_name"));
    }

    @Test
    public void noCourseIdsCloseTheFolderPicker() {
        Activity home = device.current();
        // Without course ids the picker shows the toast and closes at once, leaving the home
        // current.
        device.open(new Intent(home, GlobalFolderActivity.class));
        assertEquals("No course found", ShadowToast.getTextOfLatestToast());
        assertSame(home, device.current());
    }

    @Test
    public void theLeaveDialogClosesTheClassOnlyOnYes() {
        Activity home = device.current();
        device.open(new Intent(home, AgoraLiveClassesActivity.class));
        device.tap("btn_leave_live");
        // The negative button leaves the class screen open; the back press then leads to the same
        // dialog, whose positive button closes the class.
        device.tap("btn_action_negative");
        assertSame(AgoraLiveClassesActivity.class, device.current().getClass());
        device.back();
        device.tap("btn_action_positive");
        assertNotSame(AgoraLiveClassesActivity.class, device.current().getClass());
        assertSame(home, device.current());
    }

    private List<String> courses() {
        RecyclerView list = device.current().findViewById(R.id.rv_course_list);
        List<String> names = new ArrayList<>();
        // Reads the adapter's data, so rows not yet laid out are included, unlike folders().
        for (LiveCourseModel c : ((CourseListLiveAdapter) list.getAdapter()).getCourses()) names.add(c.getCourseName());
        return names;
    }

    /** The folder names of the list on screen. */
    private List<String> folders() {
        RecyclerView list = (RecyclerView) device.find("rv_folders");
        List<String> names = new ArrayList<>();
        // Only child views attached to the RecyclerView are read, so rows outside the laid-out
        // range are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_folder_name)).getText().toString());
        }
        return names;
    }
}
