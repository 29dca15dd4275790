package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;

import com.google.gson.Gson;

import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The homes' Home, Batches and Profile pages of each role, on the seed's data, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomePagesTest {
    private static final String TUTOR = "9000000001", STUDENT = "9000000002", PARENT = "9000000003";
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
    public void homePageListsTheCardsTheStartLoadedAndACardOpensItsDeeplink() {
        String[][] roles = {{STUDENT, "Premium plan, Welcome to Valmera Academy, Free notes"},
                {PARENT, "Welcome to Valmera Academy, Reading list"},
                {TUTOR, "Welcome to Valmera Academy, Teaching material"}};
        for (String[] role : roles) {
            SignIn.as(server, role[0]);
            device.start();
            assertEquals(role[1], String.join(", ", rows(R.id.ll_cards)));
            String[] cards = role[1].split(", ");
            device.tap(cards[cards.length - 1]);
            assertTrue(device.current() instanceof FreeResourcesActivity);
        }
        // the start fetched each home's cards; the pages read what it stored
        assertEquals(3, server.log().stream().filter(line -> line.startsWith("GET /api/v1/cards ")).count());
    }

    @Test
    public void aPaymentMethodsSheetClosesWhenTheHomeIsRecreated() {
        SignIn.as(server, STUDENT);
        device.start();
        StudentHomeActivity home = (StudentHomeActivity) device.current();
        home.showPaymentMethods(new Gson().fromJson("{\"data\":{\"showModal\":1,\"methods\":[{\"name\":\"UPI\"},{\"name\":\"Card\"}]}}",
                GatewaysPayloadData.class));
        device.waitIdle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("PaymentMethodBottomSheet"));
        // a rotation re-creates the home: the sheet, whose methods are gone, closes
        home.recreate();
        device.waitIdle();
        assertNull(((StudentHomeActivity) device.current()).getSupportFragmentManager().findFragmentByTag("PaymentMethodBottomSheet"));
    }

    @Test
    public void batchesPageListsTheUsersBatches() {
        SignIn.as(server, STUDENT);
        device.start();
        device.tap("Batches");
        assertEquals("[Class 10 Maths, Class 10 Science]", rows(R.id.ll_batches).toString());

        SignIn.as(server, TUTOR);
        device.start();
        device.tap("Batches");
        assertEquals("[Class 10 Maths, Class 10 Science, Class 8 English, Class 9 Science]", rows(R.id.ll_batches).toString());
    }

    @Test
    public void profilePageShowsTheUserAndTheBatchesWhichTheHomeCanFilter() {
        SignIn.as(server, STUDENT);
        device.start();
        device.tap("Profile");
        assertEquals("Sam Student", text(R.id.tv_profile_name));
        assertEquals("+919000000002 · student@valmera.test", text(R.id.tv_profile_contact));
        assertEquals("[Class 10 Maths, Class 10 Science]", rows(R.id.ll_profile_batches).toString());
        assertEquals(View.GONE, device.current().findViewById(R.id.fl_search_bar).getVisibility());

        HomeActionListener home = (HomeActionListener) device.current();
        home.filterBatches("science");
        assertEquals("[Class 10 Science]", rows(R.id.ll_profile_batches).toString());
        home.setSearchVisible(true);
        device.type("et_search", "");
        assertEquals("[Class 10 Maths, Class 10 Science]", rows(R.id.ll_profile_batches).toString());
    }

    @Test
    public void parentsSearchNarrowsTheLinkedStudents() {
        SignIn.as(server, PARENT);
        device.start();
        device.tap("Profile");
        assertEquals("Pat Parent", text(R.id.tv_profile_name));
        assertEquals("[Class 10 Maths, Class 10 Science, Class 8 English]", rows(R.id.ll_profile_batches).toString());
        assertEquals("[Sam Student, Riya Student]", rows(R.id.ll_students).toString());

        device.type("et_search", "riya");
        assertEquals("[Riya Student]", rows(R.id.ll_students).toString());
        device.type("et_search", "nobody");
        assertEquals("[]", rows(R.id.ll_students).toString());
        assertEquals(View.VISIBLE, device.find("tv_no_students").getVisibility());
        device.type("et_search", "");
        assertEquals("[Sam Student, Riya Student]", rows(R.id.ll_students).toString());
    }

    @Test
    public void afterALogoutTheLandingShowsTheOrganisationsCountry() {
        SignIn.as(server, STUDENT);
        device.start();
        device.menu("action_logout");
        device.back(); // the login sheet over the landing
        assertEquals("Country: IN", text(R.id.tv_country));
    }

    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    /** The titles of a page's rows. */
    private List<String> rows(int listId) {
        ViewGroup list = device.current().findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_row_title)).getText().toString());
        }
        return titles;
    }
}
