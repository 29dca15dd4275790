// Stands in for the app backend's batch-test results: the tutor's stats and marks entry, a student's
// (or a parent's child's) result with its attempts, a new attempt's link, the deletion of a test,
// and the corrected contacts of a bulk student upload. Tests are the "tests" table that TestApi fills
// (seeded from server/tests.json): a test's marks or attempts sit on its row.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class ResultsApi {
    private ResultsApi() {}

    static final int ONLINE = 1, OFFLINE = 2, PRACTICE = 3;

    static void register(BackendServer s) {
        s.route("GET", "api/v1/tests/{batchTestId}/stats", ResultsApi::stats);
        s.route("GET", "api/v1/tests/{batchTestId}/result", ResultsApi::result);
        s.route("POST", "api/v1/tests/{batchTestId}/marks", ResultsApi::uploadMarks);
        s.route("PUT", "api/v1/tests/{batchTestId}/sections", ResultsApi::updateSections);
        s.route("DELETE", "api/v1/tests/{batchTestId}", ResultsApi::delete);
        s.route("POST", "api/v1/tests/{batchTestId}/reattempt", ResultsApi::reattempt);
        s.route("POST", "api/v1/batches/{batchCode}/students/contacts", ResultsApi::updateContacts);
    }

    /** The tutor's view: each student of the batch with their marks (null = absent), and the summary. */
    static Reply stats(Request r) {
        tutor(r);
        JsonObject test = test(r);
        JsonObject batch = r.state.batch(test.get("batchId").getAsInt());
        JsonArray students = new JsonArray(), ids = new JsonArray();
        List<Double> appeared = new ArrayList<>();
        for (JsonElement id : batch.getAsJsonArray("studentUserIds")) {
            Double marks = marksOf(test, id.getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("studentId", id.getAsInt());
            row.addProperty("name", State.text(r.state.user(id.getAsInt()), "name"));
            row.addProperty("marks", marks);
            students.add(row);
            ids.add(id.getAsInt());
            if (marks != null) appeared.add(marks);
        }
        JsonObject data = new JsonObject();
        data.addProperty("appearedStudents", appeared.size());
        data.addProperty("totalStudents", students.size());
        data.addProperty("isEditable", appeared.isEmpty() ? 1 : 0);
        data.addProperty("isAllSelected", 1);
        data.addProperty("maxMarks", max(test));
        data.addProperty("highestMarks", appeared.isEmpty() ? null : appeared.stream().mapToDouble(d -> d).max().getAsDouble());
        data.addProperty("averageMarks", appeared.isEmpty() ? null : round(appeared.stream().mapToDouble(d -> d).average().getAsDouble()));
        data.add("selectedStudentsIds", ids);
        data.add("unselectedStudentsIds", new JsonArray());
        data.add("students", students);
        return Reply.ok(data);
    }

    /**
     * A student's result (a parent names the child by studentId): the first attempt, and the last one
     * when there were more; rank and grade against the batch. Empty while no marks are out.
     */
    static Reply result(Request r) {
        JsonObject test = test(r);
        int studentId = student(r, r.query("studentId"), test);
        JsonObject data = new JsonObject();
        data.addProperty("testId", test.get("batchTestId").getAsInt());
        data.addProperty("limit", 10);
        List<JsonObject> attempts = attempts(test, studentId);
        List<Double> all = allMarks(test);
        if (all.isEmpty()) return Reply.ok(data); // nothing uploaded or attempted yet
        data.addProperty("resultTime", State.text(test, "resultTime"));
        if (attempts.isEmpty()) {
            data.add("firstAttempt", attempt(test, null, all, null)); // absent
            return Reply.ok(data);
        }
        // an online test's page (its address names the user by {hash}) shows an attempt's solutions and a challenge
        String page = test.has("testUrl") ? r.server.baseUrl() + State.text(test, "testUrl") : null;
        data.add("firstAttempt", attempt(test, attempts.get(0), all, page == null ? null : page + "&solution=1"));
        if (attempts.size() > 1) data.add("lastAttempt", attempt(test, attempts.get(attempts.size() - 1), all,
                page == null ? null : page + "&solution=" + attempts.size()));
        if (page != null && r.user().get("type").getAsInt() == UserApi.STUDENT) {
            JsonObject cta = new JsonObject(), deeplink = new JsonObject();
            deeplink.addProperty("paramOne", page + "&challenge=1");
            cta.addProperty("text", "Challenge a friend");
            cta.add("deeplink", deeplink);
            data.add("challengeFriendCTA", cta);
        }
        JsonObject last = attempts.get(attempts.size() - 1);
        if (!last.get("marks").isJsonNull()) {
            JsonObject share = new JsonObject(), template = new JsonObject();
            template.addProperty("titleColor", "#1E88E5");
            template.addProperty("footerSubtitle", "Learn with us");
            share.add("templateData", template);
            share.addProperty("footerColor", "#333333");
            share.addProperty("shareText", "I scored " + format(last.get("marks").getAsDouble()) + "/" + format(max(test))
                    + " in " + State.text(test, "testName"));
            data.add("shareabilityData", share);
        }
        return Reply.ok(data);
    }

    /** Marks for students of the test's batch, 0 to the maximum; a null mark is absent. Offline tests only. */
    static Reply uploadMarks(Request r) {
        tutor(r);
        JsonObject test = test(r);
        if (test.get("testType").getAsInt() != OFFLINE) throw ApiError.badRequest("Marks are entered for offline tests only");
        JsonObject batch = r.state.batch(test.get("batchId").getAsInt());
        if (!r.body().has("marks") || !r.body().get("marks").isJsonArray()) throw ApiError.badRequest("marks is required");
        JsonArray marks = new JsonArray();
        for (JsonElement e : r.body().getAsJsonArray("marks")) {
            JsonObject m = e.getAsJsonObject();
            int id = m.get("studentId").getAsInt();
            if (!State.contains(batch.get("studentUserIds"), id)) throw ApiError.badRequest("Student " + id + " is not in this test's batch");
            JsonElement value = m.get("marks");
            if (value != null && !value.isJsonNull()
                    && (value.getAsDouble() < 0 || value.getAsDouble() > max(test))) {
                throw ApiError.badRequest("Marks must be between 0 and " + format(max(test)));
            }
            JsonObject row = new JsonObject();
            row.addProperty("studentUserId", id);
            row.add("marks", value == null ? JsonNull.INSTANCE : value);
            marks.add(row);
        }
        test.add("marks", marks);
        r.log("marks of test " + test.get("batchTestId") + ": " + marks);
        return Reply.message("Marks uploaded");
    }

    static Reply updateSections(Request r) {
        tutor(r);
        JsonObject test = test(r);
        if (!r.body().has("sections") || !r.body().get("sections").isJsonArray()) throw ApiError.badRequest("sections is required");
        test.add("sections", r.body().get("sections").deepCopy());
        return Reply.message("Sections updated");
    }

    /** Only a tutor, and only while the batch owner's plan is premium. */
    static Reply delete(Request r) {
        tutor(r);
        JsonObject test = test(r);
        JsonObject owner = r.state.user(r.state.batch(test.get("batchId").getAsInt()).get("tutorUserId").getAsInt());
        if (owner == null || !owner.has("premiumStatus") || owner.get("premiumStatus").getAsInt() != 1) {
            throw new ApiError(403, "Deleting a test needs the batch owner's premium plan");
        }
        r.state.table("tests").remove(test);
        return Reply.message("Test deleted");
    }

    /** A new attempt of an online or practice test, while attempts remain (-1 = unlimited). */
    static Reply reattempt(Request r) {
        JsonObject test = test(r);
        int studentId = student(r, r.query("studentId"), test);
        if (r.user().get("type").getAsInt() != UserApi.STUDENT) throw new ApiError(403, "Only the student attempts a test");
        if (test.get("testType").getAsInt() == OFFLINE) throw ApiError.badRequest("An offline test has no online attempt");
        int allowed = test.has("numberOfAttempts") && !test.get("numberOfAttempts").isJsonNull() ? test.get("numberOfAttempts").getAsInt() : 1;
        int used = attempts(test, studentId).size();
        if (allowed != -1 && used >= allowed) throw ApiError.badRequest("No attempts left");
        JsonObject link = new JsonObject();
        link.addProperty("URL", r.server.baseUrl() + State.text(test, "testUrl") + "&attempt=" + (used + 1));
        link.addProperty("onlineTestType", test.get("onlineTestType").getAsInt());
        link.addProperty("isNative", 0);
        link.addProperty("testId", String.valueOf(test.get("batchTestId").getAsInt()));
        return Reply.ok(link);
    }

    /** The corrected contacts of a bulk upload: each mobile must be valid and new; then they are stored. */
    static Reply updateContacts(Request r) {
        tutor(r);
        JsonObject batch = null;
        for (JsonObject b : r.state.batches) if (b.get("code").getAsString().equals(r.param("batchCode"))) batch = b;
        if (batch == null) throw ApiError.notFound("Batch not found");
        if (!r.body().has("contacts") || !r.body().get("contacts").isJsonArray()) throw ApiError.badRequest("contacts is required");
        Pattern mobile = Pattern.compile(State.text(r.state.org.getAsJsonObject("settings"), "mobileRegex"));
        List<String> invalid = new ArrayList<>();
        for (JsonElement e : r.body().getAsJsonArray("contacts")) {
            String number = State.text(e.getAsJsonObject(), "mobile");
            if (number == null || !mobile.matcher(number).matches() || r.state.userByContact(number, null) != null) {
                invalid.add(State.text(e.getAsJsonObject(), "name") + " (" + number + ")");
            }
        }
        if (!invalid.isEmpty()) throw ApiError.badRequest("Invalid contacts: " + String.join(", ", invalid));
        List<JsonObject> stored = r.state.table("bulk_contacts");
        for (JsonElement e : r.body().getAsJsonArray("contacts")) {
            JsonObject row = UserApi.pick(e.getAsJsonObject(), "name", "mobile");
            row.addProperty("batchId", batch.get("id").getAsInt());
            stored.add(row);
        }
        return Reply.message("Contacts updated");
    }

    private static JsonObject tutor(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors can do this");
        return user;
    }

    private static JsonObject test(Request r) {
        JsonObject user = r.user();
        for (JsonObject t : r.state.table("tests")) {
            if (String.valueOf(t.get("batchTestId").getAsInt()).equals(r.param("batchTestId"))) {
                JsonObject batch = r.state.batch(t.get("batchId").getAsInt());
                if (batch != null && batch.get("orgId").getAsInt() == user.get("orgId").getAsInt()) return t;
            }
        }
        throw ApiError.notFound("Test not found");
    }

    /** The student whose result is asked: the caller, or for a parent the named child (its studentId or user id). */
    private static int student(Request r, String studentId, JsonObject test) {
        JsonObject user = r.user();
        int type = user.get("type").getAsInt();
        int id;
        if (type == UserApi.STUDENT) {
            id = user.get("id").getAsInt();
        } else if (type == UserApi.PARENT && studentId != null) {
            id = -1;
            for (JsonElement child : user.has("childUserIds") ? user.getAsJsonArray("childUserIds") : new JsonArray()) {
                JsonObject c = r.state.user(child.getAsInt());
                if (c != null && (studentId.equals(String.valueOf(c.get("id").getAsInt())) || studentId.equals(State.text(c, "studentId")))) {
                    id = c.get("id").getAsInt();
                }
            }
            if (id == -1) throw new ApiError(403, "Not your child");
        } else {
            throw new ApiError(403, "Only a student or their parent sees a result");
        }
        if (!State.contains(r.state.batch(test.get("batchId").getAsInt()).get("studentUserIds"), id)) {
            throw new ApiError(403, "Not in this test's batch");
        }
        return id;
    }

    /** A student's attempts in order: online ones as taken, or the one offline mark. */
    private static List<JsonObject> attempts(JsonObject test, int studentId) {
        List<JsonObject> list = new ArrayList<>();
        String key = test.get("testType").getAsInt() == OFFLINE ? "marks" : "attempts";
        for (JsonElement e : test.has(key) ? test.getAsJsonArray(key) : new JsonArray()) {
            if (e.getAsJsonObject().get("studentUserId").getAsInt() == studentId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The marks a student's (last) attempt scored; null when absent or not attempted. */
    private static Double marksOf(JsonObject test, int studentId) {
        List<JsonObject> attempts = attempts(test, studentId);
        if (attempts.isEmpty()) return null;
        JsonElement m = attempts.get(attempts.size() - 1).get("marks");
        return m == null || m.isJsonNull() ? null : m.getAsDouble();
    }

    /** Every student's (last) marks, absents left out. */
    private static List<Double> allMarks(JsonObject test) {
        List<Double> all = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        String key = test.get("testType").getAsInt() == OFFLINE ? "marks" : "attempts";
        for (JsonElement e : test.has(key) ? test.getAsJsonArray(key) : new JsonArray()) {
            int id = e.getAsJsonObject().get("studentUserId").getAsInt();
            if (seen.contains(id)) continue;
            seen.add(id);
            Double m = marksOf(test, id);
            if (m != null) all.add(m);
        }
        return all;
    }

    private static JsonObject attempt(JsonObject test, JsonObject attempt, List<Double> all, String solutionUrl) {
        double max = max(test);
        JsonObject stats = new JsonObject();
        Double marks = attempt == null || attempt.get("marks").isJsonNull() ? null : attempt.get("marks").getAsDouble();
        stats.addProperty("scoredMarks", marks);
        stats.addProperty("maxMarks", max);
        stats.addProperty("maxScoredMarks", all.stream().mapToDouble(d -> d).max().getAsDouble());
        int rank = 0;
        if (marks != null) {
            rank = 1;
            for (double other : all) if (other > marks) rank++;
        }
        stats.addProperty("rank", rank);
        stats.addProperty("studentObtainedGrade", marks == null ? null : grade(marks, max));
        double average = all.stream().mapToDouble(d -> d).average().getAsDouble();
        stats.addProperty("avgGrade", grade(average, max));
        if (attempt != null && attempt.has("timeTaken")) stats.addProperty("studentTimeTaken", attempt.get("timeTaken").getAsString());
        if (test.has("attempts")) {
            stats.addProperty("avgTimeTaken", String.valueOf(Math.round(test.getAsJsonArray("attempts").asList().stream()
                    .mapToDouble(a -> a.getAsJsonObject().get("timeTaken").getAsDouble()).average().orElse(0))));
        }
        stats.addProperty("solutionUrl", solutionUrl);
        if (attempt != null && attempt.has("sections")) stats.add("sectionsList", attempt.get("sections").deepCopy());
        return stats;
    }

    /** The test's total marks (0 when it has none, as a content-library test may). */
    private static double max(JsonObject test) {
        JsonElement total = test.get("totalMarks");
        return total == null || total.isJsonNull() ? 0 : total.getAsDouble();
    }

    static String grade(double marks, double max) {
        double percent = max <= 0 ? 0 : marks * 100 / max;
        return percent >= 80 ? "A" : percent >= 60 ? "B" : percent >= 40 ? "C" : "D";
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
