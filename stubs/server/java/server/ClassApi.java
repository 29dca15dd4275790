// Stands in for the app backend's class endpoints: a batch's subjects (the "subjects" table,
// seeded from server/subjects.json) and faculties (the organisation's tutors), and saving a batch's
// classes into the timetable: regular ones on weekdays ("weekday" 0 Sunday ... 6 Saturday, every
// week) or a one-time class on a date.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

final class ClassApi {
    private ClassApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/batches/{batchId}/subjects", ClassApi::subjects);
        s.route("GET", "api/v1/batches/{batchId}/faculties", ClassApi::faculties);
        s.route("POST", "api/v1/batches/{batchId}/timings", ClassApi::saveTimings);
    }

    static Reply subjects(Request r) {
        JsonObject batch = batch(r, r.user());
        JsonArray list = new JsonArray();
        for (JsonObject subject : r.state.table("subjects")) {
            if (subject.get("batchId").getAsInt() == batch.get("id").getAsInt()) list.add(UserApi.pick(subject, "id", "name"));
        }
        return Reply.ok(list);
    }

    /** The organisation's tutors, by user id. */
    static Reply faculties(Request r) {
        JsonObject user = r.user();
        batch(r, user);
        JsonArray list = new JsonArray();
        for (JsonObject u : r.state.users) {
            if (u.get("type").getAsInt() == UserApi.TUTOR && u.get("orgId").getAsInt() == user.get("orgId").getAsInt()) {
                list.add(UserApi.pick(u, "id", "name"));
            }
        }
        return Reply.ok(list);
    }

    /**
     * A tutor saves {facultyId, subjectId, timings: [{day, startTime, endTime ("HH:mm"),
     * isOneTimeClass, date, className}]}: regular timings need the batch's subject and a weekday,
     * a one-time class its date and name. Every class ends after it starts; all are checked before
     * any is stored.
     */
    static Reply saveTimings(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors can add classes");
        JsonObject batch = batch(r, user);
        JsonObject faculty = r.state.user(number(r.text("facultyId"), "facultyId"));
        if (faculty == null || faculty.get("type").getAsInt() != UserApi.TUTOR) throw ApiError.badRequest("Pick a faculty");
        JsonElement timings = r.body().get("timings");
        if (timings == null || !timings.isJsonArray() || timings.getAsJsonArray().isEmpty()) throw ApiError.badRequest("Pick at least one day");

        List<JsonObject> entries = new ArrayList<>();
        int nextId = State.nextId(r.state.timetable, "id");
        for (JsonElement e : timings.getAsJsonArray()) {
            JsonObject timing = e.getAsJsonObject();
            String start = State.text(timing, "startTime"), end = State.text(timing, "endTime");
            if (!time(start, "startTime").isBefore(time(end, "endTime"))) throw ApiError.badRequest("End time must be after start time");
            JsonObject entry = new JsonObject();
            entry.addProperty("id", nextId++);
            entry.addProperty("orgId", batch.get("orgId").getAsInt());
            entry.addProperty("type", TimetableApi.CLASS);
            if ("1".equals(State.text(timing, "isOneTimeClass"))) {
                String name = State.text(timing, "className"), date = State.text(timing, "date");
                if (name == null) throw ApiError.badRequest("Enter the class name");
                try {
                    LocalDate.parse(date == null ? "" : date);
                } catch (DateTimeParseException ex) {
                    throw ApiError.badRequest("date must be yyyy-MM-dd");
                }
                entry.addProperty("name", name);
                entry.addProperty("date", date);
            } else {
                int day = number(State.text(timing, "day"), "day");
                if (day < 0 || day > 6) throw ApiError.badRequest("day must be 0 (Sunday) to 6 (Saturday)");
                entry.addProperty("name", subjectName(r, batch, r.text("subjectId")));
                entry.addProperty("weekday", day);
            }
            entry.addProperty("startTime", start);
            entry.addProperty("endTime", end);
            entry.addProperty("batchId", batch.get("id").getAsInt());
            entry.addProperty("tutorUserId", faculty.get("id").getAsInt());
            entries.add(entry);
        }
        for (JsonObject entry : entries) r.state.addTimetableEntry(entry);
        r.log("classes added to " + State.text(batch, "name") + ": " + entries.size());
        return Reply.message("Classes saved");
    }

    private static JsonObject batch(Request r, JsonObject user) {
        String raw = r.param("batchId");
        JsonObject batch = raw != null && raw.matches("\\d+") ? r.state.batch(Integer.parseInt(raw)) : null;
        if (batch == null || batch.get("orgId").getAsInt() != user.get("orgId").getAsInt()) throw ApiError.notFound("Batch not found");
        return batch;
    }

    private static String subjectName(Request r, JsonObject batch, String subjectId) {
        for (JsonObject subject : r.state.table("subjects")) {
            if (String.valueOf(subject.get("id").getAsInt()).equals(subjectId) && subject.get("batchId").getAsInt() == batch.get("id").getAsInt()) {
                return State.text(subject, "name");
            }
        }
        throw ApiError.badRequest("Pick a subject of the batch");
    }

    private static LocalTime time(String raw, String name) {
        try {
            return LocalTime.parse(raw == null ? "" : raw);
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest(name + " must be HH:mm");
        }
    }

    private static int number(String raw, String name) {
        try {
            return Integer.parseInt(raw == null ? "" : raw);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " is required");
        }
    }
}
