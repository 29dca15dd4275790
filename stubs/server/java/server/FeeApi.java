// Stands in for the app backend's fee endpoints: a tutor's fee settings and paying an instalment.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FeeApi {
    private FeeApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/fees/settings", FeeApi::settings);
        s.route("POST", "api/v1/fees/instalments/pay", FeeApi::pay);
    }

    /** The organisation's tax percent, or the given tutor's own where the tutor has one. */
    static Reply settings(Request r) {
        r.user();
        JsonObject settings = r.state.org.getAsJsonObject("feeSettings").deepCopy();
        String tutorId = r.query("tutorId");
        if (tutorId != null) {
            JsonObject tutor = null;
            for (JsonObject u : r.state.users) if (tutorId.equals(State.text(u, "tutorId"))) tutor = u;
            if (tutor == null) throw ApiError.notFound("Tutor not found");
            if (tutor.has("tax")) settings.add("tax", tutor.get("tax"));
        }
        return Reply.ok(settings);
    }

    /** Marks one of the caller's unpaid instalments paid. */
    static Reply pay(Request r) {
        JsonObject user = r.user();
        String id = r.need("instalmentId");
        for (JsonElement e : r.state.org.getAsJsonArray("instalments")) {
            JsonObject instalment = e.getAsJsonObject();
            if (!id.equals(State.text(instalment, "id"))) continue;
            if (instalment.get("studentUserId").getAsInt() != user.get("id").getAsInt()) break;
            if (instalment.get("paid").getAsInt() == 1) throw ApiError.badRequest("Instalment already paid");
            instalment.addProperty("paid", 1);
            return Reply.ok(instalment.deepCopy());
        }
        throw ApiError.notFound("Instalment not found");
    }
}
