// Stands in for the app backend's chat of a live class: the people of the session's batch list its
// messages and add to them. A message is stored as peers broadcast it: the sender and the text.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class LiveChatApi {
    private LiveChatApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/live/sessions/{id}/chats", LiveChatApi::list);
        s.route("POST", "api/v1/live/sessions/{id}/chats", LiveChatApi::send);
    }

    private static List<JsonObject> chats(Request r) {
        return r.state.table("live_chats");
    }

    static Reply list(Request r) {
        int id = LiveApi.session(r, Integer.parseInt(r.param("id"))).get("id").getAsInt();
        JsonArray data = new JsonArray();
        for (JsonObject row : chats(r)) if (row.get("sessionId").getAsInt() == id) data.add(message(row));
        return Reply.ok(data);
    }

    static Reply send(Request r) {
        JsonObject user = r.user();
        int id = LiveApi.session(r, Integer.parseInt(r.param("id"))).get("id").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("id", State.nextId(chats(r), "id"));
        row.addProperty("sessionId", id);
        row.addProperty("userId", user.get("id").getAsInt());
        row.addProperty("name", State.text(user, "name"));
        row.addProperty("imageUrl", State.text(user, "imageUrl"));
        row.addProperty("message", r.need("message"));
        chats(r).add(row);
        r.log("live chat #" + id + " " + State.text(user, "name") + ": " + State.text(row, "message"));
        return Reply.ok(message(row));
    }

    private static JsonObject message(JsonObject row) {
        JsonObject sender = new JsonObject();
        sender.addProperty("id", row.get("userId").getAsInt());
        sender.add("name", row.get("name"));
        sender.add("imageUrl", row.get("imageUrl"));
        JsonObject m = new JsonObject();
        m.add("user", sender);
        m.add("message", row.get("message"));
        return m;
    }
}
