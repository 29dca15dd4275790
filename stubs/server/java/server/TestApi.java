// Stands in for the app backend's endpoints of the assign-test wizard: a batch by its code with its
// subjects, the batch's settings, a subject's chapters and a chapter's topics, the content library's
// tests, a test assigned to a batch (created or updated) and the upload of a file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Set;

final class TestApi {
    private TestApi() {}

    static final int ONLINE = 1, OFFLINE = 2, PRACTICE = 3;
    static final long MAX_FILE = 40L * 1024 * 1024;
    /** What the app may set on a test; anything else in the body is not stored. */
    static final Set<String> FIELDS = Set.of("testName", "testType", "onlineTestType", "cmsTestId", "subjectId", "subjectName",
            "chapterId", "chapterName", "topicIds", "resultCheck", "resultSMS", "sendSMS", "startTime", "endTime", "resultTime",
            "numberOfAttempts", "questionPaperUrls", "totalMarks", "negativeMarks", "passingMarks", "duration");

    static void register(BackendServer s) {
        s.route("GET", "api/v1/batches/{batchCode}/details", TestApi::batch);
        s.route("GET", "api/v1/batches/{batchId}/settings", TestApi::settings);
        s.route("GET", "api/v1/batches/{batchId}/subjects/{subjectId}/chapters", TestApi::chapters);
        s.route("GET", "api/v1/chapters/{chapterId}/topics", TestApi::topics);
        s.route("GET", "api/v1/library/tests", TestApi::library);
        s.route("POST", "api/v1/batches/{batchId}/tests", TestApi::create);
        s.route("PUT", "api/v1/tests/{batchTestId}", TestApi::update);
        s.route("POST", "api/v1/files", TestApi::upload);
    }

    static Reply batch(Request r) {
        r.user();
        JsonObject batch = null;
        for (JsonObject b : r.state.batches) if (r.param("batchCode").equalsIgnoreCase(State.text(b, "code"))) batch = b;
        if (batch == null) throw ApiError.notFound("Batch not found");
        JsonObject model = new JsonObject();
        model.add("batchId", batch.get("id"));
        model.add("batchCode", batch.get("code"));
        model.add("name", batch.get("name"));
        model.add("subjectName", batch.get("subject"));
        JsonArray batches = new JsonArray();
        batches.add(model);
        JsonObject data = new JsonObject();
        data.add("batches", batches);
        data.add("subjects", rows(r.state.table("subjects"), "batchId", batch.get("id").getAsInt()));
        return Reply.ok(data);
    }

    /** The owner is the batch's tutor; its co-owners' rights are the batch's "coOwnerSettings". */
    static Reply settings(Request r) {
        r.user();
        JsonObject batch = batch(r, r.param("batchId"));
        JsonObject owner = new JsonObject();
        owner.add("id", batch.get("tutorUserId"));
        JsonArray owners = new JsonArray();
        owners.add(owner);
        JsonObject data = new JsonObject();
        data.add("owner", owners);
        data.add("batchCoownerSettings", batch.has("coOwnerSettings") ? batch.get("coOwnerSettings") : new JsonArray());
        return Reply.ok(data);
    }

    static Reply chapters(Request r) {
        r.user();
        int batchId = batch(r, r.param("batchId")).get("id").getAsInt();
        int subjectId = number(r.param("subjectId"));
        boolean taught = r.state.table("subjects").stream()
                .anyMatch(s -> s.get("id").getAsInt() == subjectId && s.get("batchId").getAsInt() == batchId);
        if (!taught) throw ApiError.notFound("Subject not found in this batch");
        return list(rows(r.state.table("chapters"), "subjectId", subjectId));
    }

    static Reply topics(Request r) {
        r.user();
        return list(rows(r.state.table("topics"), "chapterId", number(r.param("chapterId"))));
    }

    /** The library entries of a folder (none given: the top level). */
    static Reply library(Request r) {
        r.user();
        String folder = r.query("folderId");
        JsonArray items = new JsonArray();
        for (JsonObject item : r.state.table("library_tests")) {
            if (folder == null ? !item.has("folderId") || item.get("folderId").isJsonNull() : folder.equals(State.text(item, "folderId"))) items.add(item);
        }
        return list(items);
    }

    static Reply create(Request r) {
        JsonObject user = r.user();
        JsonObject batch = batch(r, r.param("batchId"));
        if (batch.get("tutorUserId").getAsInt() != user.get("id").getAsInt()) throw new ApiError(403, "Only the batch's tutor assigns its tests");
        List<JsonObject> tests = r.state.table("tests");
        JsonObject test = copy(r.body(), new JsonObject());
        test.addProperty("batchTestId", State.nextId(tests, "batchTestId"));
        test.add("batchId", batch.get("id"));
        test.add("batchCode", batch.get("code"));
        test.add("batchName", batch.get("name"));
        test.add("userId", user.get("id"));
        check(r, test);
        tests.add(test);
        return stored(r, test);
    }

    static Reply update(Request r) {
        JsonObject user = r.user();
        for (JsonObject test : r.state.table("tests")) {
            if (test.get("batchTestId").getAsInt() != number(r.param("batchTestId"))) continue;
            if (test.get("userId").getAsInt() != user.get("id").getAsInt()) throw new ApiError(403, "Only the test's tutor changes it");
            JsonObject changed = copy(r.body(), test.deepCopy());
            check(r, changed);
            copy(changed, test);
            return stored(r, test);
        }
        throw ApiError.notFound("Test not found");
    }

    /** Body: fileName and content (the file's bytes in Base64); answers the url it is kept under. */
    static Reply upload(Request r) {
        r.user();
        String name = r.need("fileName");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(r.need("content"));
        } catch (IllegalArgumentException e) {
            throw ApiError.badRequest("content must be Base64");
        }
        if (bytes.length > MAX_FILE) throw ApiError.badRequest("A file may be 40 MB at most");
        List<JsonObject> files = r.state.table("files");
        JsonObject file = new JsonObject();
        int id = State.nextId(files, "id");
        file.addProperty("id", id);
        file.addProperty("fileName", name);
        file.addProperty("size", bytes.length);
        file.addProperty("url", r.server.baseUrl() + "files/" + id + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.add(file);
        r.log("file stored " + BackendServer.GSON.toJson(file));
        return Reply.ok(file.deepCopy());
    }

    /** A test needs a name and a known type; offline tests a start, online ones what they cover and a deadline, practice papers their paper. */
    private static void check(Request r, JsonObject test) {
        if (State.text(test, "testName") == null) throw ApiError.badRequest("testName is required");
        int type = test.has("testType") ? test.get("testType").getAsInt() : 0;
        if (type == OFFLINE && State.text(test, "startTime") == null) throw ApiError.badRequest("startTime is required");
        if (type == ONLINE) {
            if (State.text(test, "cmsTestId") == null) {
                if (State.text(test, "chapterId") == null || !test.has("topicIds") || test.getAsJsonArray("topicIds").isEmpty()) {
                    throw ApiError.badRequest("A chapter and its topics are required");
                }
                for (JsonElement id : test.getAsJsonArray("topicIds")) {
                    if (rows(r.state.table("topics"), "id", id.getAsInt()).isEmpty()
                            || rows(r.state.table("topics"), "id", id.getAsInt()).get(0).getAsJsonObject().get("chapterId").getAsInt() != test.get("chapterId").getAsInt()) {
                        throw ApiError.badRequest("Topic " + id + " is not in the chapter");
                    }
                }
            }
            if (State.text(test, "endTime") == null) throw ApiError.badRequest("endTime is required");
        }
        if (type == PRACTICE && (!test.has("questionPaperUrls") || test.getAsJsonArray("questionPaperUrls").isEmpty()
                || State.text(test, "totalMarks") == null || State.text(test, "duration") == null)) {
            throw ApiError.badRequest("A practice paper needs its files, total marks and duration");
        }
        if (type < ONLINE || type > PRACTICE) throw ApiError.badRequest("Unknown test type");
    }

    private static Reply stored(Request r, JsonObject test) {
        r.log("test stored " + BackendServer.GSON.toJson(test));
        JsonObject data = new JsonObject();
        data.add("test", test.deepCopy());
        data.add("shareabilityData", JsonNull.INSTANCE);
        return Reply.ok(data);
    }

    private static JsonObject copy(JsonObject from, JsonObject to) {
        for (String key : from.keySet()) if (FIELDS.contains(key)) to.add(key, from.get(key));
        return to;
    }

    private static JsonObject batch(Request r, String id) {
        JsonObject batch = r.state.batch(number(id));
        if (batch == null) throw ApiError.notFound("Batch not found");
        return batch;
    }

    private static JsonArray rows(List<JsonObject> table, String key, int value) {
        JsonArray found = new JsonArray();
        for (JsonObject row : table) if (row.has(key) && row.get(key).getAsInt() == value) found.add(row.deepCopy());
        return found;
    }

    private static Reply list(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("list", items);
        return Reply.ok(data);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Not a number: " + value);
        }
    }
}
