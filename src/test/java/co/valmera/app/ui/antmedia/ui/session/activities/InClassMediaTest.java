/*
 * Robolectric tests of live session 2 in which the tutor and a student each keep their own screen,
 * login and HMSSDK. open grants the media and phone permissions on the shadow application and
 * launches the session. It starts the device only for the first screen of a test. tutorAndStudent
 * opens the tutor, captures its SDK, releases the holder, opens the student, captures that SDK,
 * and then puts the tutor in front. front switches the phone in hand by signing in again, setting
 * the holder's SDK and showing the screen. The checks read mute state and metadata from the local
 * peers, and read drawables and visibility from the other user's screen.
 */
package co.valmera.app.ui.antmedia.ui.session.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import co.valmera.app.R;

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

/**
 * In class: the tutor's mic and camera, a student's hand raise, and leaving by Back. Session 2 is
 * zero-lag, so its students are in the 100ms room beside the tutor; each user is a phone of its
 * own, so the login and the SDK held are those of the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InClassMediaTest {
    private static final String TUTOR = "9000000001", STUDENT = "9000000002";
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();
    /**
     * tutorAndStudent sets these. front puts them back into HmsSdkHolder whenever the phone in
     * hand changes.
     */
    private HMSSDK tutorSdk, studentSdk;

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

    private LiveSessionActivity open(String mobile, boolean isTutor) {
        return open(mobile, isTutor, true);
    }

    private LiveSessionActivity open(String mobile, boolean isTutor, boolean micOn) {
        SignIn.as(server, mobile);
        // The permissions are granted before launch, so the screen finds them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.BLUETOOTH_CONNECT);
        // Only the first open of a test starts the device. The second user's screen opens on the
        // same device.
        if (device.current() == null) device.start();
        Intent intent = LiveSessionActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), isTutor, "2",
                false, "2", "test", false, 0, null, null, true, micOn, 1, false);
        return (LiveSessionActivity) device.open(intent);
    }

    /** The tutor starts class 2 and the student joins it; the tutor's screen is in front. */
    private LiveSessionActivity[] tutorAndStudent() {
        LiveSessionActivity tutor = open(TUTOR, true);
        // The SDK is captured right after the tutor joins, before release clears the holder.
        tutorSdk = HmsSdkHolder.getHmsSdk();
        HmsSdkHolder.release(); // the student's phone holds no SDK before its join
        LiveSessionActivity student = open(STUDENT, false);
        studentSdk = HmsSdkHolder.getHmsSdk();
        front(tutor, TUTOR, tutorSdk);
        return new LiveSessionActivity[] {tutor, student};
    }

    /** Another user's phone in hand: its login, its SDK and its screen. */
    private void front(Activity screen, String mobile, HMSSDK sdk) {
        SignIn.as(server, mobile);
        HmsSdkHolder.setSdk(sdk);
        device.front(screen);
    }

    private static int drawn(ImageView view) {
        // Gives the resource id the drawable was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void settle(long ms) {
        // Waits in real time, then idles the device so that work posted during the wait runs.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        device.waitIdle();
    }

    @Test
    public void tutorMutesAndUnmutesTheMicAndTheStudentSeesIt() {
        LiveSessionActivity[] screens = tutorAndStudent();
        // This is the student's icon for the tutor's mic, read while the tutor's screen is in
        // front.
        ImageView tutorMic = screens[1].getBinding().layoutTutorControls.ivMic;
        device.tap("ivMuteStatus");
        assertTrue(tutorSdk.getLocalPeer().getAudioTrack().isMute());
        // After one tap, the tutor's audio track is muted and the student's icon shows mic off. A
        // second tap reverses both.
        assertEquals(R.drawable.ic_new_mic_off, drawn(tutorMic));
        device.tap("ivMuteStatus");
        assertFalse(tutorSdk.getLocalPeer().getAudioTrack().isMute());
        assertEquals(R.drawable.ic_new_mic, drawn(tutorMic));
    }

    @Test
    public void aStudentWhoJoinsLaterSeesTheTutorsMicOff() {
        // The student joins only after the tutor started with the mic off. The student's icon must
        // show mic off with no tap at all.
        open(TUTOR, true, false);
        HmsSdkHolder.release();
        LiveSessionActivity student = open(STUDENT, false);
        assertEquals(R.drawable.ic_new_mic_off, drawn(student.getBinding().layoutTutorControls.ivMic));
    }

    @Test
    public void tutorTurnsTheCameraOffAndOnAndTheStudentSeesIt() {
        LiveSessionActivity[] screens = tutorAndStudent();
        // The student's banner must be visible exactly while the tutor's camera track is muted.
        View banner = screens[1].getBinding().bannerLayout.getRoot();
        device.tap("ivVideoStatus");
        assertTrue(tutorSdk.getLocalPeer().getVideoTrack().isMute());
        assertEquals(View.VISIBLE, banner.getVisibility());
        front(screens[1], STUDENT, studentSdk); // the tutor's app goes to the background and back:
        front(screens[0], TUTOR, tutorSdk);     // the camera stays off
        assertTrue(tutorSdk.getLocalPeer().getVideoTrack().isMute());
        device.tap("ivVideoStatus");
        assertFalse(tutorSdk.getLocalPeer().getVideoTrack().isMute());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void studentRaisesAHandAndWithdrawsIt() {
        LiveSessionActivity[] screens = tutorAndStudent();
        front(screens[1], STUDENT, studentSdk);
        device.tap("ivHandRaise");
        // The raise is written as the exact metadata JSON. Withdrawing needs a second tap and then
        // OK on the confirmation.
        assertEquals("{\"handraiseStatus\":\"HR_REQ\"}", studentSdk.getLocalPeer().getMetadata());
        device.tap("ivHandRaise");
        device.tap("OK");
        assertEquals("{\"handraiseStatus\":\"HR_REQ_WITHDRAW\"}", studentSdk.getLocalPeer().getMetadata());
    }

    @Test
    public void tutorSeesAStudentsHandRaiseArriveAndLowered() {
        LiveSessionActivity[] screens = tutorAndStudent();
        // This is the hand icon on the tutor's screen. It must show after the student's raise and
        // hide after the withdrawal.
        View hand = screens[0].getBinding().ivHandRaise;
        front(screens[1], STUDENT, studentSdk);
        device.tap("ivHandRaise");
        front(screens[0], TUTOR, tutorSdk);
        assertEquals(View.VISIBLE, hand.getVisibility());
        assertEquals("Sam Student", studentSdk.getLocalPeer().getName()); // the name the tutor's notice gives
        front(screens[1], STUDENT, studentSdk);
        device.tap("ivHandRaise");
        device.tap("OK");
        front(screens[0], TUTOR, tutorSdk);
        assertEquals(View.GONE, hand.getVisibility());
    }

    @Test
    public void backWhileLiveAsksTheTutorToLeave() {
        LiveSessionActivity tutor = open(TUTOR, true);
        device.back();
        // Back while live shows the quit question. Without an answer, the screen is not finishing.
        device.find("Yes, quit");
        assertFalse(tutor.isFinishing());
    }

    @Test
    public void backWhileLiveAsksTheStudentToLeave() {
        LiveSessionActivity student = tutorAndStudent()[1];
        front(student, STUDENT, studentSdk);
        device.back();
        device.find("Yes, quit");
        assertFalse(student.isFinishing());
    }
}
