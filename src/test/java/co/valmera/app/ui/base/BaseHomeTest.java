/*
 * Checks the student's and the parent's home screens, reached by starting the app while signed in.
 * It covers the bottom tabs loaded from the backend, switching tabs through the pager, the
 * drawer's contents and actions, logging out, and a retry when the tabs fail to load. Each test
 * signs in as one of two seeded phone numbers and then starts the device. The helpers read tab
 * titles from the bottom navigation menu, count successful tab requests in the server's log, and
 * reach the app's DataManager.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import data.DataManager;
import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The student's and the parent's homes, reached logged in from the app's start, with their drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BaseHomeTest {
    /**
     * Seeded phone numbers for a student and a parent account.
     */
    private static final String STUDENT = "9000000002", PARENT = "9000000003";
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void studentHomeOpensWithTheServersTabsAndSwitchesThem() {
        SignIn.as(server, STUDENT);
        device.start();
        assertTrue(device.current() instanceof StudentHomeActivity);
        assertEquals("Home Batches Timetable Reports Profile", tabs());
        // the student's home takes the tabs the start loaded; the parent's loads them itself
        assertEquals(1, tabCalls());
        device.tap("Reports");
        // Reports is the fourth of Home, Batches, Timetable, Reports and Profile, so the pager
        // sits at index 3.
        assertEquals(3, pager().getCurrentItem());
        assertTrue(device.screen().contains("\"Reports\" [selected]"));
    }

    @Test
    public void parentHomeOpensWithTheServersTabsAndSwitchesThem() {
        SignIn.as(server, PARENT);
        device.start();
        assertTrue(device.current() instanceof ParentHomeActivity);
        assertEquals("Home Reports Timetable Profile", tabs());
        // Two requests: one made by the app's start and one made again by the parent's home.
        assertEquals(2, tabCalls());
        device.tap("Profile");
        // Profile is the fourth of the parent's four tabs, so the pager index is 3.
        assertEquals(3, pager().getCurrentItem());
    }

    @Test
    public void drawerShowsTheStudentAndOpensItsOptions() {
        SignIn.as(server, STUDENT);
        device.start();
        device.tap("Open menu");
        String drawer = device.screen();
        assertTrue(drawer.contains("tv_user_name MaterialTextView \"Sam Student\""));
        // The child switcher belongs only to the parent's drawer.
        assertFalse(drawer.contains("Switch child"));
        device.tap("Study material");
        assertTrue(device.current() instanceof FreeResourcesActivity);
    }

    @Test
    public void parentDrawerShowsTheChildInViewAndOffersTheChildren() {
        SignIn.as(server, PARENT);
        device.start();
        device.tap("Open menu");
        assertTrue(device.screen().contains("tv_user_name MaterialTextView \"Pat Parent\""));
        assertTrue(device.screen().contains("\"Viewing Sam Student\""));
        device.tap("Switch child");
        assertTrue(device.screen().contains("dialog BottomSheetDialog"));
        assertTrue(device.screen().contains("TextView \"Sam Student\""));
    }

    @Test
    public void logOutReturnsToTheLandingWithTheLoginCleared() {
        // The same logout checks run for each role in turn, each pass signing in and starting
        // afresh.
        for (String user : new String[] {STUDENT, PARENT}) {
            SignIn.as(server, user);
            device.start();
            device.menu("action_logout");
            // Matches by class name prefix, so any screen whose simple name starts with "Login"
            // passes.
            assertTrue(device.current().getClass().getSimpleName().startsWith("Login"));
            assertFalse(dataManager().isLoggedIn());
            assertNull(dataManager().getAccessToken());
        }
    }

    @Test
    public void tabsThatFailToLoadOfferARetry() {
        SignIn.as(server, PARENT);
        // Stopped after sign-in but before the start, so the tabs request fails and the bottom
        // menu stays empty.
        server.stop();
        device.start();
        assertTrue(device.current() instanceof ParentHomeActivity);
        assertEquals("", tabs());
        assertTrue(device.screen().contains("\"Retry\""));

        // After the restart, Retry requests the tabs again; the menu fills and the Retry control
        // goes away.
        server.restart();
        device.tap("Retry");
        assertEquals("Home Reports Timetable Profile", tabs());
        assertFalse(device.screen().contains("\"Retry\""));
    }

    private long tabCalls() {
        // Counts only exact log lines for a successful tabs GET, so failed attempts are not
        // counted.
        return server.log().stream().filter("GET /api/v1/tabs -> 200"::equals).count();
    }

    private DataManager dataManager() {
        return ValmeraApplication.getInstance().getComponent().dataManager();
    }

    private ViewPager pager() {
        return device.current().findViewById(R.id.view_pager_home);
    }

    private String tabs() {
        Menu menu = ((BottomNavigationView) device.current().findViewById(R.id.bottom_view)).getMenu();
        StringBuilder names = new StringBuilder();
        // Titles are joined by single spaces with none in front; an empty menu gives "".
        for (int i = 0; i < menu.size(); i++) names.append(i == 0 ? "" : " ").append(menu.getItem(i).getTitle());
        return names.toString();
    }
}
