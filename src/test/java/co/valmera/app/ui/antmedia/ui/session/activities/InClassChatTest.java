/*
 * Robolectric tests of live session 1 that drive the app through Device by view id or by visible
 * text. A BackendServer is started for each test and stopped afterwards. The app is pointed at it
 * through the "valmera.baseUrl" system property before any screen opens. Results are checked in
 * the server's request log, in the room messages seen by a second HMSSDK, in ExoPlayer's state,
 * and in views. The poll tests also call the server directly over java.net.http, using whichever
 * user's token is stored at that moment.
 */
package co.valmera.app.ui.antmedia.ui.session.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.ValmeraApplication;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import device.Device;
import device.SignIn;

import live.hms.video.error.HMSException;
import live.hms.video.media.tracks.HMSTrack;
import live.hms.video.sdk.HMSMessageResultListener;
import live.hms.video.sdk.HMSSDK;
import live.hms.video.sdk.HMSUpdateListener;
import live.hms.video.sdk.models.HMSConfig;
import live.hms.video.sdk.models.HMSMessage;
import live.hms.video.sdk.models.HMSPeer;
import live.hms.video.sdk.models.HMSRoleChangeRequest;
import live.hms.video.sdk.models.HMSRoom;
import live.hms.video.sdk.models.enums.HMSPeerUpdate;
import live.hms.video.sdk.models.enums.HMSRoomUpdate;
import live.hms.video.sdk.models.enums.HMSTrackUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

/** In the seeded batch's live class: chat, polls and the student's player controls. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InClassChatTest {
    /**
     * These are seeded mobile numbers. The chat lines below expect their display names, "Tara
     * Tutor" and "Sam Student".
     */
    private static final String TUTOR = "9000000001", STUDENT = "9000000002";
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and device.
     */
    private final BackendServer server = BackendServer.start(0);
    private final Device device = new Device();

    @Before
    public void pointAtServer() {
        // This must happen before open, because the app reads the base URL for its requests.
        System.setProperty("valmera.baseUrl", server.baseUrl());
        HMSSDK.resetRooms();
        registry.AppSessionRegistry.reset();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Signs in first, then starts the device and launches the screen. Session 1 is passed in both
     * id positions, and every open in this class uses the same other arguments.
     */
    private LiveSessionActivity open(String mobile, boolean isTutor) {
        SignIn.as(server, mobile);
        device.start();
        Intent intent = LiveSessionActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), isTutor, "1",
                false, "1", "test", false, 0, null, null, true, true, 1, false);
        return (LiveSessionActivity) device.open(intent);
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void tutorAndStudentChat() {
        open(TUTOR, true);
        device.tap("tvLiveSessionChat");
        device.type("etChatMessage", "Open page 12");
        device.tap("tvSendMessage");
        assertTrue(server.log().contains("POST /api/v1/live/sessions/1/chats -> 200"));
        // The tutor's own line appears as "name: text" in the first child of llChatMessages.
        assertEquals("Tara Tutor: Open page 12", ((TextView) ((android.view.ViewGroup) device.find("llChatMessages")).getChildAt(0)).getText().toString());

        // Opening again signs in the student. find fails unless the student's chat shows the
        // tutor's message.
        open(STUDENT, false);
        device.tap("tvLiveSessionChat");
        device.find("Tara Tutor: Open page 12");
        device.type("etChatMessage", "Done");
        device.tap("tvSendMessage");
        device.find("Sam Student: Done");
    }

    /** A student on stage, in the tutor's 100ms room: what the room broadcasts to it, by type. */
    private static final class StagePeer implements HMSUpdateListener {
        /**
         * Each broadcast is recorded as "TYPE text", for example "CHAT " followed by the message.
         */
        final List<String> received = new ArrayList<>();
        public void onJoin(HMSRoom room) {}
        public void onPeerUpdate(HMSPeerUpdate type, HMSPeer peer) {}
        public void onRoomUpdate(HMSRoomUpdate type, HMSRoom hmsRoom) {}
        public void onTrackUpdate(HMSTrackUpdate type, HMSTrack track, HMSPeer peer) {}
        public void onMessageReceived(HMSMessage message) { received.add(message.getType() + " " + message.getMessage()); }
        public void onRoleChangeRequest(HMSRoleChangeRequest request) {}
        public void onError(HMSException error) {}
    }

    @Test
    public void chatIsBroadcastInTheRoomAndArrivesLive() {
        open(TUTOR, true);
        StagePeer stage = new StagePeer();
        // A separate SDK joins as the student, so the room holds a peer other than the tutor's
        // app.
        HMSSDK sdk = new HMSSDK.Builder(RuntimeEnvironment.getApplication()).build();
        sdk.join(new HMSConfig("Sam Student", "room-1:studentwebrtc:2"), stage);
        device.tap("tvLiveSessionChat");
        device.type("etChatMessage", "Hello room");
        device.tap("tvSendMessage");
        // The tutor's sent message must reach the room as a CHAT broadcast that contains its text.
        assertTrue(stage.received.stream().anyMatch(m -> m.startsWith("CHAT ") && m.contains("Hello room")));
        // In the other direction, a CHAT broadcast's JSON user.name and message must show up in
        // the tutor's chat as "Sam Student: Hi" once the device has idled.
        sdk.sendBroadcastMessage("{\"user\":{\"id\":2,\"name\":\"Sam Student\"},\"message\":\"Hi\"}", "CHAT", new HMSMessageResultListener() {
            public void onError(HMSException error) {}
            public void onSuccess(HMSMessage hmsMessage) {}
        });
        device.waitIdle();
        device.find("Sam Student: Hi");
    }

    @Test
    public void aspectRatioClosesThePanelAndFillsTheScreenWithThePlayer() {
        LiveSessionActivity live = open(TUTOR, true);
        device.tap("tvLiveSessionChat");
        // With the chat panel open, the aspect ratio button must remove the panel's fragment and
        // widen the player to MATCH_PARENT.
        device.tap("ivAspectRatio");
        assertNull(live.getSupportFragmentManager().findFragmentById(co.valmera.app.R.id.fragmentContainer));
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, live.getBinding().flExoPlayer.getLayoutParams().width);
    }

    /** The tutor's poll as the server creates it: {"question", "options"}; answers its id. */
    private String createPoll(String question, String... options) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("question", question);
        JsonArray list = new JsonArray();
        for (String o : options) list.add(o);
        body.add("options", list);
        // The answer's data.pollId is the id that the answer and result paths below use.
        return server(HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/live/sessions/1/polls"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).header("Content-Type", "application/json"))
                .get("pollId").getAsString();
    }

    private JsonObject server(HttpRequest.Builder request) throws Exception {
        // This uses the token of whoever signed in last. In studentAnswersThePoll, createPoll runs
        // right after the tutor's open.
        String token = ValmeraApplication.getInstance().getComponent().dataManager().getAuthToken();
        String answer = HttpClient.newHttpClient().send(request.header("Authorization", token).build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void studentAnswersThePoll() throws Exception {
        open(TUTOR, true);
        String pollId = createPoll("Is x = 3?", "Yes", "No");
        open(STUDENT, false);
        device.tap("tvPolls");
        assertEquals("Is x = 3?", text("tvPollQuestion"));
        // "No" is the second option, so the results must show 1 selection at index 1 and 0 at
        // index 0.
        device.tap("No");
        assertTrue(server.log().contains("POST /api/v1/live/sessions/1/polls/" + pollId + "/answers -> 200"));
        JsonObject results = server(HttpRequest.newBuilder(URI.create(server.baseUrl() + "api/v1/live/sessions/1/polls/" + pollId + "/results")));
        assertEquals(1, results.getAsJsonArray("options").get(1).getAsJsonObject().get("selection").getAsInt());
        assertEquals(0, results.getAsJsonArray("options").get(0).getAsJsonObject().get("selection").getAsInt());
        device.find("No ✓");
        // An event with an empty payload goes first, and then the event carrying the results. The
        // device idles after each one.
        registry.AppSessionRegistry.getInstance().getRxBus().send(new events.PollEndedEvent(""));
        device.waitIdle();
        registry.AppSessionRegistry.getInstance().getRxBus().send(new events.PollEndedEvent(results.toString()));
        device.waitIdle();
        // The result line for the second option is lettered B: 1 of 1 answers, so 100%.
        device.find("B. No: 100% (1)");
    }

    /** A tap without idling in between, so the position read next is the one the tap left. */
    private void press(String id) {
        device.find(id).performClick();
    }

    @Test
    public void studentPausesSeeksBackAndGoesLive() {
        open(TUTOR, true);
        LiveSessionActivity live = open(STUDENT, false);
        Player player = live.getBinding().playerView.getPlayer();
        // Waits for READY for at most 30 idles. It does not fail here if READY never comes.
        for (int i = 0; i < 30 && player.getPlaybackState() != Player.STATE_READY; i++) device.waitIdle();
        press("ivPlayPause");
        assertFalse(player.getPlayWhenReady());
        press("ivPlayPause");
        assertTrue(player.getPlayWhenReady());
        // The position is read after playback resumes, and it is the reference for the seek-back
        // check.
        long edge = player.getCurrentPosition();
        press("ivBack");
        press("ivBack");
        // Two back taps must move at least 20 s, so from an edge of 60000 ms the position must be
        // 40000 or less. The message shows both positions.
        assertTrue(edge + " -> " + player.getCurrentPosition(), player.getCurrentPosition() <= edge - 20_000);
        press("tvGoLiveTag");
        Timeline.Window window = player.getCurrentTimeline().getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        // In ExoPlayer, a live window's default position is its live edge, so going live must seek
        // exactly there.
        assertEquals(window.getDefaultPositionMs(), player.getCurrentPosition());
    }
}
