/*
 * Robolectric tests of the start, join, play, end and error paths of live sessions 1 and 99. Each
 * test runs its own BackendServer and points the app at it in setup. open signs in, grants the
 * permissions, starts the device and launches the session screen for the given id. Results are
 * checked in the server's request log, in the activity in front, and in the student's ExoPlayer.
 * settle sleeps for real time before it idles, for the steps that wait on timers.
 */
package co.valmera.app.ui.antmedia.ui.session.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import device.Device;
import device.SignIn;

import hms.HmsSdkHolder;
import live.hms.video.sdk.HMSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The live class of the seeded batch: the tutor starts and ends it, the student joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveSessionTest {
    private static final String TUTOR = "9000000001", STUDENT = "9000000002";
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        System.setProperty("valmera.baseUrl", server.baseUrl());
        HMSSDK.resetRooms();
        registry.AppSessionRegistry.reset();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity open(String mobile, boolean isTutor, String sessionId) {
        SignIn.as(server, mobile);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        // The device is started again on every open in this class.
        device.start();
        Intent intent = LiveSessionActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), isTutor, sessionId,
                false, sessionId, "test", false, 0, null, null, true, true, 1, false);
        return device.open(intent);
    }

    private void settle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        device.waitIdle();
    }

    @Test
    public void tutorStartsTheClass() {
        Activity live = open(TUTOR, true, "1");
        assertTrue(live instanceof LiveSessionActivity);
        // One tutor open must both start and join session 1 through the v1 paths.
        assertTrue(server.log().contains("POST /api/v1/live/sessions/1/start -> 200"));
        assertTrue(server.log().contains("POST /api/v1/live/sessions/1/join -> 200"));
        assertEquals("Connected", ((android.widget.TextView) device.find("tvStatus")).getText().toString());
    }

    @Test
    public void tutorEndsTheClass() {
        open(TUTOR, true, "1");
        device.tap("ivEndCall");
        device.tap("Yes, quit");
        settle(700); // the class's cleanup runs 500 ms after the server's answer
        assertTrue(server.log().contains("POST /api/v1/live/sessions/1/end -> 200"));
        // After the end answer and its cleanup, the screen in front must be EndSessionActivity.
        assertTrue(device.current() instanceof co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity);
    }

    @Test
    public void studentWatchesTheStartedClassAndLeaves() {
        open(TUTOR, true, "1");
        Activity live = open(STUDENT, false, "1");
        // The student's join goes through the v3 path, while the tutor's goes through v1.
        assertTrue(server.log().contains("POST /api/v3/live/sessions/1/join -> 200"));
        com.google.android.exoplayer2.Player player = ((LiveSessionActivity) live).getBinding().playerView.getPlayer();
        // The student plays the server's HLS playlist for session 1.
        assertEquals(server.baseUrl() + "live/1/index.m3u8",
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        device.tap("ivEndCall");
        device.tap("Yes, quit");
        settle(700);
        assertTrue(device.current() instanceof co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity);
    }

    @Test
    public void aStudentScreenClosedWithoutTheEndDialogLeavesTheClass() {
        open(TUTOR, true, "1");
        // The student's screen is closed without the end dialog, and a v1 end request must still
        // be logged within 700 ms.
        open(STUDENT, false, "1").finish();
        settle(700);
        assertTrue(server.log().contains("POST /api/v1/live/sessions/1/end -> 200"));
    }

    /** The stream plays to its first frame; the tutor's end (over HTTP) ends it. */
    @Test
    public void studentPlaysTheStreamUntilTheTutorEndsTheClass() throws Exception {
        open(TUTOR, true, "1");
        // The tutor's token is read before the student's sign-in replaces it. It is used later for
        // the HTTP end.
        String tutor = co.valmera.app.ValmeraApplication.getInstance().getComponent().dataManager().getAuthToken();
        LiveSessionActivity live = (LiveSessionActivity) open(STUDENT, false, "1");
        com.google.android.exoplayer2.Player player = live.getBinding().playerView.getPlayer();
        // Waits for playback for at most 30 × 200 ms = 6 s.
        for (int i = 0; i < 30 && !player.isPlaying(); i++) settle(200);
        assertTrue(player.isPlaying() && player.isCurrentMediaItemLive());
        assertFalse(live.getBinding().tvStatus.isShown()); // hidden at the first frame
        // The end is sent straight to the server, not through any screen.
        java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(
                server.baseUrl() + "api/v1/live/sessions/1/end")).POST(java.net.http.HttpRequest.BodyPublishers.noBody())
                .header("Authorization", tutor).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
        // Waits for STATE_ENDED for at most 30 × 500 ms = 15 s.
        for (int i = 0; i < 30 && player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_ENDED; i++) settle(500);
        assertEquals(com.google.android.exoplayer2.Player.STATE_ENDED, player.getPlaybackState());
    }

    @Test
    public void anUnknownSessionShowsTheErrorAndExits() {
        Activity live = open(TUTOR, true, "99");
        // An unknown id must get a 404 on the session lookup. After Exit and 1200 ms, the screen
        // must be finishing.
        assertTrue(server.log().contains("GET /api/v1/live/sessions/99 -> 404"));
        device.tap("Exit");
        settle(1200);
        assertTrue(live.isFinishing());
    }
}
