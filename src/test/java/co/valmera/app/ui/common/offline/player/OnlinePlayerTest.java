/*
 * Tests the video player screen and offline downloads against a local backend. Each test signs a
 * student in with SignIn.as and then starts the device. It opens OnlineExoPlayerActivity either
 * directly with the HOSTED content JSON or through the store web page's JavaScript bridge.
 * Preparation, quality switches, event posting and downloads finish asynchronously. For that
 * reason, every wait is a bounded polling loop that idles or sleeps between checks. Each loop
 * stops as soon as its condition holds and then leaves the outcome to the assertions. Checks read
 * the ExoPlayer instance, the server's log, the latest toast or popup, and the app's download
 * index.
 */
package co.valmera.app.ui.common.offline.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import device.Device;
import device.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The online player, and offline downloads, against the seeded hosted video (content 501, a video in two qualities). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OnlinePlayerTest {
    /**
     * A new server for each test, because JUnit makes a fresh instance per test method. stop()
     * closes it again.
     */
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        // The device is not started here: play and openStore first sign in with SignIn.as and only
        // then call device.start.
        System.setProperty("valmera.baseUrl", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity play(String content) {
        SignIn.as(server, "9000000002");
        device.start();
        // The content JSON is turned into a ContentBaseModel extra, and "mp4" is passed as the
        // format. The player screen is opened directly, without the store page.
        return device.open(new Intent(RuntimeEnvironment.getApplication(), OnlineExoPlayerActivity.class)
                .putExtra("PARAM_CONTENT", new Gson().fromJson(content, ContentBaseModel.class))
                .putExtra("PARAM_FORMAT", "mp4"));
    }

    private static Player player(Activity screen) {
        return ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    /**
     * The url field doubles as the download key: the download tests look up
     * "hosted/intro-to-algebra" in the download index.
     */
    private static final String HOSTED = "{\"id\":501,\"courseId\":11,\"type\":1,\"host\":1,\"url\":\"hosted/intro-to-algebra\","
            + "\"name\":\"Intro to algebra\",\"videoMaxCount\":10}";

    /** Idles until the player is prepared (its duration known), at most about 10 s. */
    private Player ready(Activity screen) {
        Player player = player(screen);
        // C.TIME_UNSET means the duration is still unknown. The loop ends once a duration is known
        // or after 30 idles. It returns the player either way, so an unprepared player fails the
        // caller's assertions instead.
        for (int i = 0; i < 30 && player.getDuration() == C.TIME_UNSET; i++) device.waitIdle();
        return player;
    }

    private long count(String line) {
        // Matches substrings, so one log line can count for several different needles.
        return server.log().stream().filter(l -> l.contains(line)).count();
    }

    @Test
    public void playsAHostedVideoFromItsSignedUrl() {
        Player player = ready(play(HOSTED));
        // The player must be playing the server's signed media address, not the content's url
        // field, so the address is checked by its signed prefix.
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(server.baseUrl() + "media/sample.mp4?expires="));
        assertEquals(20_000, player.getDuration());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    /** Opens the menu under this button and taps its item with this text; returns the items' texts. */
    private static String pick(Activity screen, int button, String item) {
        // Clicking the button shows a popup. shadowOf(application).getLatestPopupWindow returns
        // the most recently shown popup.
        screen.findViewById(button).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = menu.getContentView().findViewById(R.id.menu_container);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every child of menu_container is cast to TextView. A child of another type would
            // throw here.
            String text = ((TextView) items.getChildAt(i)).getText().toString();
            texts.append(text).append(';');
            // The loop keeps going after a click so every item's text is still collected. The
            // result looks like "320 x 180;160 x 90;", and no item is clicked when none matches.
            if (text.equals(item)) items.getChildAt(i).performClick();
        }
        return texts.toString();
    }

    @Test
    public void speedQualityAndSeekChangePlayback() throws InterruptedException {
        Activity screen = play(HOSTED);
        ExoPlayer player = (ExoPlayer) ready(screen);
        pick(screen, R.id.ll_speed, "1.5X");
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0.001f);
        assertEquals("Speed 1.5X", ((TextView) screen.findViewById(R.id.tv_speed)).getText().toString());
        // Waits up to 100 rounds for a ready player with a known video format. It sleeps 0 ms when
        // device.idle() returns true and 50 ms otherwise.
        for (int i = 0; i < 100 && (player.getPlaybackState() != Player.STATE_READY || player.getVideoFormat() == null); i++) Thread.sleep(device.idle() ? 0 : 50);
        assertEquals(180, player.getVideoFormat().height);
        // The menu lists the two qualities with the higher one first. Picking "160 x 90" should
        // switch the video height to 90.
        assertEquals("320 x 180;160 x 90;", pick(screen, R.id.ll_quality, "160 x 90"));
        for (int i = 0; i < 100 && (player.getVideoFormat() == null || player.getVideoFormat().height != 90); i++) Thread.sleep(device.idle() ? 0 : 50);
        assertEquals(90, player.getVideoFormat().height);
        long before = player.getCurrentPosition();
        screen.findViewById(R.id.exo_rew).performClick();
        long back = player.getCurrentPosition();
        // Rewind should land about 10 s back, clamped at 0, with 300 ms slack. For example, before
        // 12,000 gives a limit of 2,300, and before 4,000 gives a limit of 300. The message shows
        // both positions.
        assertTrue(before + " -> " + back, back <= Math.max(0, before - 10_000) + 300);
        screen.findViewById(R.id.exo_ffwd).performClick();
        // Fast-forward is measured from the rewound position and must move at least 10,000 ms past
        // it.
        assertTrue(back + " -> " + player.getCurrentPosition(), player.getCurrentPosition() >= back + 10_000);
    }

    @Test
    public void countAfterFivePlayingTicksAndViewOnClose() throws InterruptedException {
        Activity screen = play(HOSTED);
        ready(screen);
        // Polls up to 8 times, 1 s apart, and stops at the first count event in the log.
        for (int i = 0; i < 8 && count("\"eventKind\":1") == 0; i++) {
            Thread.sleep(1000);
            device.waitIdle();
        }
        // Exactly one count event: a second posting during the polling would show up here as 2.
        assertEquals(1, count("\"eventKind\":1"));
        assertEquals(1, count("\"eventType\":\"COUNT\""));
        device.back();
        device.waitIdle();
        assertTrue(screen.isFinishing());
        // Closing with back posts exactly one view event, which is checked only after the activity
        // is finishing.
        assertEquals(1, count("\"eventKind\":2"));
        assertEquals(1, count("\"eventType\":\"VIEW\""));
    }

    @Test
    public void aSamplingVideoStopsAtItsDuration() throws InterruptedException {
        SignIn.as(server, "9000000002");
        device.start();
        // Opened through the companion's buildSamplingIntent rather than a plain intent, with the
        // same HOSTED content.
        device.open(OnlineExoPlayerActivity.Companion.buildSamplingIntent(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(HOSTED, ContentBaseModel.class), 1, true, 1500L).putExtra("PARAM_FORMAT", "mp4"));
        // Polls up to 20 times, 500 ms apart (about 10 s), for the player to close itself.
        for (int i = 0; i < 20 && device.current() instanceof OnlineExoPlayerActivity; i++) {
            Thread.sleep(500);
            device.waitIdle();
        }
        assertFalse(device.current() instanceof OnlineExoPlayerActivity);
        String screen = device.screen();
        // The screen that follows shows the player's result as -1 (Activity.RESULT_OK) and the
        // sampling flag in its extras.
        assertTrue(screen, screen.contains("result -1") && screen.contains("PARAM_SAMPLING_ENABLED=true"));
    }

    private void openStore() {
        SignIn.as(server, "9000000002");
        device.start();
        device.open(new Intent(RuntimeEnvironment.getApplication(), StoreCommonWebViewActivity.class)
                .putExtra("PARAM_URL", server.baseUrl() + "web/store?hash={hash}"));
    }

    @Test
    public void theStorePagePlaysAHostedVideo() throws Exception {
        openStore();
        // HOSTED has only one "}", so the replace adds the format field inside the object, giving
        // …"videoMaxCount":10,"format":"mp4"}.
        device.js("mobile", "performAction", "ACTION_PLAY_VIDEO", HOSTED.replace("}", ",\"format\":\"mp4\"}"));
        // The bridge opened the player, so the current activity holds the player to wait for.
        Player player = ready(device.current());
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(server.baseUrl() + "media/sample.mp4?expires="));
        // Polls up to 50 times, 100 ms apart, for playback to get 500 ms in; this proves the video
        // actually plays.
        for (int i = 0; i < 50 && player.getCurrentPosition() < 500; i++) {
            Thread.sleep(100);
            device.idle();
        }
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 500);
    }

    @Test
    public void aPlayerErrorShowsItsMessageWithoutACrash() throws Exception {
        openStore();
        // Points straight at a media address the server does not have, so the player itself hits
        // an error.
        device.js("mobile", "performAction", "ACTION_PLAY_VIDEO", "{\"id\":9,\"url\":\"" + server.baseUrl() + "media/missing.mp4\",\"format\":\"mp4\"}");
        // Waits up to 30 idles for the player screen to close and return to the store page.
        for (int i = 0; i < 30 && device.current() instanceof OnlineExoPlayerActivity; i++) device.waitIdle();
        assertTrue(device.current() instanceof StoreCommonWebViewActivity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_please_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStorePageDownloadsAHostedVideoThenRemovesIt() throws Exception {
        openStore();
        // The download index of the app's DownloadManager, where downloads are keyed by the
        // content's url field.
        DownloadIndex index = ((ValmeraApplication) RuntimeEnvironment.getApplication()).getDownloadManager().getDownloadIndex();
        device.js("mobile", "performAction", "ACTION_DOWNLOAD_VIDEO_OFFLINE", HOSTED);
        // getDownload returns null until the download is registered, so both null and unfinished
        // keep the loop going.
        for (int i = 0; i < 30 && (index.getDownload("hosted/intro-to-algebra") == null
                || index.getDownload("hosted/intro-to-algebra").state != Download.STATE_COMPLETED); i++) device.waitIdle();
        Download held = index.getDownload("hosted/intro-to-algebra");
        assertEquals(Download.STATE_COMPLETED, held.state);
        assertTrue(held.request.uri.toString().startsWith(server.baseUrl() + "media/sample.mp4?expires="));
        // The exact byte count stored for the finished download.
        assertEquals(16_176, held.getBytesDownloaded());

        device.js("mobile", "performAction", "ACTION_REMOVE_VIDEO_OFFLINE", HOSTED);
        // Removal is asynchronous too: the loop waits up to 30 idles for the index entry to go
        // away.
        for (int i = 0; i < 30 && index.getDownload("hosted/intro-to-algebra") != null; i++) device.waitIdle();
        assertNull(index.getDownload("hosted/intro-to-algebra"));
    }

    @Test
    public void aSignedUrlErrorIsShown() {
        // Content 502 points at a hosted url the server cannot sign.
        play("{\"id\":502,\"courseId\":11,\"host\":1,\"url\":\"hosted/missing\"}");
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
        // No GET /media/ line: after the signed-URL failure the player never asked for media.
        assertEquals(0, count("GET /media/"));
    }
}
