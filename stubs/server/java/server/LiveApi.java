// Stands in for the app backend's live classes: a batch's tutor creates or fetches a session,
// starts it, joins its room and ends it; the batch's students join a started session. A join
// answers with the room's token ("<room>:<role>:<user>", read by the 100ms stand-in) and, once
// the session is live, the stream address this server gives it. That address (live/<id>/index.m3u8)
// stands in for the media server's HLS stream of the class: a live playlist over segments cut once
// from media/sample.mp4 (media/live0.ts ... live4.ts, 4 s each, looped), ended when the class ends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class LiveApi {
    private LiveApi() {}

    static void register(BackendServer s) {
        s.route("POST", "api/v1/live/sessions", LiveApi::create);
        s.route("GET", "api/v1/live/sessions", LiveApi::forEntity);
        s.route("GET", "api/v1/live/sessions/{id}", LiveApi::fetch);
        s.route("POST", "api/v1/live/sessions/{id}/start", LiveApi::start);
        s.route("POST", "api/v1/live/sessions/{id}/join", r -> join(r, false));
        s.route("POST", "api/v3/live/sessions/{id}/join", r -> join(r, true));
        s.route("POST", "api/v1/live/sessions/{id}/end", LiveApi::end);
        s.route("GET", "api/v1/live/sessions/{id}/metadata", LiveApi::metadata);
        s.route("GET", "api/v1/live/sessions/{id}/stream", LiveApi::stream);
        s.route("GET", "api/v1/live/sessions/{id}/students", LiveApi::students);
    }

    static List<JsonObject> sessions(State s) {
        return s.table("live_sessions");
    }

    /** A tutor of the batch: sessionId picks an existing session, else one is made for entityId (a batch). */
    static Reply create(Request r) {
        JsonObject user = tutor(r);
        JsonObject body = r.body();
        int existing = body.has("sessionId") ? body.get("sessionId").getAsInt() : 0;
        if (existing > 0) return Reply.ok(data(r, session(r, existing)));
        int batchId = body.has("entityId") ? body.get("entityId").getAsInt() : -1;
        JsonObject batch = r.state.batches.stream().filter(b -> b.get("id").getAsInt() == batchId
                && b.get("orgId").getAsInt() == user.get("orgId").getAsInt()).findFirst()
                .orElseThrow(() -> ApiError.badRequest("entityId must be a batch of your organisation"));
        if (batch.get("tutorUserId").getAsInt() != user.get("id").getAsInt()) throw new ApiError(403, "Not your batch");
        JsonObject row = new JsonObject();
        row.addProperty("id", State.nextId(sessions(r.state), "id"));
        row.addProperty("orgId", user.get("orgId").getAsInt());
        row.addProperty("batchId", batchId);
        String title = State.text(body, "title");
        row.addProperty("title", title == null || title.isBlank() ? State.text(batch, "name") : title);
        row.addProperty("tutorUserId", user.get("id").getAsInt());
        row.addProperty("type", body.has("type") ? body.get("type").getAsInt() : 1);
        row.addProperty("status", "scheduled");
        row.addProperty("expectedDuration", 3600);
        sessions(r.state).add(row);
        return Reply.ok(data(r, row));
    }

    static Reply forEntity(Request r) {
        r.user();
        int batchId = number(r.query("entityId"), "entityId");
        JsonObject found = null;
        for (JsonObject row : sessions(r.state)) if (row.get("batchId").getAsInt() == batchId && !"ended".equals(State.text(row, "status"))) found = row;
        if (found == null) throw ApiError.notFound("No live class for this batch");
        return Reply.ok(data(r, session(r, found.get("id").getAsInt())));
    }

    static Reply fetch(Request r) {
        return Reply.ok(data(r, session(r, id(r))));
    }

    static Reply start(Request r) {
        tutor(r);
        JsonObject row = session(r, id(r));
        if ("ended".equals(State.text(row, "status"))) throw new ApiError(409, "This live class has ended");
        row.addProperty("status", "live");
        if (!row.has("startedAt")) row.addProperty("startedAt", System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.addProperty("status", "success");
        return Reply.ok(data);
    }

    /** The room's token for the caller; a student may join only a live session. */
    static Reply join(Request r, boolean v3) {
        JsonObject user = r.user();
        JsonObject row = session(r, id(r));
        boolean isTutor = user.get("type").getAsInt() == UserApi.TUTOR;
        String status = State.text(row, "status");
        if ("ended".equals(status)) throw new ApiError(409, "This live class has ended");
        if (!isTutor && !"live".equals(status)) throw new ApiError(409, "The tutor has not started this live class yet");
        if (!isTutor) {
            JsonArray joined = row.has("joined") ? row.getAsJsonArray("joined") : new JsonArray();
            if (!State.contains(joined, user.get("id").getAsInt())) joined.add(user.get("id").getAsInt());
            row.add("joined", joined);
        }
        String stream = streamUrl(r, row);
        JsonObject hms = new JsonObject();
        // This token is a plain text string that no signature protects. A real 100ms room auth
        // token is a signed JWT, which the 100ms SDK needs before it will join a room.
        hms.addProperty("token", "room-" + row.get("id").getAsInt() + ":" + (isTutor ? "tutor" : "student") + ":" + user.get("id").getAsInt());
        hms.addProperty("hlsUrl", isTutor || "live".equals(status) ? stream : "");
        hms.addProperty("meetingUrl", stream);
        hms.addProperty("streamKey", "live-" + row.get("id").getAsInt());
        hms.addProperty("allowHandraise", true);
        hms.addProperty("zeroLag", row.has("zeroLag") && row.get("zeroLag").getAsBoolean());
        hms.addProperty("seekbar", true);
        JsonObject data;
        if (v3) {
            data = new JsonObject();
            data.add("hms", hms);
            data.addProperty("entityName", "batch");
            data.addProperty("entityType", "batch");
        } else {
            data = hms;
            data.addProperty("entityType", "batch");
        }
        return Reply.ok(data);
    }

    /** The tutor ends the class for everyone; a student's end only leaves it. */
    static Reply end(Request r) {
        JsonObject user = r.user();
        JsonObject row = session(r, id(r));
        if (user.get("type").getAsInt() == UserApi.TUTOR) {
            if (row.get("tutorUserId").getAsInt() != user.get("id").getAsInt()) throw new ApiError(403, "Not your live class");
            row.addProperty("status", "ended");
            row.addProperty("endedAt", System.currentTimeMillis());
        } else if (row.has("joined")) {
            JsonArray left = new JsonArray();
            for (JsonElement e : row.getAsJsonArray("joined")) if (e.getAsInt() != user.get("id").getAsInt()) left.add(e);
            row.add("joined", left);
        }
        JsonObject data = new JsonObject();
        data.addProperty("shareabilityDialog", false);
        return Reply.ok(data);
    }

    static Reply metadata(Request r) {
        session(r, id(r));
        JsonObject data = new JsonObject();
        data.addProperty("chat", true);
        data.addProperty("handRaise", true);
        return Reply.ok(data);
    }

    static Reply stream(Request r) {
        JsonObject row = session(r, id(r));
        if (!"live".equals(State.text(row, "status"))) throw new ApiError(409, "This live class is not live");
        JsonObject data = new JsonObject();
        data.addProperty("url", streamUrl(r, row));
        return Reply.ok(data);
    }

    static Reply students(Request r) {
        JsonObject row = session(r, id(r));
        JsonObject data = new JsonObject();
        data.addProperty("activeStudents", row.has("joined") ? row.getAsJsonArray("joined").size() : 0);
        return Reply.ok(data);
    }

    private static final int SEGMENTS = 5, SEGMENT_MS = 4000, WINDOW = 30; // the sample's 20 s cut into media/live<n>.ts

    /**
     * GET /live/<id>/index.m3u8 of a started session: a window of thirty segments (2 min), its media
     * sequence the number of 4 s segments since the start; each loop of the sample follows a
     * discontinuity. Once the class has ended the list stops where it was then and ends (ENDLIST).
     * GET /live/<id>/<n>.ts: segment n, the file live<n % 5>.ts.
     */
    static void serveStream(BackendServer server, State state, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String[] parts = path.split("/");
        JsonObject row = null;
        synchronized (state) {
            for (JsonObject s : sessions(state)) if (parts.length == 3 && parts[1].equals(s.get("id").getAsString()) && s.has("startedAt")) row = s.deepCopy();
        }
        byte[] body = null;
        String type = "application/vnd.apple.mpegurl";
        if (row != null && parts[2].equals("index.m3u8")) {
            boolean ended = row.has("endedAt");
            long first = ((ended ? row.get("endedAt").getAsLong() : System.currentTimeMillis()) - row.get("startedAt").getAsLong()) / SEGMENT_MS;
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_MS / 1000
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + first / SEGMENTS + "\n");
            for (long n = first; n < first + WINDOW; n++) {
                if (n > first && n % SEGMENTS == 0) m3u8.append("#EXT-X-DISCONTINUITY\n");
                m3u8.append("#EXTINF:").append(SEGMENT_MS / 1000).append(".0,\n").append(n).append(".ts\n");
            }
            if (ended) m3u8.append("#EXT-X-ENDLIST\n");
            body = m3u8.toString().getBytes(StandardCharsets.UTF_8);
        } else if (row != null && parts[2].matches("\\d{1,9}\\.ts")) {
            type = "video/mp2t";
            try (InputStream in = LiveApi.class.getResourceAsStream("/server/media/live" + Integer.parseInt(parts[2].replace(".ts", "")) % SEGMENTS + ".ts")) {
                body = in.readAllBytes();
            }
        }
        server.send(ex, path, body == null ? 404 : 200, type, body);
    }

    private static String streamUrl(Request r, JsonObject row) {
        return r.server.baseUrl() + "live/" + row.get("id").getAsInt() + "/index.m3u8";
    }

    /** The session, if the caller teaches or studies in its batch; else 404. */
    static JsonObject session(Request r, int id) {
        JsonObject user = r.user();
        for (JsonObject row : sessions(r.state)) {
            if (row.get("id").getAsInt() != id || row.get("orgId").getAsInt() != user.get("orgId").getAsInt()) continue;
            JsonObject batch = r.state.batches.stream().filter(b -> b.get("id").getAsInt() == row.get("batchId").getAsInt()).findFirst().orElse(null);
            boolean mine = batch != null && (batch.get("tutorUserId").getAsInt() == user.get("id").getAsInt()
                    || State.contains(batch.get("studentUserIds"), user.get("id").getAsInt()));
            if (mine) return row;
        }
        throw ApiError.notFound("No such live class");
    }

    private static JsonObject data(Request r, JsonObject row) {
        JsonObject d = new JsonObject();
        d.addProperty("id", row.get("id").getAsInt());
        d.addProperty("title", State.text(row, "title"));
        JsonObject batch = r.state.batches.stream().filter(b -> b.get("id").getAsInt() == row.get("batchId").getAsInt()).findFirst().orElse(null);
        d.addProperty("batchCode", batch == null ? "" : State.text(batch, "code"));
        d.addProperty("type", row.get("type").getAsInt());
        d.addProperty("isWeb", 0);
        d.addProperty("isSchedule", 1);
        d.addProperty("expectedDuration", row.get("expectedDuration").getAsLong());
        d.addProperty("status", State.text(row, "status"));
        d.addProperty("streamKey", "live-" + row.get("id").getAsInt());
        return d;
    }

    private static JsonObject tutor(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors can do this");
        return user;
    }

    private static int id(Request r) {
        return number(r.param("id"), "id");
    }

    private static int number(String raw, String name) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException | NullPointerException e) {
            throw ApiError.badRequest(name + " must be a number");
        }
    }
}
