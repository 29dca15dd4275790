/*
 * Drives the tutor's session preview screen under Robolectric against a local backend. It checks
 * which lens CameraX has bound, the video-off overlay and the status text as the camera and mic
 * buttons are tapped, and the extras handed to the live screen on going live. Each test goes
 * through openPreview, which signs in as the same tutor, grants camera and audio permissions,
 * starts the device and opens the preview from a built intent. Setup points the app at this test's
 * server and clears the SDK's rooms and the session registry. Teardown finishes any preview still
 * open before stopping the server.
 */
package co.valmera.app.ui.antmedia.ui.session.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import device.Device;
import device.SignIn;

import live.hms.video.sdk.HMSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The tutor's pre-live preview: camera and mic toggles, the lens, and going live with those choices. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SessionPreviewTest {
    private static final int FRONT = 0, BACK = 1; // CameraX's lens facings
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and
     * device.
     */
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        // Runs before any sign-in or activity start, so the app reads this server's address.
        System.setProperty("valmera.baseUrl", server.baseUrl());
        // Clears rooms and registered sessions so none carry over from an earlier test.
        HMSSDK.resetRooms();
        registry.AppSessionRegistry.reset();
    }

    @After
    public void stop() {
        // A preview left open keeps its recorder thread posting to the main looper of the next tests
        if (device.current() instanceof SessionPreviewActivity) {
            device.current().finish();
            // Lets the finish run through its lifecycle before the server goes away.
            device.waitIdle();
        }
        server.stop();
    }

    private Activity openPreview() {
        SignIn.as(server, "9000000001");
        // Granted before the start, so the preview can bind the camera without asking for
        // permission.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        device.start();
        // The arguments are positional: "Maths" is the title the first test reads back from
        // tvTitle, and the session id checked on going live is "1".
        Intent intent = SessionPreviewActivity.Companion.buildIntent(RuntimeEnvironment.getApplication(), true, "1",
                false, "1", "test", false, 0, "Maths");
        return device.open(intent);
    }

    private static Integer boundLens() throws Exception {
        // get() blocks on the provider's future. A null facing means no camera is bound, which the
        // camera-off test expects.
        return ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().getBoundLensFacing();
    }

    private String status() {
        // Shared by the camera and mic tests; the text sums up both toggles.
        return ((TextView) device.current().findViewById(co.valmera.app.R.id.tvVideoMicStatus)).getText().toString();
    }

    @Test
    public void thePreviewShowsTheFrontCamera() throws Exception {
        Activity preview = openPreview();
        assertTrue(preview instanceof SessionPreviewActivity);
        assertEquals("Maths", ((TextView) device.find("tvTitle")).getText().toString());
        assertEquals((Integer) FRONT, boundLens());
    }

    @Test
    public void theCameraTurnsOffAndOn() throws Exception {
        Activity preview = openPreview();
        device.tap("btnEnableCamera");
        // Turning video off unbinds the lens entirely rather than switching it, so the facing
        // reads null and the disabled overlay shows.
        assertNull(boundLens());
        assertEquals(View.VISIBLE, preview.findViewById(co.valmera.app.R.id.includeTutorVideoDisabledLayout).getVisibility());
        assertEquals("You has turned off their video", status());
        device.tap("btnEnableCamera");
        assertEquals((Integer) FRONT, boundLens());
        assertEquals(View.GONE, preview.findViewById(co.valmera.app.R.id.includeTutorVideoDisabledLayout).getVisibility());
    }

    @Test
    public void theMicTurnsOffAndOn() {
        openPreview();
        // The camera goes off first, so the status reflects both choices. Turning the mic back on
        // returns to the video-only message.
        device.tap("btnEnableCamera");
        device.tap("btnEnableMic");
        assertEquals("You have turned off their mic and video", status());
        device.tap("btnEnableMic");
        assertEquals("You has turned off their video", status());
    }

    @Test
    public void theSpinnerSwitchesTheLens() throws Exception {
        openPreview();
        // Spinner position 0 binds the back lens (1) and position 1 the front lens (0), the
        // reverse of the constants' numbers.
        device.item("cameraListSpinner", 0);
        assertEquals((Integer) BACK, boundLens());
        device.item("cameraListSpinner", 1);
        assertEquals((Integer) FRONT, boundLens());
    }

    @Test
    public void goingLiveHandsOnTheChoices() {
        Activity preview = openPreview();
        // The back camera is picked and the mic turned off before going live, so the extras differ
        // from the defaults.
        device.item("cameraListSpinner", 0);
        device.tap("btnEnableMic");
        device.tap("goLiveBtn");
        assertTrue(preview.isFinishing());
        Activity live = device.current();
        assertTrue(live instanceof LiveSessionActivity);
        Intent intent = live.getIntent();
        assertEquals("1", intent.getStringExtra("LIVE_SESSION_ID"));
        // Each getter's default is the opposite of the expected value, so a missing extra fails
        // the assertion.
        assertTrue(intent.getBooleanExtra("PARAM_VIDEO_TYPE", false));
        assertFalse(intent.getBooleanExtra("PARAM_MIC_TYPE", true));
        assertEquals(0, intent.getIntExtra("PARAM_CAMERA_TYPE", -1)); // the live screen's back camera
    }
}
