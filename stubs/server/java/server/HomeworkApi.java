// Stands in for the app backend's homework endpoints as a student and a parent use them: a
// homework's detail with the student's submission, submitting and resubmitting answers (files
// uploaded to api/v1/files, named by their URLs).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class HomeworkApi {
    private HomeworkApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/homework/{homeworkId}", HomeworkApi::detail);
        s.route("POST", "api/v1/homework/{homeworkId}/submit", HomeworkApi::submit);
        s.route("POST", "api/v1/homework/{homeworkId}/resubmit", HomeworkApi::resubmit);
    }

    /**
     * The homework for its student, or for a parent of a student of its batch (read-only). Status:
     * the submission's, else "pending" until the due date and "not submitted" after it.
     */
    static Reply detail(Request r) {
        JsonObject user = r.user();
        JsonObject hw = homework(r);
        JsonObject batch = r.state.batch(hw.get("batchId").getAsInt());
        int student = student(r.state, user, batch);
        JsonObject submission = submission(r.state, hw, student);
        String status = status(hw, submission);

        JsonObject d = new JsonObject();
        d.addProperty("topic", State.text(hw, "topic"));
        d.addProperty("tutorName", State.text(r.state.user(hw.get("tutorUserId").getAsInt()), "name"));
        d.addProperty("submissionDate", due(hw));
        d.add("submittedOn", submission == null ? JsonNull.INSTANCE : submission.get("submittedOn"));
        d.addProperty("status", status);
        d.addProperty("statusValueToShow", Character.toUpperCase(status.charAt(0)) + status.substring(1));
        d.addProperty("statusColor", switch (status) {
            case "pending" -> "#FF9800";
            case "submitted" -> "#1E88E5";
            case "approved" -> "#43A047";
            case "rejected" -> "#E53935";
            default -> "#757575";
        });
        d.add("notes", hw.get("notes"));
        d.add("tutorRemarks", submission == null ? JsonNull.INSTANCE : submission.get("tutorRemarks"));
        d.add("attachments", files(r, hw.getAsJsonArray("attachments"), "homework/" + hw.get("id")));
        d.add("remarksAttachments", submission == null ? new JsonArray()
                : files(r, submission.getAsJsonArray("remarksAttachments"), "remarks/" + hw.get("id")));
        JsonArray answers = new JsonArray();
        for (JsonObject a : answers(r.state, hw, student)) {
            JsonObject answer = fileView(r, a, "answers/" + a.get("id"));
            answer.addProperty("id", a.get("id").getAsInt());
            answers.add(answer);
        }
        d.add("answers", answers);
        d.addProperty("batchOwnerUserId", batch.get("tutorUserId").getAsInt());
        d.add("conversationId", JsonNull.INSTANCE);
        for (JsonObject c : r.state.table("conversations")) {
            if (State.contains(c.get("userIds"), student) && State.contains(c.get("userIds"), batch.get("tutorUserId").getAsInt())) {
                d.addProperty("conversationId", c.get("id").getAsString());
            }
        }
        d.addProperty("canSubmit", user.get("type").getAsInt() == UserApi.STUDENT && (status.equals("pending") || status.equals("submitted")));
        return Reply.ok(d);
    }

    /** The student's first answers to a pending homework: fileUrls of uploaded files. */
    static Reply submit(Request r) {
        JsonObject user = studentUser(r);
        JsonObject hw = homework(r);
        student(r.state, user, r.state.batch(hw.get("batchId").getAsInt()));
        int me = user.get("id").getAsInt();
        if (!status(hw, submission(r.state, hw, me)).equals("pending")) throw ApiError.badRequest("This homework cannot be submitted now");
        List<JsonObject> files = ownFiles(r, user);
        if (files.isEmpty()) throw ApiError.badRequest("Add at least one answer");
        JsonObject submission = new JsonObject();
        submission.addProperty("homeworkId", hw.get("id").getAsInt());
        submission.addProperty("studentUserId", me);
        submission.addProperty("status", "submitted");
        submission.addProperty("submittedOn", System.currentTimeMillis());
        submission.add("tutorRemarks", JsonNull.INSTANCE);
        submission.add("remarksAttachments", new JsonArray());
        r.state.table("homework_submissions").add(submission);
        addAnswers(r.state, hw, me, files);
        r.log("homework " + hw.get("id") + " submitted by user " + me + " with files " + names(files));
        return Reply.message("Homework submitted");
    }

    /** Replaces answers of a submitted homework: deletedAnswerIds go, fileUrls are added; one must remain. */
    static Reply resubmit(Request r) {
        JsonObject user = studentUser(r);
        JsonObject hw = homework(r);
        student(r.state, user, r.state.batch(hw.get("batchId").getAsInt()));
        int me = user.get("id").getAsInt();
        JsonObject submission = submission(r.state, hw, me);
        if (submission == null || !status(hw, submission).equals("submitted")) throw ApiError.badRequest("This homework can no longer be changed");
        List<JsonObject> files = ownFiles(r, user);
        List<JsonObject> mine = answers(r.state, hw, me);
        Set<Integer> deleted = new HashSet<>();
        JsonElement ids = r.body().get("deletedAnswerIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (mine.stream().noneMatch(a -> a.get("id").getAsInt() == id.getAsInt())) throw ApiError.notFound("Answer " + id + " not found");
                deleted.add(id.getAsInt());
            }
        }
        if (mine.size() - deleted.size() + files.size() < 1) throw ApiError.badRequest("Keep at least one answer");
        r.state.table("homework_answers").removeIf(a -> deleted.contains(a.get("id").getAsInt()));
        addAnswers(r.state, hw, me, files);
        submission.addProperty("submittedOn", System.currentTimeMillis());
        r.log("homework " + hw.get("id") + " resubmitted by user " + me + ": removed answers " + deleted + ", added files " + names(files));
        return Reply.message("Homework resubmitted");
    }

    private static List<String> names(List<JsonObject> files) {
        return files.stream().map(f -> State.text(f, "fileName")).toList();
    }

    private static JsonObject homework(Request r) {
        for (JsonObject hw : r.state.table("homework")) {
            if (hw.get("id").getAsString().equals(r.param("homeworkId"))) return hw;
        }
        throw ApiError.notFound("Homework not found");
    }

    private static JsonObject studentUser(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.STUDENT) throw new ApiError(403, "Only the student can submit answers");
        return user;
    }

    /** The student whose homework the user sees: themselves, or a parent's child in the batch; else 403. */
    private static int student(State s, JsonObject user, JsonObject batch) {
        int id = user.get("id").getAsInt();
        if (user.get("type").getAsInt() == UserApi.STUDENT && State.contains(batch.get("studentUserIds"), id)) return id;
        if (user.get("type").getAsInt() == UserApi.PARENT && user.has("childUserIds")) {
            for (JsonElement child : user.getAsJsonArray("childUserIds")) {
                if (State.contains(batch.get("studentUserIds"), child.getAsInt())) return child.getAsInt();
            }
        }
        throw new ApiError(403, "Not your homework");
    }

    private static JsonObject submission(State s, JsonObject hw, int student) {
        for (JsonObject sub : s.table("homework_submissions")) {
            if (sub.get("homeworkId").getAsInt() == hw.get("id").getAsInt() && sub.get("studentUserId").getAsInt() == student) {
                if (!sub.has("submittedOn")) {
                    sub.addProperty("submittedOn", System.currentTimeMillis() + sub.get("submittedOnOffsetDays").getAsLong() * State.DAY);
                }
                return sub;
            }
        }
        return null;
    }

    private static String status(JsonObject hw, JsonObject submission) {
        if (submission != null) return State.text(submission, "status");
        return due(hw) < System.currentTimeMillis() ? "not submitted" : "pending";
    }

    /** The due date; a seed's dueOffsetDays counts from the first time it is read. */
    private static long due(JsonObject hw) {
        if (!hw.has("dueDate")) hw.addProperty("dueDate", System.currentTimeMillis() + hw.get("dueOffsetDays").getAsLong() * State.DAY);
        return hw.get("dueDate").getAsLong();
    }

    private static List<JsonObject> answers(State s, JsonObject hw, int student) {
        return s.table("homework_answers").stream()
                .filter(a -> a.get("homeworkId").getAsInt() == hw.get("id").getAsInt() && a.get("studentUserId").getAsInt() == student)
                .toList();
    }

    private static void addAnswers(State s, JsonObject hw, int student, List<JsonObject> files) {
        List<JsonObject> answers = s.table("homework_answers");
        for (JsonObject file : files) {
            JsonObject a = new JsonObject();
            a.addProperty("id", State.nextId(answers, "id"));
            a.addProperty("homeworkId", hw.get("id").getAsInt());
            a.addProperty("studentUserId", student);
            a.addProperty("fileName", State.text(file, "fileName"));
            a.addProperty("url", State.text(file, "url"));
            answers.add(a);
        }
    }

    /** The body's fileUrls: each the URL of a file uploaded to api/v1/files, else 404. */
    private static List<JsonObject> ownFiles(Request r, JsonObject user) {
        JsonElement urls = r.body().get("fileUrls");
        if (urls == null || !urls.isJsonArray()) return List.of();
        List<JsonObject> files = new java.util.ArrayList<>();
        for (JsonElement url : urls.getAsJsonArray()) {
            JsonObject file = null;
            for (JsonObject f : r.state.table("files")) if (url.getAsString().equals(State.text(f, "url"))) file = f;
            if (file == null) throw ApiError.notFound("File " + url.getAsString() + " not found");
            files.add(file);
        }
        return files;
    }

    private static JsonArray files(Request r, JsonArray seeded, String folder) {
        JsonArray out = new JsonArray();
        if (seeded != null) for (JsonElement f : seeded) out.add(fileView(r, f.getAsJsonObject(), folder));
        return out;
    }

    /** A file as the app shows it; seeded ones get a URL in their folder of the stand-in's address. */
    private static JsonObject fileView(Request r, JsonObject f, String folder) {
        JsonObject v = new JsonObject();
        v.addProperty("fileName", State.text(f, "fileName"));
        v.addProperty("url", State.text(f, "url") != null ? State.text(f, "url")
                : r.server.baseUrl() + "files/" + folder + "/" + State.text(f, "fileName"));
        return v;
    }
}
