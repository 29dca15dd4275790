// Stands in for the app backend's enquiry endpoints: a tutor adds an enquiry (stored with the tutor
// it is assigned to), lists the organisation's tutors, and assigns enquiries to one of them.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class EnquiryApi {
    private EnquiryApi() {}

    static final int TUTOR = 3;

    static void register(BackendServer s) {
        s.route("POST", "api/v1/enquiries", EnquiryApi::add);
        s.route("GET", "api/v1/tutors", EnquiryApi::tutors);
        s.route("POST", "api/v1/enquiries/assign", EnquiryApi::assign);
    }

    /** Name and a mobile that fits the organisation's pattern are required; tutorId (query) assigns it. */
    static Reply add(Request r) {
        JsonObject user = tutor(r);
        r.need("name");
        String mobile = r.need("mobile");
        String pattern = State.text(r.state.org.getAsJsonObject("settings"), "mobileRegex");
        if (pattern != null && !mobile.matches(pattern)) throw ApiError.badRequest("Enter a valid mobile number");
        Integer assignedTo = r.query("tutorId") == null ? null : tutorUser(r, r.query("tutorId")).get("id").getAsInt();
        List<JsonObject> enquiries = r.state.table("enquiries");
        JsonObject enquiry = r.body().deepCopy();
        enquiry.addProperty("id", State.nextId(enquiries, "id"));
        enquiry.addProperty("createdBy", user.get("id").getAsInt());
        enquiry.addProperty("assignedTo", assignedTo);
        enquiries.add(enquiry);
        r.log("enquiry stored " + BackendServer.GSON.toJson(enquiry));
        return Reply.ok(enquiry.deepCopy());
    }

    /** The organisation's tutors as {id, name}. */
    static Reply tutors(Request r) {
        tutor(r);
        JsonArray list = new JsonArray();
        for (JsonObject u : r.state.users) {
            if (u.get("type").getAsInt() != TUTOR) continue;
            JsonObject row = new JsonObject();
            row.add("id", u.get("id"));
            row.add("name", u.get("name"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** Body: enquiryIds (array) and assignedTo (a tutor's user id); every id must be a stored enquiry. */
    static Reply assign(Request r) {
        tutor(r);
        int assignedTo = tutorUser(r, r.need("assignedTo")).get("id").getAsInt();
        JsonElement ids = r.body().get("enquiryIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw ApiError.badRequest("enquiryIds is required");
        List<JsonObject> enquiries = r.state.table("enquiries");
        for (JsonElement id : ids.getAsJsonArray()) {
            if (enquiries.stream().noneMatch(e -> e.get("id").getAsInt() == id.getAsInt())) {
                throw ApiError.notFound("Enquiry " + id + " not found");
            }
        }
        for (JsonObject e : enquiries) {
            if (State.contains(ids, e.get("id").getAsInt())) e.addProperty("assignedTo", assignedTo);
        }
        r.log("enquiries " + ids + " assigned to " + assignedTo);
        return Reply.message("Enquiries assigned");
    }

    private static JsonObject tutor(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != TUTOR) throw new ApiError(403, "Only tutors manage enquiries");
        return user;
    }

    private static JsonObject tutorUser(Request r, String id) {
        JsonObject u;
        try {
            u = r.state.user(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null || u.get("type").getAsInt() != TUTOR) throw ApiError.notFound("Tutor not found");
        return u;
    }
}
