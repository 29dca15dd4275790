/*
 * Checks the tutor home screen and its drawer against the local backend. Setup only points the app
 * at the server and signs in; each test starts the device itself, so a test can stop the server
 * before the first load. The helpers read the current HomeActivity, its toolbar and its bottom
 * navigation menu, and tabs() turns the menu into one string for comparison.
 */
package co.valmera.app.ui.tutor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The tutor starts logged in and reaches the home with the server's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TutorHomeTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    /**
     * The device is not started here, unlike the other screens' setups, because
     * offersARetryWhenTheTabsFailToLoad must stop the server first.
     */
    @Before
    public void signIn() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        SignIn.as(server, "9000000001");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void opensWithTheServersTabsAndSwitchesThem() {
        device.start();
        assertTrue(device.current() instanceof HomeActivity);
        // The tab titles come from the server, so this string shows the load succeeded.
        assertEquals("Home Batches Timetable Profile", tabs());
        device.tap("Timetable");
        // getSelectedTab is zero-based in tab order: Timetable is 2 and Profile is 3.
        assertEquals(2, home().getSelectedTab());
        assertEquals("Timetable", toolbar().getSubtitle());
        device.tap("Profile");
        assertEquals(3, home().getSelectedTab());
    }

    @Test
    public void offersARetryWhenTheTabsFailToLoad() {
        server.stop();
        device.start();
        assertTrue(device.current() instanceof HomeActivity);
        assertEquals(View.VISIBLE, home().findViewById(R.id.layout_retry).getVisibility());
        // With the server down the menu stays empty, so tabs() returns an empty string.
        assertEquals("", tabs());

        server.restart();
        device.tap("Retry");
        assertEquals(View.GONE, home().findViewById(R.id.layout_retry).getVisibility());
        assertEquals("Home Batches Timetable Profile", tabs());
        // The retry also fills the toolbar title with the signed-in tutor's name.
        assertEquals("Tara Tutor", toolbar().getTitle());
    }

    @Test
    public void drawerShowsTheTutorAndLogOutReturnsToTheLanding() {
        device.start();
        device.tap("Open menu");
        assertTrue(device.screen().contains("tv_user_name MaterialTextView \"Tara Tutor\""));
        // Back closes the drawer before the toolbar menu is used for logout.
        device.back();
        device.menu("action_logout");
        assertTrue(device.current().getClass().getSimpleName().startsWith("Login"));
        assertFalse(ValmeraApplication.getInstance().getComponent().dataManager().isLoggedIn());
    }

    private HomeActivity home() {
        return (HomeActivity) device.current();
    }

    private Toolbar toolbar() {
        return home().findViewById(R.id.toolbar_home);
    }

    private String tabs() {
        Menu menu = ((BottomNavigationView) home().findViewById(R.id.bottom_view)).getMenu();
        StringBuilder names = new StringBuilder();
        // Joins the menu titles with single spaces, with none before the first, e.g. "Home Batches
        // Timetable Profile".
        for (int i = 0; i < menu.size(); i++) names.append(i == 0 ? "" : " ").append(menu.getItem(i).getTitle());
        return names.toString();
    }
}
