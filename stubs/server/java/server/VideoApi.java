// Stands in for the app backend's hosted videos: a signed, expiring address for a hosted video
// (served under /media/ only with a valid signature), and the watch statistics and subscriber
// events the players report. Videos are the "hosted_videos" table (server/hosted_videos.json);
// their media files sit beside it under server/media/.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class VideoApi {
    private VideoApi() {}

    static final long SIGNED_FOR_MS = 60 * 60 * 1000;
    private static final byte[] SECRET = new byte[32];

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    static void register(BackendServer s) {
        s.route("GET", "api/v1/videos/signed-url", VideoApi::signedUrl);
        s.route("POST", "api/v1/videos/{contentId}/stats", VideoApi::stats);
        s.route("POST", "api/v1/videos/subscriber-events", VideoApi::subscriberEvent);
    }

    /** The hosted video with this address (or content id): its media address, signed for an hour. */
    static Reply signedUrl(Request r) {
        r.user();
        String url = r.query("url"), contentId = r.query("contentId");
        for (JsonObject video : r.state.table("hosted_videos")) {
            if (url != null && url.equals(State.text(video, "url")) || contentId != null && contentId.equals(State.text(video, "contentId"))) {
                String path = "media/" + State.text(video, "file");
                long expires = System.currentTimeMillis() + SIGNED_FOR_MS;
                JsonObject data = new JsonObject();
                data.addProperty("url", r.server.baseUrl() + path + "?expires=" + expires + "&sig=" + sign(path, expires));
                return Reply.ok(data);
            }
        }
        throw ApiError.notFound("Video not found");
    }

    /** eventKind 1: a view started (count); 2: a view ended with its watched time and position. */
    static Reply stats(Request r) {
        JsonObject user = r.user();
        JsonObject row = r.body().deepCopy();
        row.addProperty("contentId", r.param("contentId"));
        row.addProperty("userId", user.get("id").getAsInt());
        r.state.table("video_stats").add(row);
        r.log("video stats " + row);
        return Reply.message("Saved");
    }

    static Reply subscriberEvent(Request r) {
        JsonObject user = r.user();
        if (State.text(r.body(), "eventType") == null) throw ApiError.badRequest("eventType is required");
        JsonObject row = r.body().deepCopy();
        row.addProperty("userId", user.get("id").getAsInt());
        r.state.table("subscriber_events").add(row);
        r.log("subscriber event " + row);
        return Reply.message("Saved");
    }

    /** GET /media/<file>?expires=&sig=: the file's bytes while the signature holds, else 403. */
    static void serveMedia(BackendServer server, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String expires = param(query, "expires"), sig = param(query, "sig");
        int status = 200;
        byte[] body = null;
        try {
            if (expires == null || sig == null || Long.parseLong(expires) < System.currentTimeMillis()
                    || !sign(path, Long.parseLong(expires)).equals(sig)) status = 403;
        } catch (NumberFormatException e) {
            status = 403;
        }
        if (status == 200) {
            try (InputStream in = VideoApi.class.getResourceAsStream("/server/" + path)) {
                if (in == null || path.contains("..")) status = 404;
                else body = in.readAllBytes();
            }
        }
        server.send(ex, path, status, "video/mp4", body);
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static String sign(String path, long expires) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal((path + "|" + expires).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
