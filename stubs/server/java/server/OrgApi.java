// Stands in for the app backend's organisation endpoints: settings, details, tabs and home cards.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class OrgApi {
    private OrgApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/org/settings", OrgApi::settings);
        s.route("GET", "api/v1/org/details", OrgApi::details);
        s.route("GET", "api/v1/tabs", OrgApi::tabs);
        s.route("GET", "api/v1/cards", OrgApi::cards);
    }

    /** No sign-in needed: the app reads these before login. */
    static Reply settings(Request r) {
        String id = r.query("orgId"), code = r.query("orgCode");
        if (id == null && code == null) throw ApiError.badRequest("orgId or orgCode is required");
        r.state.checkOrg(id, code);
        return Reply.ok(r.state.org.get("settings").deepCopy());
    }

    static Reply details(Request r) {
        JsonObject user = r.user();
        JsonObject data = new JsonObject();
        JsonObject organization = organization(r.state);
        // The side drawer's options of the caller's role
        JsonElement options = r.state.org.has("drawerOptions")
                ? r.state.org.getAsJsonObject("drawerOptions").get(UserApi.ROLES[user.get("type").getAsInt()]) : null;
        organization.add("drawerOptions", options == null ? new JsonArray() : options.deepCopy());
        data.add("organization", organization);
        return Reply.ok(data);
    }

    /** The seed's details plus the counts taken from the stored users. */
    static JsonObject organization(State s) {
        JsonObject org = s.org.getAsJsonObject("details").deepCopy();
        int orgId = s.org.get("id").getAsInt(), students = 0, signedUp = 0;
        for (JsonObject u : s.users) {
            if (u.get("type").getAsInt() != UserApi.STUDENT || u.get("orgId").getAsInt() != orgId) continue;
            students++;
            if (u.has("signedUp") && u.get("signedUp").getAsInt() == 1) signedUp++;
        }
        org.addProperty("totalStudents", students);
        org.addProperty("totalSignedUp", signedUp);
        org.addProperty("orgCreatedDate", s.org.get("createdDate").getAsString());
        return org;
    }

    static Reply tabs(Request r) {
        String role = UserApi.ROLES[r.user().get("type").getAsInt()];
        JsonElement tabs = r.state.org.getAsJsonObject("tabs").get(role);
        JsonObject data = new JsonObject();
        data.add("tabs", tabs == null ? new JsonArray() : tabs.deepCopy());
        // the subscription card of the role's home page, when the organisation has one
        JsonElement subscription = r.state.org.has("subscriptions") ? r.state.org.getAsJsonObject("subscriptions").get(role) : null;
        if (subscription != null) data.add("subscription", subscription.deepCopy());
        return Reply.ok(data);
    }

    static Reply cards(Request r) {
        r.user();
        String query = r.query("query");
        if (query == null) throw ApiError.badRequest("query is required");
        JsonElement cards = r.state.org.getAsJsonObject("cards").get(query);
        JsonObject data = new JsonObject();
        data.add("cards", cards == null ? new JsonArray() : cards.deepCopy());
        return Reply.ok(data);
    }
}
