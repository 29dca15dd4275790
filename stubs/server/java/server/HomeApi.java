// Stands in for the app backend's endpoints behind the homes: the user's batches, the active survey,
// the sticky course card, batch codes, the card's checkout (coupons, gateways, cart) and the records
// of offline video downloads. What they answer comes from the seed's organisation and users.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HomeApi {
    private HomeApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/surveys/active", HomeApi::activeSurvey);
        s.route("GET", "api/v1/cards/sticky", HomeApi::stickyCard);
        s.route("POST", "api/v1/cards/sticky/dismiss", HomeApi::dismissStickyCard);
        s.route("GET", "api/v1/user/batches", HomeApi::batches);
        s.route("GET", "api/v1/batches/status", HomeApi::batchStatus);
        s.route("POST", "api/v1/batches/join", HomeApi::joinBatch);
        s.route("POST", "api/v1/coupons/apply", HomeApi::applyCoupon);
        s.route("POST", "api/v1/coupons/release/{redemptionId}", HomeApi::releaseCoupon);
        s.route("GET", "api/v1/payments/gateways", HomeApi::gateways);
        s.route("POST", "api/v1/payments/cart", HomeApi::createCart);
        s.route("GET", "api/v1/videos/signature", HomeApi::videoSignature);
        s.route("POST", "api/v1/videos/offline", HomeApi::saveOfflineDownload);
    }

    /** The first of the organisation's surveys for the user's role that the user has not answered. */
    static Reply activeSurvey(Request r) {
        JsonObject user = r.user();
        for (JsonElement e : list(r.state.org, "surveys")) {
            JsonObject survey = e.getAsJsonObject();
            if (forRole(survey, user) && !State.contains(user.get("answeredSurveyIds"), survey.get("id").getAsInt())) {
                JsonObject data = new JsonObject();
                data.add("deeplink", survey.get("deeplink").deepCopy());
                return Reply.ok(data);
            }
        }
        return Reply.message("No active survey");
    }

    /** The organisation's sticky card for the user's role, unless the user dismissed it. */
    static Reply stickyCard(Request r) {
        JsonObject card = stickyCardFor(r.state, r.user());
        return card == null ? Reply.message("No card") : Reply.ok(card.deepCopy());
    }

    static Reply dismissStickyCard(Request r) {
        JsonObject user = r.user();
        JsonObject card = stickyCardFor(r.state, user);
        if (card == null) throw ApiError.notFound("No card to dismiss");
        JsonArray dismissed = user.has("dismissedCardIds") ? user.getAsJsonArray("dismissedCardIds") : new JsonArray();
        dismissed.add(card.get("id"));
        user.add("dismissedCardIds", dismissed);
        return Reply.message("Card dismissed");
    }

    private static JsonObject stickyCardFor(State s, JsonObject user) {
        for (JsonElement e : list(s.org, "stickyCards")) {
            JsonObject card = e.getAsJsonObject();
            if (forRole(card, user) && !State.contains(user.get("dismissedCardIds"), card.get("id").getAsInt())) return card;
        }
        return null;
    }

    /** The user's batches: a student's own, a tutor's, a parent's children's. */
    static Reply batches(Request r) {
        JsonObject user = r.user();
        JsonArray out = new JsonArray();
        for (JsonObject batch : r.state.batches) {
            if (!inBatch(batch, user)) continue;
            JsonObject b = new JsonObject();
            b.add("id", batch.get("id"));
            b.add("batchCode", batch.get("code"));
            b.add("name", batch.get("name"));
            b.add("subjectName", batch.get("subject"));
            out.add(b);
        }
        return Reply.ok(out);
    }

    /** status 0: the user (a parent: one of the children; a tutor: its teacher) is in the batch; 1: not. */
    static Reply batchStatus(Request r) {
        JsonObject user = r.user();
        String code = r.query("code");
        if (code == null) throw ApiError.badRequest("code is required");
        JsonObject batch = batchByCode(r.state, code);
        return Reply.ok(status(batch, inBatch(batch, user) ? 0 : 1));
    }

    /** The user (a parent: one of the children; a tutor: its teacher) is in the batch. */
    private static boolean inBatch(JsonObject batch, JsonObject user) {
        int id = user.get("id").getAsInt();
        return switch (user.get("type").getAsInt()) {
            case UserApi.STUDENT -> State.contains(batch.get("studentUserIds"), id);
            case UserApi.TUTOR -> batch.get("tutorUserId").getAsInt() == id;
            case UserApi.PARENT -> {
                boolean any = false;
                for (JsonElement child : list(user, "childUserIds")) any |= State.contains(batch.get("studentUserIds"), child.getAsInt());
                yield any;
            }
            default -> false;
        };
    }

    /** A student joins the batch of the code. */
    static Reply joinBatch(Request r) {
        JsonObject user = r.user();
        JsonObject batch = batchByCode(r.state, r.need("batchCode"));
        if (user.get("type").getAsInt() != UserApi.STUDENT) throw new ApiError(403, "Only a student can join a batch");
        if (State.contains(batch.get("studentUserIds"), user.get("id").getAsInt())) throw ApiError.badRequest("You are already in this batch");
        batch.getAsJsonArray("studentUserIds").add(user.get("id"));
        return new Reply(200, "Joined " + State.text(batch, "name"), status(batch, 0));
    }

    private static JsonObject batchByCode(State s, String code) {
        for (JsonObject b : s.batches) if (code.equalsIgnoreCase(State.text(b, "code"))) return b;
        throw ApiError.notFound("No batch has the code " + code);
    }

    private static JsonObject status(JsonObject batch, int status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("batchName", State.text(batch, "name"));
        return data;
    }

    /** An active coupon of the organisation (the tutors' coupons table): the user gets a redemption to pay with. */
    static Reply applyCoupon(Request r) {
        JsonObject user = r.user();
        String code = r.need("couponCode");
        JsonObject coupon = null;
        for (JsonObject c : r.state.table("coupons")) {
            if (c.get("orgId").getAsInt() == user.get("orgId").getAsInt() && code.equalsIgnoreCase(State.text(c, "code"))) coupon = c;
        }
        if (coupon == null || !coupon.get("active").getAsBoolean()) throw ApiError.notFound("Coupon not found");
        String redemptionId = r.state.randomToken();
        JsonArray redemptions = user.has("redemptions") ? user.getAsJsonArray("redemptions") : new JsonArray();
        redemptions.add(redemptionId);
        user.add("redemptions", redemptions);
        JsonObject data = new JsonObject();
        data.addProperty("redemptionId", redemptionId);
        return Reply.ok(data);
    }

    static Reply releaseCoupon(Request r) {
        JsonObject user = r.user();
        JsonArray redemptions = list(user, "redemptions");
        for (int i = 0; i < redemptions.size(); i++) {
            if (redemptions.get(i).getAsString().equals(r.param("redemptionId"))) {
                redemptions.remove(i);
                return Reply.message("Coupon released");
            }
        }
        throw ApiError.notFound("Redemption not found");
    }

    /** The organisation's gateways, when it takes payments in the app. */
    static Reply gateways(Request r) {
        r.user();
        paymentsEnabled(r.state);
        JsonObject data = new JsonObject();
        JsonArray methods = list(r.state.org, "paymentGateways");
        data.addProperty("showModal", methods.size() > 1 ? 1 : 0);
        data.add("methods", methods.deepCopy());
        data.add("defaultGatewayCode", methods.isEmpty() ? null : methods.get(0).getAsJsonObject().get("gatewayCode"));
        return Reply.ok(data);
    }

    /** A cart for one of the organisation's courses. */
    static Reply createCart(Request r) {
        r.user();
        paymentsEnabled(r.state);
        String courseId = r.need("courseId");
        for (JsonElement e : list(r.state.org, "courses")) {
            if (courseId.equals(State.text(e.getAsJsonObject(), "id"))) throw new ApiError(400, "The course cannot be bought in the app");
        }
        throw ApiError.notFound("Course not found");
    }

    private static void paymentsEnabled(State s) {
        JsonElement enabled = s.org.getAsJsonObject("details").get("isPaymentEnabled");
        if (enabled == null || enabled.getAsInt() != 1) throw ApiError.badRequest("Online payments are not enabled");
    }

    /** The address of one of the organisation's videos; a hosted video's is signed (VideoApi). */
    static Reply videoSignature(Request r) {
        r.user();
        String url = r.query("url");
        if (url == null) throw ApiError.badRequest("url is required");
        for (JsonObject video : r.state.table("hosted_videos")) {
            if (url.equals(State.text(video, "url"))) return VideoApi.signedUrl(r);
        }
        for (JsonElement e : list(r.state.org, "videos")) {
            JsonObject video = e.getAsJsonObject();
            if (url.equals(State.text(video, "url"))) {
                JsonObject data = new JsonObject();
                data.addProperty("url", State.text(video, "url"));
                return Reply.ok(data);
            }
        }
        throw ApiError.notFound("Video not found");
    }

    /** Records a download kept on the user's device. */
    static Reply saveOfflineDownload(Request r) {
        JsonObject user = r.user();
        JsonObject record = new JsonObject();
        record.addProperty("courseId", r.need("courseId"));
        record.addProperty("contentId", r.need("contentId"));
        record.addProperty("contentType", r.text("contentType"));
        record.addProperty("deviceName", r.text("deviceName"));
        JsonArray downloads = user.has("offlineDownloads") ? user.getAsJsonArray("offlineDownloads") : new JsonArray();
        downloads.add(record);
        user.add("offlineDownloads", downloads);
        return Reply.message("Saved");
    }

    /** The entry's "roles" (user role names) include the user's; no roles means every role. */
    private static boolean forRole(JsonObject entry, JsonObject user) {
        if (!entry.has("roles")) return true;
        for (JsonElement role : entry.getAsJsonArray("roles")) {
            if (role.getAsString().equals(UserApi.ROLES[user.get("type").getAsInt()])) return true;
        }
        return false;
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
