// Stands in for the app backend's sign-up endpoints: a new user with a verified contact, and the
// appointment a tutor books to be set up.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SignUpApi {
    private SignUpApi() {}

    static void register(BackendServer s) {
        s.route("POST", "api/v1/signup", SignUpApi::signUp);
        s.route("POST", "api/v1/appointments", SignUpApi::bookAppointment);
    }

    /** A contact that no user has, verified by its OTP, becomes a user of the given role; answers as a login. */
    static Reply signUp(Request r) {
        r.need("name");
        r.need("type");
        JsonElement c = r.body().get("contact");
        JsonObject contact = c != null && c.isJsonObject() ? c.getAsJsonObject() : null;
        String mobile = State.text(contact, "mobile"), email = State.text(contact, "email");
        if (mobile != null && r.state.userByContact(mobile, null) != null
                || email != null && r.state.userByContact(null, email) != null) {
            throw new ApiError(409, "This contact is already registered, please log in");
        }
        return AuthApi.login(r);
    }

    static Reply bookAppointment(Request r) {
        r.state.checkOrg(r.text("orgId"), null);
        JsonObject appointment = new JsonObject();
        appointment.addProperty("id", State.nextId(r.state.table("appointments"), "id"));
        appointment.addProperty("mobile", r.need("mobile"));
        appointment.add("countryCode", r.body().get("countryCode"));
        appointment.addProperty("name", r.text("name"));
        appointment.addProperty("appointmentDate", r.text("appointmentDate"));
        r.state.table("appointments").add(appointment);
        r.log("appointment " + appointment.get("id") + " booked for " + appointment.get("mobile").getAsString());
        return Reply.message("Appointment booked");
    }
}
