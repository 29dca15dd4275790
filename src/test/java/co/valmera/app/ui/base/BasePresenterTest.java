/*
 * Exercises BasePresenter directly against the app's DataManager and a local server. It covers
 * picking a parent's default child when none is active, and an expired access token: either the
 * token is refreshed and the request replayed, or, when the refresh is refused, the user is logged
 * out. A fresh presenter is built before each test with the app's scheduler provider and a new
 * CompositeDisposable.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import co.valmera.app.ValmeraApplication;

import data.DataManager;
import device.Device;
import device.SignIn;
import io.reactivex.disposables.CompositeDisposable;
import mvp.MvpView;
import schedulers.AppSchedulerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The session rules every screen rests on: the parent's active child, and an expired token. */
@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();
    private DataManager dataManager;
    private BasePresenter<MvpView> presenter;

    @Before
    public void signIn() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        dataManager = ValmeraApplication.getInstance().getComponent().dataManager();
        presenter = new BasePresenter<>(dataManager, new AppSchedulerProvider(), new CompositeDisposable());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void parentWithoutActiveChildGetsTheFirstChildSavedAtLogin() {
        SignIn.as(server, "9000000003");
        // -1 clears the active child, so selectDefaultStudent has to fall back to the first child
        // stored at login, id 201 in the seed.
        dataManager.setActiveStudentId(-1);

        assertTrue(presenter.selectDefaultStudent());
        assertEquals(201, dataManager.getActiveStudentId());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallReplayed() {
        SignIn.as(server, "9000000001");
        device.start();
        dataManager.setAuthToken("expired");
        // Clearing the stored organization means the name asserted later must come from the
        // replayed request.
        dataManager.setOrganizationJson(null);
        // Attached to the running activity so the presenter has a view to report results and the
        // logout to.
        presenter.onAttach((MvpView) device.current());

        presenter.fetchOrganizationDetails();
        // Waits for the refresh and the replayed call to finish before any assertion.
        device.waitIdle();

        assertNotEquals("expired", dataManager.getAuthToken());
        assertTrue(server.log().contains("POST /api/v1/auth/refresh -> 200"));
        assertEquals("Valmera Academy", dataManager.organization().getOrgName());
    }

    @Test
    public void refusedRefreshLogsTheUserOut() {
        SignIn.as(server, "9000000001");
        device.start();
        dataManager.setAuthToken("expired");
        // The server does not know this refresh token, so the refresh is refused; the expected
        // outcome is logout and the on-screen message.
        dataManager.setRefreshToken("unknown");
        presenter.onAttach((MvpView) device.current());

        presenter.fetchOrganizationDetails();
        device.waitIdle();

        assertFalse(dataManager.isLoggedIn());
        assertTrue(device.screen().contains("You have been logged out."));
    }
}
