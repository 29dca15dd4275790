// Stands in for the app backend's live-class endpoints: the organisation's courses a class can be
// held for (table "live_courses"), searched and paged, and the folders of courses' content (table
// "live_folders", each with its course and parent folder).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class LiveClassApi {
    private LiveClassApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/live/courses", LiveClassApi::courses);
        s.route("GET", "api/v1/live/folders", LiveClassApi::folders);
    }

    /**
     * A page (from 1) of the courses whose name holds the query; the courses of courseIds come
     * first, in that order, and are picked. "total" counts every match.
     */
    static Reply courses(Request r) {
        JsonObject user = tutor(r);
        int page = number(r.query("page"), 1, "page"), limit = number(r.query("limit"), 10, "limit");
        if (page < 1 || limit < 1 || limit > 100) throw ApiError.badRequest("page must be at least 1 and limit between 1 and 100");
        List<Integer> picked = ids(r.query("courseIds"));
        String query = r.query("query") == null ? null : r.query("query").toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject c : r.state.table("live_courses")) {
            if (c.get("orgId").getAsInt() != user.get("orgId").getAsInt()) continue;
            if (query != null && !State.text(c, "courseName").toLowerCase(Locale.ROOT).contains(query)) continue;
            matches.add(c);
        }
        matches.sort(Comparator.comparingInt((JsonObject c) -> {
            int at = picked.indexOf(c.get("courseId").getAsInt());
            return at < 0 ? Integer.MAX_VALUE : at;
        }).thenComparing(c -> State.text(c, "courseName")));
        JsonArray courses = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(matches.size(), page * limit); i++) {
            JsonObject course = UserApi.pick(matches.get(i), "courseId", "courseName");
            course.addProperty("isSelected", picked.contains(course.get("courseId").getAsInt()));
            courses.add(course);
        }
        JsonObject data = new JsonObject();
        data.add("courses", courses);
        data.addProperty("total", matches.size());
        return Reply.ok(data);
    }

    /** The folders of the courses right under parentId (none: the top level), by name. */
    static Reply folders(Request r) {
        JsonObject user = tutor(r);
        List<Integer> courseIds = ids(r.query("courseIds"));
        if (courseIds.isEmpty()) throw ApiError.badRequest("courseIds is required");
        Integer parent = r.query("parentId") == null ? null : number(r.query("parentId"), 0, "parentId");
        List<JsonObject> all = r.state.table("live_folders");
        List<JsonObject> level = new ArrayList<>();
        for (JsonObject f : all) {
            if (!courseIds.contains(f.get("courseId").getAsInt()) || !ownCourse(r, user, f.get("courseId").getAsInt())) continue;
            Integer fParent = f.get("parentId").isJsonNull() ? null : f.get("parentId").getAsInt();
            if (parent == null ? fParent == null : parent.equals(fParent)) level.add(f);
        }
        level.sort(Comparator.comparing(f -> State.text(f, "folderName")));
        JsonArray list = new JsonArray();
        for (JsonObject f : level) {
            JsonObject row = UserApi.pick(f, "folderId", "folderName");
            boolean hasChildren = false;
            for (JsonObject c : all) {
                if (!c.get("parentId").isJsonNull() && c.get("parentId").getAsInt() == f.get("folderId").getAsInt()) hasChildren = true;
            }
            row.addProperty("hasChildren", hasChildren);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    private static boolean ownCourse(Request r, JsonObject user, int courseId) {
        for (JsonObject c : r.state.table("live_courses")) {
            if (c.get("courseId").getAsInt() == courseId) return c.get("orgId").getAsInt() == user.get("orgId").getAsInt();
        }
        return false;
    }

    private static JsonObject tutor(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors hold live classes");
        return user;
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text == null) return ids;
        for (String id : text.split(",")) {
            if (!id.isBlank()) ids.add(number(id.trim(), 0, "courseIds"));
        }
        return ids;
    }

    private static int number(String value, int fallback, String key) {
        if (value == null) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(key + " must be a number");
        }
    }
}
