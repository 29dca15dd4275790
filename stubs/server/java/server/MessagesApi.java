// Stands in for the app backend's messaging endpoints: SMS counts and credits, broadcasts to
// batches, enquiry SMS, batch lists, one-to-one conversations and their messages, the chat's
// recipient filters, notification recipients and video template forms.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class MessagesApi {
    private MessagesApi() {}

    static final int SMS_LENGTH = 160, PAGE_SIZE = 20;

    static void register(BackendServer s) {
        s.route("POST", "api/v1/sms/count", MessagesApi::smsCount);
        s.route("POST", "api/v1/messages/broadcast", MessagesApi::broadcast);
        s.route("POST", "api/v1/enquiries/{enquiryId}/sms", MessagesApi::enquirySms);
        s.route("POST", "api/v1/messages/send", MessagesApi::send);
        s.route("GET", "api/v1/batches", MessagesApi::batches);
        s.route("GET", "api/v1/batches/list", MessagesApi::batchList);
        s.route("POST", "api/v1/conversations", MessagesApi::openConversation);
        s.route("GET", "api/v1/conversations/{conversationId}", MessagesApi::conversation);
        s.route("POST", "api/v1/conversations/{conversationId}/messages", MessagesApi::sendChatMessage);
        s.route("POST", "api/v1/conversations/{conversationId}/reports", MessagesApi::report);
        s.route("GET", "api/v1/chat/filters", MessagesApi::filters);
        s.route("GET", "api/v1/chat/recipients", MessagesApi::recipients);
        s.route("GET", "api/v1/notifications/recipients", MessagesApi::notificationRecipients);
        s.route("GET", "api/v1/templates/{templateId}/form", MessagesApi::templateForm);
    }

    /** SMS one copy of the text takes (160 characters each) and the organisation's SMS left. */
    static Reply smsCount(Request r) {
        JsonObject user = tutor(r);
        String message = r.need("message");
        String batchName = r.text("batchName");
        if (batchName != null && batches(r.state, user).stream().noneMatch(b -> batchName.equals(State.text(b, "name")))) {
            throw ApiError.notFound("Batch not found");
        }
        JsonObject data = new JsonObject();
        data.addProperty("smsPerRecipient", smsFor(message));
        data.addProperty("remainingSms", credits(r.state, user).get("smsLeft").getAsInt());
        return Reply.ok(data);
    }

    /** Sends the text (or attachment) to each student of the given batches, paying their SMS. */
    static Reply broadcast(Request r) {
        JsonObject user = tutor(r);
        JsonElement ids = r.body().get("recipients");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw ApiError.badRequest("recipients is required");
        String text = r.text("messageText"), attachment = r.text("attachmentUrl");
        if (text == null && attachment == null) throw ApiError.badRequest("messageText or attachmentUrl is required");
        List<Integer> batchIds = new ArrayList<>();
        Set<Integer> students = new HashSet<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject batch = ownBatch(r.state, user, id.getAsString());
            batchIds.add(batch.get("id").getAsInt());
            for (JsonElement s : batch.getAsJsonArray("studentUserIds")) students.add(s.getAsInt());
        }
        spend(r.state, user, students.size() * smsFor(text == null ? "" : text));
        JsonObject row = new JsonObject();
        row.addProperty("id", State.nextId(r.state.table("broadcasts"), "id"));
        row.addProperty("senderId", user.get("id").getAsInt());
        row.add("batchIds", BackendServer.GSON.toJsonTree(batchIds));
        row.add("messageType", r.body().get("messageType"));
        row.addProperty("text", text);
        row.addProperty("attachmentUrl", attachment);
        row.addProperty("createdAt", System.currentTimeMillis());
        r.state.table("broadcasts").add(row);
        r.log("broadcast #" + row.get("id") + " to batches " + batchIds + ": " + text);
        return Reply.message("Message sent to " + batchIds.size() + " batch(es)");
    }

    static Reply enquirySms(Request r) {
        JsonObject user = tutor(r);
        String text = r.need("messageText"), mobile = r.need("mobile");
        spend(r.state, user, smsFor(text));
        JsonObject row = new JsonObject();
        row.addProperty("enquiryId", r.param("enquiryId"));
        row.addProperty("caretakerId", r.query("caretakerId"));
        row.addProperty("mobile", mobile);
        row.addProperty("text", text);
        r.state.table("enquiry_sms").add(row);
        r.log("enquiry " + r.param("enquiryId") + " SMS to " + mobile + ": " + text);
        return Reply.message("SMS sent");
    }

    /** A message to one of the tutor's batches: batchId and message. */
    static Reply send(Request r) {
        JsonObject user = tutor(r);
        JsonObject batch = ownBatch(r.state, user, r.need("batchId"));
        JsonObject row = new JsonObject();
        row.addProperty("batchId", batch.get("id").getAsInt());
        row.addProperty("text", r.need("message"));
        row.addProperty("type", r.text("type"));
        r.state.table("sent_messages").add(row);
        r.log("message to batch " + batch.get("id") + ": " + r.text("message"));
        return Reply.message("Message sent");
    }

    static Reply batches(Request r) {
        List<JsonObject> own = batches(r.state, tutor(r));
        int page = 1;
        try {
            if (r.query("page") != null) page = Integer.parseInt(r.query("page"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) throw ApiError.badRequest("page must be 1 or more");
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(own.size(), page * PAGE_SIZE); i++) rows.add(batchRow(own.get(i)));
        JsonObject data = new JsonObject();
        data.add("batches", rows);
        data.addProperty("total", own.size());
        return Reply.ok(data);
    }

    static Reply batchList(Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject b : batches(r.state, tutor(r))) rows.add(batchRow(b));
        return Reply.ok(rows);
    }

    /** The caller's conversation with participantUserId, opened if they have none yet. */
    static Reply openConversation(Request r) {
        JsonObject user = r.user();
        int me = user.get("id").getAsInt();
        JsonObject other;
        try {
            other = r.state.user(Integer.parseInt(r.need("participantUserId")));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("participantUserId must be a number");
        }
        if (other == null || other.get("orgId").getAsInt() != user.get("orgId").getAsInt()) throw ApiError.notFound("User not found");
        int them = other.get("id").getAsInt();
        if (them == me) throw ApiError.badRequest("A conversation needs another user");
        List<JsonObject> conversations = r.state.table("conversations");
        for (JsonObject c : conversations) {
            if (State.contains(c.get("userIds"), me) && State.contains(c.get("userIds"), them)) return Reply.ok(view(r.state, c, me));
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", State.nextId(conversations, "id"));
        c.addProperty("orgId", user.get("orgId").getAsInt());
        JsonArray userIds = new JsonArray();
        userIds.add(me);
        userIds.add(them);
        c.add("userIds", userIds);
        c.add("source", r.body().get("source"));
        c.add("sourceId", r.body().get("sourceId"));
        conversations.add(c);
        return Reply.ok(view(r.state, c, me));
    }

    static Reply conversation(Request r) {
        JsonObject user = r.user();
        return Reply.ok(view(r.state, member(r, user), user.get("id").getAsInt()));
    }

    /** Adds a message (text or attachment, optionally replying to one of the conversation's). */
    static Reply sendChatMessage(Request r) {
        JsonObject user = r.user();
        JsonObject c = member(r, user);
        String text = r.text("text"), attachment = r.text("attachmentUrl"), parent = r.text("parentMessageId");
        if (text == null && attachment == null) throw ApiError.badRequest("text or attachmentUrl is required");
        if (parent != null && message(r.state, c, parent) == null) throw ApiError.notFound("Message not found");
        List<JsonObject> messages = r.state.table("chat_messages");
        JsonObject m = new JsonObject();
        m.addProperty("id", State.nextId(messages, "id"));
        m.addProperty("conversationId", c.get("id").getAsInt());
        m.addProperty("senderId", user.get("id").getAsInt());
        m.addProperty("text", text);
        m.addProperty("attachmentUrl", attachment);
        m.addProperty("parentMessageId", parent);
        m.addProperty("createdAt", System.currentTimeMillis());
        messages.add(m);
        return Reply.ok(messageView(r.state, m));
    }

    static Reply report(Request r) {
        JsonObject user = r.user();
        JsonObject c = member(r, user);
        if (message(r.state, c, r.need("messageId")) == null) throw ApiError.notFound("Message not found");
        JsonObject row = new JsonObject();
        row.addProperty("conversationId", c.get("id").getAsInt());
        row.addProperty("messageId", r.text("messageId"));
        row.addProperty("reason", r.text("reason"));
        row.addProperty("reporterId", user.get("id").getAsInt());
        r.state.table("chat_reports").add(row);
        return Reply.message("Thanks, the message has been reported");
    }

    static Reply filters(Request r) {
        JsonObject user = r.user();
        JsonObject data = new JsonObject();
        JsonArray kinds = new JsonArray();
        kinds.add(choice(UserApi.STUDENT, "Students"));
        kinds.add(choice(UserApi.PARENT, "Parents"));
        kinds.add(choice(UserApi.TUTOR, "Tutors"));
        data.add("recipients", kinds);
        JsonArray batches = new JsonArray();
        for (JsonObject b : r.state.batches) if (sameOrg(b, user)) batches.add(choice(b.get("id").getAsInt(), State.text(b, "name")));
        data.add("batches", batches);
        JsonArray courses = new JsonArray();
        for (JsonObject c : r.state.table("courses")) if (sameOrg(c, user)) courses.add(choice(c.get("id").getAsInt(), State.text(c, "name")));
        data.add("courses", courses);
        JsonObject appDownloads = new JsonObject();
        appDownloads.addProperty("sectionName", "App downloads");
        JsonArray groups = new JsonArray();
        groups.add(choice(1, "Everyone with the app"));
        groups.add(choice(2, "All batch students"));
        appDownloads.add("appDownloadsList", groups);
        data.add("appDownloads", appDownloads);
        return Reply.ok(data);
    }

    /**
     * The organisation's other users matching every filter given: types (user kinds), batches and
     * courses (their students, the students' parents and the batches' tutors), appDownloads (1 signed
     * up on the app, 2 students of any batch). Each is a comma list.
     */
    static Reply recipients(Request r) {
        JsonObject user = r.user();
        Set<Integer> types = ids(r.query("types")), batchIds = ids(r.query("batches")), courseIds = ids(r.query("courses")),
                groups = ids(r.query("appDownloads"));
        List<JsonObject> chosenBatches = new ArrayList<>();
        for (JsonObject b : r.state.batches) if (sameOrg(b, user) && batchIds.contains(b.get("id").getAsInt())) chosenBatches.add(b);
        List<JsonObject> chosenCourses = new ArrayList<>();
        for (JsonObject c : r.state.table("courses")) if (sameOrg(c, user) && courseIds.contains(c.get("id").getAsInt())) chosenCourses.add(c);
        List<JsonObject> anyBatch = new ArrayList<>();
        for (JsonObject b : r.state.batches) if (sameOrg(b, user)) anyBatch.add(b);

        JsonArray rows = new JsonArray();
        for (JsonObject u : r.state.users) {
            if (!sameOrg(u, user) || u.get("id").getAsInt() == user.get("id").getAsInt()) continue;
            if (!types.isEmpty() && !types.contains(u.get("type").getAsInt())) continue;
            if (!batchIds.isEmpty() && !inGroups(u, chosenBatches)) continue;
            if (!courseIds.isEmpty() && !inGroups(u, chosenCourses)) continue;
            if (groups.contains(1) && (!u.has("signedUp") || u.get("signedUp").getAsInt() != 1)) continue;
            if (groups.contains(2) && (u.get("type").getAsInt() != UserApi.STUDENT || !inGroups(u, anyBatch))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("userId", u.get("id").getAsInt());
            row.addProperty("name", State.text(u, "name"));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    static Reply notificationRecipients(Request r) {
        JsonObject user = tutor(r);
        String type = r.query("type");
        JsonArray rows = new JsonArray();
        List<JsonObject> source;
        if ("batch".equals(type)) source = batches(r.state, user);
        else if ("course".equals(type)) source = r.state.table("courses");
        else throw ApiError.badRequest("type must be batch or course");
        for (JsonObject o : source) {
            if (!sameOrg(o, user)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("value", o.get("id").getAsInt());
            row.addProperty("name", State.text(o, "name"));
            rows.add(row);
        }
        JsonObject responseData = new JsonObject();
        responseData.add("batch".equals(type) ? "batchData" : "courseData", rows);
        JsonObject data = new JsonObject();
        data.add("responseData", responseData);
        return Reply.ok(data);
    }

    /** The template's form for exactly one of the tutor's batches (batchId) or the courses (courseId). */
    static Reply templateForm(Request r) {
        JsonObject user = tutor(r);
        JsonObject template = null;
        for (JsonObject t : r.state.table("video_templates")) if (r.param("templateId").equals(State.text(t, "id")) && sameOrg(t, user)) template = t;
        if (template == null) throw ApiError.notFound("Template not found");
        String batchId = r.query("batchId"), courseId = r.query("courseId");
        if ((batchId == null) == (courseId == null)) throw ApiError.badRequest("Give either batchId or courseId");
        JsonObject recipient = null;
        if (batchId != null) recipient = ownBatch(r.state, user, batchId);
        else for (JsonObject c : r.state.table("courses")) if (courseId.equals(c.get("id").getAsString()) && sameOrg(c, user)) recipient = c;
        if (recipient == null) throw ApiError.notFound("Course not found");
        JsonObject data = new JsonObject();
        data.addProperty("templateId", State.text(template, "id"));
        data.addProperty("title", State.text(template, "name"));
        data.addProperty("recipientName", State.text(recipient, "name"));
        return Reply.ok(data);
    }

    private static JsonObject tutor(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors can do this");
        return user;
    }

    private static int smsFor(String text) {
        return Math.max(1, (text.length() + SMS_LENGTH - 1) / SMS_LENGTH);
    }

    private static JsonObject credits(State s, JsonObject user) {
        for (JsonObject c : s.table("sms_credits")) if (sameOrg(c, user)) return c;
        JsonObject none = new JsonObject();
        none.addProperty("orgId", user.get("orgId").getAsInt());
        none.addProperty("smsLeft", 0);
        s.table("sms_credits").add(none);
        return none;
    }

    private static void spend(State s, JsonObject user, int sms) {
        JsonObject credits = credits(s, user);
        int left = credits.get("smsLeft").getAsInt();
        if (sms > left) throw ApiError.badRequest("Not enough SMS left: " + sms + " needed, " + left + " left");
        credits.addProperty("smsLeft", left - sms);
    }

    private static List<JsonObject> batches(State s, JsonObject tutor) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject b : s.batches) if (sameOrg(b, tutor) && b.get("tutorUserId").getAsInt() == tutor.get("id").getAsInt()) own.add(b);
        return own;
    }

    private static JsonObject ownBatch(State s, JsonObject tutor, String id) {
        for (JsonObject b : batches(s, tutor)) if (b.get("id").getAsString().equals(id)) return b;
        throw ApiError.notFound("Batch " + id + " not found");
    }

    private static JsonObject batchRow(JsonObject b) {
        JsonObject row = UserApi.pick(b, "id", "name");
        row.addProperty("studentCount", b.getAsJsonArray("studentUserIds").size());
        return row;
    }

    /** The conversation of the path, 404 if none, 403 unless the user is in it. */
    private static JsonObject member(Request r, JsonObject user) {
        for (JsonObject c : r.state.table("conversations")) {
            if (!c.get("id").getAsString().equals(r.param("conversationId"))) continue;
            if (!State.contains(c.get("userIds"), user.get("id").getAsInt())) throw new ApiError(403, "Not your conversation");
            return c;
        }
        throw ApiError.notFound("Conversation not found");
    }

    private static JsonObject message(State s, JsonObject c, String id) {
        for (JsonObject m : s.table("chat_messages")) {
            if (m.get("conversationId").getAsInt() == c.get("id").getAsInt() && m.get("id").getAsString().equals(id)) return m;
        }
        return null;
    }

    /** A conversation as its member sees it; untitled ones take the other members' names. */
    private static JsonObject view(State s, JsonObject c, int me) {
        JsonObject v = new JsonObject();
        v.addProperty("id", c.get("id").getAsString());
        JsonArray participants = new JsonArray();
        Set<String> others = new LinkedHashSet<>();
        for (JsonElement id : c.getAsJsonArray("userIds")) {
            JsonObject u = s.user(id.getAsInt());
            JsonObject p = new JsonObject();
            p.addProperty("userId", id.getAsInt());
            p.addProperty("name", State.text(u, "name"));
            participants.add(p);
            if (id.getAsInt() != me) others.add(State.text(u, "name"));
        }
        v.addProperty("title", State.text(c, "title") != null ? State.text(c, "title") : String.join(", ", others));
        v.add("participants", participants);
        JsonArray messages = new JsonArray();
        for (JsonObject m : s.table("chat_messages")) if (m.get("conversationId").getAsInt() == c.get("id").getAsInt()) messages.add(messageView(s, m));
        v.add("messages", messages);
        return v;
    }

    private static JsonObject messageView(State s, JsonObject m) {
        JsonObject v = UserApi.pick(m, "senderId", "text", "attachmentUrl", "createdAt");
        v.addProperty("id", m.get("id").getAsString());
        v.addProperty("senderName", State.text(s.user(m.get("senderId").getAsInt()), "name"));
        return v;
    }

    private static JsonObject choice(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static boolean sameOrg(JsonObject o, JsonObject user) {
        return o.get("orgId").getAsInt() == user.get("orgId").getAsInt();
    }

    /** In one of the groups: a student of it, a parent of such a student, or its tutor. */
    private static boolean inGroups(JsonObject u, List<JsonObject> groups) {
        int id = u.get("id").getAsInt();
        for (JsonObject g : groups) {
            if (State.contains(g.get("studentUserIds"), id)) return true;
            if (g.has("tutorUserId") && g.get("tutorUserId").getAsInt() == id) return true;
            if (u.has("childUserIds")) for (JsonElement child : u.getAsJsonArray("childUserIds")) if (State.contains(g.get("studentUserIds"), child.getAsInt())) return true;
        }
        return false;
    }

    private static Set<Integer> ids(String raw) {
        Set<Integer> ids = new HashSet<>();
        if (raw == null) return ids;
        for (String part : raw.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("Filters must be comma lists of ids");
            }
        }
        return ids;
    }
}
