// Stands in for the app backend's polls of a live class: the tutor creates a poll with its options,
// the batch's students answer it (one answer each, a later one replaces it), and the results give
// each option's share and count. A poll runs until the session ends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class LivePollApi {
    private LivePollApi() {}

    static void register(BackendServer s) {
        s.route("POST", "api/v1/live/sessions/{id}/polls", LivePollApi::create);
        s.route("GET", "api/v1/live/sessions/{id}/polls", LivePollApi::running);
        s.route("POST", "api/v1/live/sessions/{id}/polls/{pollId}/answers", LivePollApi::answer);
        s.route("GET", "api/v1/live/sessions/{id}/polls/{pollId}/results", LivePollApi::results);
    }

    private static List<JsonObject> polls(Request r) {
        return r.state.table("live_polls");
    }

    private static List<JsonObject> answers(Request r) {
        return r.state.table("live_poll_answers");
    }

    /** The tutor of the session: {"question": ..., "options": ["...", ...]} (two or more). */
    static Reply create(Request r) {
        JsonObject user = r.user();
        JsonObject session = LiveApi.session(r, Integer.parseInt(r.param("id")));
        if (session.get("tutorUserId").getAsInt() != user.get("id").getAsInt()) throw new ApiError(403, "Only the class's tutor can do this");
        JsonElement options = r.body().get("options");
        if (options == null || !options.isJsonArray() || options.getAsJsonArray().size() < 2) throw ApiError.badRequest("options needs two or more");
        JsonObject poll = new JsonObject();
        poll.addProperty("pollId", String.valueOf(State.nextId(polls(r), "id")));
        poll.addProperty("id", State.nextId(polls(r), "id"));
        poll.addProperty("sessionId", session.get("id").getAsString());
        poll.addProperty("question", r.need("question"));
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement o : options.getAsJsonArray()) {
            JsonObject option = new JsonObject();
            option.addProperty("index", String.valueOf(i++));
            option.addProperty("text", o.getAsString());
            list.add(option);
        }
        poll.add("optionList", list);
        polls(r).add(poll);
        r.log("live poll #" + poll.get("pollId").getAsString() + " created in session " + poll.get("sessionId").getAsString());
        return Reply.ok(poll);
    }

    /** The session's polls, oldest first, while the session has not ended. */
    static Reply running(Request r) {
        JsonObject session = LiveApi.session(r, Integer.parseInt(r.param("id")));
        JsonArray data = new JsonArray();
        if ("ended".equals(State.text(session, "status"))) return Reply.ok(data);
        for (JsonObject poll : polls(r)) if (poll.get("sessionId").getAsString().equals(session.get("id").getAsString())) data.add(poll);
        return Reply.ok(data);
    }

    /** A student's answer: {"optionIndex": "1"}; answers with the poll's results. */
    static Reply answer(Request r) {
        JsonObject user = r.user();
        JsonObject poll = poll(r);
        String index = r.need("optionIndex");
        boolean known = false;
        for (JsonElement o : poll.getAsJsonArray("optionList")) known |= index.equals(o.getAsJsonObject().get("index").getAsString());
        if (!known) throw ApiError.badRequest("optionIndex is not an option of this poll");
        answers(r).removeIf(a -> a.get("pollId").getAsString().equals(poll.get("pollId").getAsString())
                && a.get("userId").getAsInt() == user.get("id").getAsInt());
        JsonObject row = new JsonObject();
        row.addProperty("pollId", poll.get("pollId").getAsString());
        row.addProperty("userId", user.get("id").getAsInt());
        row.addProperty("optionIndex", index);
        answers(r).add(row);
        r.log("live poll #" + row.get("pollId").getAsString() + " answer " + index + " by user " + user.get("id").getAsInt());
        return Reply.ok(tally(r, poll));
    }

    static Reply results(Request r) {
        return Reply.ok(tally(r, poll(r)));
    }

    private static JsonObject poll(Request r) {
        JsonObject session = LiveApi.session(r, Integer.parseInt(r.param("id")));
        for (JsonObject poll : polls(r)) {
            if (poll.get("pollId").getAsString().equals(r.param("pollId"))
                    && poll.get("sessionId").getAsString().equals(session.get("id").getAsString())) return poll;
        }
        throw ApiError.notFound("No such poll");
    }

    /** {pollId, options: [{index, percent, selection}]}: the share (0-100) and count of each option. */
    private static JsonObject tally(Request r, JsonObject poll) {
        String pollId = poll.get("pollId").getAsString();
        List<JsonObject> given = answers(r).stream().filter(a -> a.get("pollId").getAsString().equals(pollId)).toList();
        JsonArray options = new JsonArray();
        for (JsonElement o : poll.getAsJsonArray("optionList")) {
            String index = o.getAsJsonObject().get("index").getAsString();
            long count = given.stream().filter(a -> a.get("optionIndex").getAsString().equals(index)).count();
            JsonObject result = new JsonObject();
            result.addProperty("index", index);
            result.addProperty("percent", given.isEmpty() ? 0f : 100f * count / given.size());
            result.addProperty("selection", count);
            options.add(result);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pollId", pollId);
        data.add("options", options);
        return data;
    }
}
