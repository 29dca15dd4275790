// Stands in for the app backend's user endpoints: the signed-in user's profile and devices.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class UserApi {
    private UserApi() {}

    static final int GUEST = 0, STUDENT = 1, PARENT = 2, TUTOR = 3;
    /** Role names by user type, as the seed's tabs name them. */
    static final String[] ROLES = {"guest", "student", "parent", "tutor"};
    static final String[] USER_KEYS = {"id", "name", "email", "mobile", "imageUrl", "dob", "bio", "type", "isRenewalPending", "isSubAdmin"};
    /** Each role's own fields by user type; all are sent, JSON null when empty. */
    static final String[][] ROLE_KEYS = {
            {"guestId"},
            {"studentId", "course", "institution"},
            {"parentId"},
            {"tutorId", "qualification", "experience", "premiumExpiry", "premiumStatus", "premiumType", "upgradeToPro"}};

    static void register(BackendServer s) {
        s.route("GET", "api/v1/users/me", UserApi::me);
        s.route("POST", "api/v1/devices", UserApi::registerDevice);
    }

    static Reply me(Request r) {
        JsonObject data = new JsonObject();
        data.add("responseData", details(r.state, r.user()));
        return Reply.ok(data);
    }

    static Reply registerDevice(Request r) {
        JsonObject user = r.user();
        String token = r.need("deviceToken");
        JsonArray devices = user.has("devices") ? user.getAsJsonArray("devices") : new JsonArray();
        JsonArray kept = new JsonArray();
        for (JsonElement d : devices) if (!token.equals(State.text(d.getAsJsonObject(), "deviceToken"))) kept.add(d);
        JsonObject device = new JsonObject();
        device.addProperty("deviceType", r.text("deviceType"));
        device.addProperty("deviceToken", token);
        kept.add(device);
        user.add("devices", kept);
        return Reply.message("Device registered");
    }

    /** A user's details: user, settings, acceptance, created date and the role's fields. */
    static JsonObject details(State s, JsonObject u) {
        int type = u.get("type").getAsInt(), id = u.get("id").getAsInt();
        JsonObject d = new JsonObject();
        d.add("user", user(s, u));
        d.add("userSettings", u.get("userSettings").deepCopy());
        d.add("acceptance", u.get("acceptance").deepCopy());
        d.addProperty("userCreatedDate", u.get("createdDate").getAsString());
        JsonObject role = pick(u, ROLE_KEYS[type]);
        for (String key : role.keySet()) d.add(key, role.get(key));
        if (type == STUDENT) {
            JsonArray parents = new JsonArray();
            for (JsonObject p : s.users) if (State.contains(p.get("childUserIds"), id)) parents.add(user(s, p));
            d.add("parents", parents);
        } else if (type == PARENT) {
            JsonArray children = new JsonArray();
            for (JsonElement childId : u.has("childUserIds") ? u.getAsJsonArray("childUserIds") : new JsonArray()) {
                JsonObject child = s.user(childId.getAsInt());
                if (child != null) children.add(pick(child, "studentId", "name", "imageUrl", "signedUp"));
            }
            d.add("children", children);
        }
        return d;
    }

    /** A user's fields; the mobile carries the organisation's country code, to which the app adds the "+". */
    static JsonObject user(State s, JsonObject u) {
        JsonObject out = pick(u, USER_KEYS);
        String mobile = State.text(u, "mobile");
        if (mobile != null) out.addProperty("mobile", State.text(s.org.getAsJsonObject("settings"), "countryISO") + mobile);
        return out;
    }

    /** A copy of the keys of o, JSON null for those it lacks. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) out.add(key, o.has(key) ? o.get(key).deepCopy() : JsonNull.INSTANCE);
        return out;
    }
}
