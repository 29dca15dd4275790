// Stands in for the app backend's profile endpoints: a student's parents, surveys and their answers,
// and shipping addresses.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class ProfileApi {
    private ProfileApi() {}

    private static final String[] ADDRESS_FIELDS = {"line1", "line2", "line3", "line4", "city", "state", "landmark"};

    static void register(BackendServer s) {
        s.route("POST", "api/v1/students/{studentId}/parents", ProfileApi::addParent);
        s.route("PUT", "api/v1/parents/{parentId}", ProfileApi::updateParent);
        s.route("GET", "api/v1/surveys/{surveyId}", ProfileApi::survey);
        s.route("POST", "api/v1/surveys/{surveyId}/answers", ProfileApi::answerSurvey);
        s.route("POST", "api/v1/addresses", ProfileApi::addAddress);
        s.route("PUT", "api/v1/addresses/{addressId}", ProfileApi::updateAddress);
    }

    /** Links the parent with this contact to the student, creating the parent if no user has the contact. */
    static Reply addParent(Request r) {
        r.user();
        JsonObject student = null;
        for (JsonObject u : r.state.users) {
            if (u.get("type").getAsInt() == UserApi.STUDENT && r.param("studentId").equals(State.text(u, "studentId"))) student = u;
        }
        if (student == null) throw ApiError.notFound("Student not found");
        String name = r.need("name");
        String[] contact = contact(r);
        JsonObject parent = contact[0] != null ? r.state.userByContact(contact[0], null) : r.state.userByContact(null, contact[1]);
        if (parent != null && parent.get("type").getAsInt() != UserApi.PARENT) throw new ApiError(409, "This contact belongs to another user");
        if (parent == null) {
            parent = new JsonObject();
            parent.addProperty("id", State.nextId(r.state.users, "id"));
            parent.addProperty("type", UserApi.PARENT);
            parent.add("orgId", r.state.org.get("id"));
            parent.addProperty("name", name);
            parent.addProperty("email", contact[1]);
            parent.addProperty("mobile", contact[0]);
            parent.addProperty("isRenewalPending", 0);
            parent.addProperty("isSubAdmin", 0);
            parent.addProperty("parentId", State.nextId(r.state.users, "parentId"));
            r.state.addUser(parent);
        }
        JsonArray children = parent.has("childUserIds") ? parent.getAsJsonArray("childUserIds") : new JsonArray();
        if (!State.contains(children, student.get("id").getAsInt())) children.add(student.get("id"));
        parent.add("childUserIds", children);
        r.log("parent " + parent.get("id") + " linked to student " + student.get("id"));
        return Reply.message("Parent added");
    }

    static Reply updateParent(Request r) {
        r.user();
        JsonObject parent = r.state.user(id(r.param("parentId")));
        if (parent == null || parent.get("type").getAsInt() != UserApi.PARENT) throw ApiError.notFound("Parent not found");
        String name = r.need("name");
        String[] contact = contact(r);
        for (JsonObject u : r.state.users) {
            if (u != parent && (contact[0] != null && contact[0].equals(State.text(u, "mobile"))
                    || contact[1] != null && contact[1].equalsIgnoreCase(State.text(u, "email")))) {
                throw new ApiError(409, "This contact belongs to another user");
            }
        }
        parent.addProperty("name", name);
        parent.addProperty("mobile", contact[0]);
        parent.addProperty("email", contact[1]);
        r.log("parent " + parent.get("id") + " updated");
        return Reply.message("Parent updated");
    }

    /** Mobile and email as the organisation's saveUserInfoType requires them (0 mobile, 1 email, 2 both). */
    private static String[] contact(Request r) {
        JsonObject details = r.state.org.getAsJsonObject("details");
        int rule = details.get("saveUserInfoType").getAsInt();
        String mobile = r.text("mobile"), email = r.text("email");
        if (rule != 1 && (mobile == null || !mobile.matches(details.get("mobileRegex").getAsString()))) {
            throw ApiError.badRequest("A valid mobile number is required");
        }
        if (rule != 0 && (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            throw ApiError.badRequest("A valid email address is required");
        }
        return new String[] {mobile, email};
    }

    static Reply survey(Request r) {
        r.user();
        return Reply.ok(findSurvey(r).deepCopy());
    }

    /** Stores the user's answers once every required question has one of its options or a text. */
    static Reply answerSurvey(Request r) {
        JsonObject user = r.user();
        JsonObject survey = findSurvey(r);
        JsonArray answers = r.body().has("answers") ? r.body().getAsJsonArray("answers") : new JsonArray();
        for (JsonElement q : survey.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            if (question.get("isRequired").getAsBoolean() && !answered(question, answers)) {
                throw ApiError.badRequest("Please answer: " + question.get("title").getAsString());
            }
        }
        JsonObject row = new JsonObject();
        row.add("surveyId", survey.get("id"));
        row.add("userId", user.get("id"));
        row.add("answers", answers.deepCopy());
        r.state.table("survey_answers").add(row);
        JsonArray done = user.has("answeredSurveyIds") ? user.getAsJsonArray("answeredSurveyIds") : new JsonArray();
        done.add(survey.get("id"));
        user.add("answeredSurveyIds", done);
        r.log("survey " + survey.get("id") + " answered by user " + user.get("id") + ": " + answers);
        return Reply.message("Thank you for your answers");
    }

    private static boolean answered(JsonObject question, JsonArray answers) {
        for (JsonElement a : answers) {
            JsonObject answer = a.getAsJsonObject();
            if (!question.get("id").getAsString().equals(State.text(answer, "questionId"))) continue;
            if (State.text(answer, "text") != null) return true;
            for (JsonElement option : answer.has("optionIds") ? answer.getAsJsonArray("optionIds") : new JsonArray()) {
                for (JsonElement o : question.getAsJsonArray("options")) {
                    if (o.getAsJsonObject().get("id").getAsString().equals(option.getAsString())) return true;
                }
            }
        }
        return false;
    }

    private static JsonObject findSurvey(Request r) {
        for (JsonObject s : r.state.table("surveys")) if (s.get("id").getAsString().equals(r.param("surveyId"))) return s;
        throw ApiError.notFound("Survey not found");
    }

    static Reply addAddress(Request r) {
        JsonObject user = r.user();
        List<JsonObject> addresses = r.state.table("addresses");
        JsonObject address = new JsonObject();
        address.addProperty("id", State.nextId(addresses, "id"));
        address.add("userId", user.get("id"));
        fill(r, address, addresses);
        addresses.add(address);
        return saved(r, address, "Address added");
    }

    static Reply updateAddress(Request r) {
        JsonObject user = r.user();
        List<JsonObject> addresses = r.state.table("addresses");
        for (JsonObject address : addresses) {
            if (address.get("id").getAsInt() == id(r.param("addressId")) && address.get("userId").equals(user.get("id"))) {
                fill(r, address, addresses);
                return saved(r, address, "Address updated");
            }
        }
        throw ApiError.notFound("Address not found");
    }

    /** Copies the fields; all but line3 and line4 are required; a default address makes the user's others not default. */
    private static void fill(Request r, JsonObject address, List<JsonObject> addresses) {
        for (String field : ADDRESS_FIELDS) {
            address.addProperty(field, field.equals("line3") || field.equals("line4") ? r.text(field) : r.need(field));
        }
        int pincode = r.body().has("pincode") ? r.body().get("pincode").getAsInt() : -1;
        if (pincode <= 0) throw ApiError.badRequest("pincode is required");
        address.addProperty("pincode", pincode);
        int isDefault = r.body().has("isDefault") ? r.body().get("isDefault").getAsInt() : 0;
        if (isDefault == 1) {
            for (JsonObject other : addresses) if (other.get("userId").equals(address.get("userId"))) other.addProperty("isDefault", 0);
        }
        address.addProperty("isDefault", isDefault);
    }

    private static Reply saved(Request r, JsonObject address, String message) {
        r.log(message.toLowerCase() + ": " + address.get("id") + " " + address.get("line1").getAsString() + ", "
                + address.get("city").getAsString() + ", " + address.get("state").getAsString());
        JsonObject data = new JsonObject();
        data.add("id", address.get("id"));
        return new Reply(200, message, data);
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw ApiError.notFound("No such id: " + text);
        }
    }
}
