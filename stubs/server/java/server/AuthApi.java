// Stands in for the app backend's sign-in endpoints and its SMS/email gateway: one-time codes are
// written to the server's log; tokens are issued at login and checked by Request.user().
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AuthApi {
    private AuthApi() {}

    static void register(BackendServer s) {
        s.route("POST", "api/v1/otp/generate", AuthApi::generate);
        s.route("POST", "api/v1/otp/resend", AuthApi::resend);
        s.route("POST", "api/v1/login", AuthApi::login);
        s.route("POST", "api/v1/auth/refresh", AuthApi::refresh);
    }

    static Reply generate(Request r) {
        String contact = r.need("contact");
        r.state.checkOrg(r.text("orgId"), null);
        return sendCode(r, contact, 0);
    }

    /** A new code replaces the last one; past the org's retryOtpCount resends, 429. */
    static Reply resend(Request r) {
        String contact = r.need("contact");
        r.state.checkOrg(r.text("orgId"), null);
        State.Otp last = r.state.otps.get(contact);
        if (last == null) throw ApiError.badRequest("No OTP was sent to " + contact);
        if (last.resends() >= settings(r).get("retryOtpCount").getAsInt()) throw new ApiError(429, "Retry limit reached");
        return sendCode(r, contact, last.resends() + 1);
    }

    private static Reply sendCode(Request r, String contact, int resends) {
        State.Otp otp = new State.Otp(r.state.otpCode(), r.state.sessionId(), resends);
        r.state.otps.put(contact, otp);
        r.log("OTP " + otp.code() + " for " + contact);
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", otp.sessionId());
        data.addProperty("isManualOtp", settings(r).get("isManualOTP").getAsInt());
        return Reply.ok(data);
    }

    /** Checks the latest code for the contact; a new contact with "name" and "type" signs up. */
    static Reply login(Request r) {
        JsonElement c = r.body().get("contact");
        JsonObject contact = c != null && c.isJsonObject() ? c.getAsJsonObject() : null;
        String mobile = State.text(contact, "mobile"), email = State.text(contact, "email");
        String key = mobile != null ? mobile : email;
        if (key == null) throw ApiError.badRequest("contact needs a mobile or an email");
        r.state.checkOrg(r.text("orgId"), null);
        State.Otp otp = r.state.otps.get(key);
        String sessionId = r.text("sessionId");
        if (otp == null || !otp.code().equals(r.text("otp"))
                || sessionId != null && !sessionId.equals(String.valueOf(otp.sessionId()))) {
            throw ApiError.badRequest("Invalid OTP");
        }
        JsonObject user = r.state.userByContact(mobile, email);
        if (user == null) user = signUp(r, mobile, email);
        r.state.otps.remove(key);
        user.addProperty("signedUp", 1);
        JsonObject data = UserApi.details(r.state, user);
        data.add("organization", OrgApi.organization(r.state));
        int userId = user.get("id").getAsInt();
        r.state.openSession(userId, data);
        String refreshToken = r.state.randomToken();
        r.state.refreshTokens.put(refreshToken, userId);
        data.addProperty("refreshToken", refreshToken);
        return Reply.ok(data);
    }

    private static JsonObject signUp(Request r, String mobile, String email) {
        String name = r.text("name"), type = r.text("type");
        if (name == null || type == null) throw ApiError.notFound("User not found");
        if (!type.matches("[123]")) throw ApiError.badRequest("type must be 1, 2 or 3");
        int t = Integer.parseInt(type);
        JsonObject u = new JsonObject();
        u.addProperty("id", State.nextId(r.state.users, "id"));
        u.addProperty("type", t);
        u.add("orgId", r.state.org.get("id"));
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("mobile", mobile);
        u.addProperty("isRenewalPending", 0);
        u.addProperty("isSubAdmin", 0);
        String roleId = UserApi.ROLE_KEYS[t][0];
        u.addProperty(roleId, State.nextId(r.state.users, roleId));
        r.log("signed up user " + u.get("id") + " (" + UserApi.ROLES[t] + ")");
        return r.state.addUser(u);
    }

    static Reply refresh(Request r) {
        String refreshToken = r.need("refreshToken");
        r.state.checkOrg(r.text("orgId"), null);
        Integer userId = r.state.refreshTokens.get(refreshToken);
        if (userId == null) throw ApiError.unauthorized();
        JsonObject data = new JsonObject();
        r.state.openSession(userId, data);
        return Reply.ok(data);
    }

    private static JsonObject settings(Request r) {
        return r.state.org.getAsJsonObject("settings");
    }
}
