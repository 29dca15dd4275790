// Stands in for the app backend's timetable endpoints: the classes, events and tests of a date that
// the caller may see, searched, filtered and paged, and the deletion of an entry by a tutor.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class TimetableApi {
    private TimetableApi() {}

    static final int CLASS = 1, EVENT = 2, TEST = 3;

    static void register(BackendServer s) {
        s.route("GET", "api/v1/timetable", TimetableApi::list);
        s.route("DELETE", "api/v1/timetable/events/{eventId}", TimetableApi::delete);
    }

    /**
     * date (yyyy-MM-dd) is required. query matches the name or the batch's name; types is a comma
     * list of 1 classes, 2 events, 3 tests (none = all); myClasses=1 keeps only the caller's own
     * classes. Pages by offset and limit; "total" counts every match.
     */
    static Reply list(Request r) {
        JsonObject user = r.user();
        String date = r.query("date");
        if (date == null) throw ApiError.badRequest("date is required");
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest("date must be yyyy-MM-dd");
        }
        Set<Integer> types = types(r.query("types"));
        boolean myClasses = "1".equals(r.query("myClasses"));
        String query = r.query("query") == null ? null : r.query("query").toLowerCase(Locale.ROOT);
        int offset = number(r.query("offset"), 0, "offset"), limit = number(r.query("limit"), 20, "limit");
        if (limit < 1 || limit > 100) throw ApiError.badRequest("limit must be between 1 and 100");

        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject e : r.state.timetable) {
            if (!on(e, date) || !visible(r.state, user, e)) continue;
            int type = e.get("type").getAsInt();
            if (!types.isEmpty() && !types.contains(type)) continue;
            if (myClasses && type == CLASS && !isOwn(e, user)) continue;
            if (query != null && !contains(State.text(e, "name"), query) && !contains(batchName(r.state, e), query)) continue;
            matches.add(e);
        }
        matches.sort(Comparator.comparing((JsonObject e) -> State.text(e, "startTime"), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparingInt(e -> e.get("id").getAsInt()));

        JsonArray events = new JsonArray();
        for (int i = offset; i < Math.min(matches.size(), offset + limit); i++) events.add(row(r.state, matches.get(i)));
        JsonObject data = new JsonObject();
        data.add("events", events);
        data.addProperty("total", matches.size());
        return Reply.ok(data);
    }

    /** An entry of the date, or a weekly class ("weekday" 0 Sunday ... 6 Saturday) of its weekday. */
    private static boolean on(JsonObject e, String date) {
        if (date.equals(State.text(e, "date"))) return true;
        return e.has("weekday") && e.get("weekday").getAsInt() == LocalDate.parse(date).getDayOfWeek().getValue() % 7;
    }

    /** Tutors delete any entry of their organisation; others get 403. */
    static Reply delete(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors can delete timetable entries");
        int id;
        try {
            id = Integer.parseInt(r.param("eventId"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("eventId must be a number");
        }
        JsonObject entry = null;
        for (JsonObject e : r.state.timetable) {
            if (e.get("id").getAsInt() == id && e.get("orgId").getAsInt() == user.get("orgId").getAsInt()) entry = e;
        }
        if (entry == null) throw ApiError.notFound("Event not found");
        r.state.timetable.remove(entry);
        return Reply.message("Event deleted");
    }

    /** Tutors see the organisation's whole timetable; students their batches', parents their children's; all see org-wide entries. */
    static boolean visible(State s, JsonObject user, JsonObject e) {
        if (e.get("orgId").getAsInt() != user.get("orgId").getAsInt()) return false;
        int type = user.get("type").getAsInt();
        if (type == UserApi.TUTOR) return true;
        JsonElement batchId = e.get("batchId");
        if (batchId == null || batchId.isJsonNull()) return true;
        JsonObject batch = s.batch(batchId.getAsInt());
        if (batch == null) return false;
        if (type == UserApi.STUDENT) return State.contains(batch.get("studentUserIds"), user.get("id").getAsInt());
        if (type == UserApi.PARENT && user.has("childUserIds")) {
            for (JsonElement child : user.getAsJsonArray("childUserIds")) {
                if (State.contains(batch.get("studentUserIds"), child.getAsInt())) return true;
            }
        }
        return false;
    }

    private static boolean isOwn(JsonObject e, JsonObject user) {
        JsonElement tutor = e.get("tutorUserId");
        return tutor != null && !tutor.isJsonNull() && tutor.getAsInt() == user.get("id").getAsInt();
    }

    private static JsonObject row(State s, JsonObject e) {
        JsonObject row = UserApi.pick(e, "id", "type", "name", "startTime", "endTime");
        row.addProperty("batchName", batchName(s, e));
        row.add("deeplink", e.has("deeplink") ? e.get("deeplink").deepCopy() : com.google.gson.JsonNull.INSTANCE);
        return row;
    }

    private static String batchName(State s, JsonObject e) {
        JsonElement batchId = e.get("batchId");
        JsonObject batch = batchId == null || batchId.isJsonNull() ? null : s.batch(batchId.getAsInt());
        return batch == null ? null : State.text(batch, "name");
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    private static Set<Integer> types(String raw) {
        Set<Integer> types = new HashSet<>();
        if (raw == null) return types;
        for (String part : raw.split(",")) {
            try {
                int type = Integer.parseInt(part.trim());
                if (type < CLASS || type > TEST) throw new NumberFormatException();
                types.add(type);
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("types must be a comma list of 1 (classes), 2 (events) and 3 (tests)");
            }
        }
        return types;
    }

    private static int number(String raw, int fallback, String name) {
        if (raw == null) return fallback;
        try {
            int value = Integer.parseInt(raw);
            if (value < 0) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " must be a number of 0 or more");
        }
    }
}
