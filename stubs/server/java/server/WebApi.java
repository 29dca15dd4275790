// Stands in for the app backend's web pages that the app opens in its web views: a page for the
// common web view, whose buttons call its "mobile" bridge, and a store page, whose buttons call the
// store's bridge actions. "hash" in the address names the signed-in user (the SHA-256 of the session's token).
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

final class WebApi {
    private WebApi() {}

    static void register(BackendServer s) {
        s.route("GET", "web/page", WebApi::page);
        s.route("GET", "web/store", WebApi::store);
    }

    static Reply page(Request r) {
        JsonObject user = userOf(r);
        return Reply.html(html("Hello " + State.text(user, "name"), """
                <button onclick="mobile.onDeeplinkExecuted('SCREEN_MATERIAL')">Study material</button>
                <button onclick="mobile.onDeeplinkExecuted('UTIL_CONTACTS')">Pick a contact</button>
                <button onclick="mobile.onDeeplinkExecuted('UTIL_IMAGE_PICK,Notes,https://example.invalid/notes.png')">Use this image</button>
                <button onclick="mobile.onDeeplinkExecuted('UTIL_SHARE_IMAGE,https://example.invalid/notes.png')">Share the image</button>
                <a href="page?hash=%s&step=2">Next page</a>
                <p id="answer"></p>
                <script>function onMobileUpdate(json) { document.getElementById('answer').textContent = json; }</script>
                """.formatted(r.query("hash"))));
    }

    static Reply store(Request r) {
        JsonObject user = userOf(r);
        // the first hosted video, as the store hands its content to the player
        JsonObject video = r.state.table("hosted_videos").get(0), item = new JsonObject();
        item.add("id", video.get("contentId"));
        for (String key : new String[] {"courseId", "name", "url", "format"}) item.add(key, video.get(key));
        item.addProperty("host", 1);
        return Reply.html(html("Store of " + State.text(user, "name"), """
                <button onclick="mobile.performAction('ACTION_GET_REFRESH_TOKEN')">Refresh my session</button>
                <button onclick="mobile.performAction('OPEN_WEBVIEW', '{&quot;paramOne&quot;:&quot;%sweb/page?hash=%s&quot;}')">Open a page</button>
                <button onclick="mobile.performAction('ACTION_PLAY_VIDEO', '%s')">Play a video</button>
                <button onclick="mobile.performAction('ACTION_CLOSE')">Close</button>
                <p id="token"></p>
                <script>function onRefreshToken(token) { document.getElementById('token').textContent = token ? 'Session renewed' : 'Not renewed'; }</script>
                """.formatted(r.server.baseUrl(), r.query("hash"), item.toString().replace("\"", "&quot;"))));
    }

    /** The user whose session token hashes (SHA-256, hex) to the address's hash; else 401. */
    private static JsonObject userOf(Request r) {
        String hash = r.query("hash");
        for (Map.Entry<String, State.Session> e : r.state.sessions.entrySet()) {
            if (sha256(e.getKey()).equals(hash) && e.getValue().expiry() >= System.currentTimeMillis()) return r.state.user(e.getValue().userId());
        }
        throw ApiError.unauthorized();
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>\n" + body + "</body></html>\n";
    }
}
