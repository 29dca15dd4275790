// Stands in for the app backend's coupon endpoints: a tutor's organisation's coupons (table
// "coupons", seeded from server/coupons.json), a coupon by code, whether a code is free, the
// percentage rule, and creating and updating coupons with the checks the server makes.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

final class CouponApi {
    private CouponApi() {}

    /** The largest percentage discount the organisation allows. */
    static final int MAX_PERCENT = 90;

    static void register(BackendServer s) {
        s.route("GET", "api/v1/coupons/details", CouponApi::details);
        s.route("GET", "api/v1/coupons/availability", CouponApi::availability);
        s.route("GET", "api/v1/coupons/discount-check", CouponApi::discountCheck);
        s.route("POST", "api/v1/coupons", CouponApi::create);
        s.route("PUT", "api/v1/coupons/{code}", CouponApi::update);
    }

    static Reply details(Request r) {
        JsonObject coupon = find(r, tutor(r), code(r.query("code")));
        if (coupon == null) throw ApiError.notFound("Coupon not found");
        return answer("coupon", coupon);
    }

    /** Codes compare without case; a taken code's coupon comes with the answer. */
    static Reply availability(Request r) {
        JsonObject coupon = find(r, tutor(r), code(r.query("code")));
        JsonObject data = new JsonObject();
        data.addProperty("available", coupon == null);
        if (coupon != null) data.add("coupon", coupon.deepCopy());
        return Reply.ok(data);
    }

    static Reply discountCheck(Request r) {
        tutor(r);
        int percent = number(r.query("percent"), "percent");
        JsonObject data = new JsonObject();
        data.addProperty("valid", percent >= 1 && percent <= MAX_PERCENT);
        return Reply.ok(data);
    }

    static Reply create(Request r) {
        JsonObject user = tutor(r);
        String code = code(r.need("code"));
        if (code.length() < 5) throw ApiError.badRequest("The code must have at least 5 characters");
        if (find(r, user, code) != null) throw new ApiError(409, "The coupon code " + code + " is already taken");
        List<JsonObject> coupons = r.state.table("coupons");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", State.nextId(coupons, "id"));
        coupon.addProperty("orgId", user.get("orgId").getAsInt());
        coupon.addProperty("code", code);
        String type = oneOf(r.need("discountType"), "discountType", "FLAT", "PERCENTAGE");
        coupon.addProperty("discountType", type);
        double amount = decimal(r, "amount");
        if (amount <= 0) throw ApiError.badRequest("amount must be greater than 0");
        if (type.equals("PERCENTAGE") && amount > MAX_PERCENT) throw ApiError.badRequest("A percentage may be at most " + MAX_PERCENT);
        coupon.addProperty("amount", amount);
        coupon.addProperty("creditMode", r.text("creditMode") == null ? "DISCOUNT" : r.text("creditMode"));
        long start = (long) decimal(r, "startDateTime");
        coupon.addProperty("startDateTime", String.valueOf(start));
        fill(r, coupon);
        coupons.add(coupon);
        r.log("coupon " + code + " created by user " + user.get("id").getAsInt());
        return answer("coupon", coupon);
    }

    /** The discount type, amount and code of a coupon are fixed; the rest is replaced. */
    static Reply update(Request r) {
        JsonObject coupon = find(r, tutor(r), code(r.param("code")));
        if (coupon == null) throw ApiError.notFound("Coupon not found");
        if (r.text("discountType") != null && !r.text("discountType").equals(State.text(coupon, "discountType"))) {
            throw ApiError.badRequest("The discount type of a coupon cannot change");
        }
        if (r.text("code") != null && !code(r.text("code")).equals(State.text(coupon, "code"))) {
            throw ApiError.badRequest("The code of a coupon cannot change");
        }
        if (r.text("startDateTime") != null) coupon.addProperty("startDateTime", String.valueOf((long) decimal(r, "startDateTime")));
        fill(r, coupon);
        r.log("coupon " + State.text(coupon, "code") + " updated");
        return answer("coupon", coupon);
    }

    /** The fields a create and an update both set, checked against each other. */
    private static void fill(Request r, JsonObject coupon) {
        String name = r.need("name");
        if (name.length() < 3) throw ApiError.badRequest("The name must have at least 3 characters");
        coupon.addProperty("name", name);
        coupon.addProperty("couponType", oneOf(r.need("couponType"), "couponType", "PUBLIC", "PRIVATE"));
        long start = Long.parseLong(State.text(coupon, "startDateTime"));
        long end = r.text("endDateTime") == null ? -1 : (long) decimal(r, "endDateTime");
        if (end != -1 && end <= start) throw ApiError.badRequest("The end must be after the start");
        coupon.addProperty("endDateTime", String.valueOf(end));
        boolean percentage = "PERCENTAGE".equals(State.text(coupon, "discountType"));
        double cap = r.text("maxAmount") == null ? -1 : decimal(r, "maxAmount");
        if (cap != -1 && cap <= 0) throw ApiError.badRequest("maxAmount must be greater than 0");
        coupon.addProperty("maxAmount", percentage ? cap : -1);
        double minCart = r.text("minimumCartValueAllowed") == null ? 1 : decimal(r, "minimumCartValueAllowed");
        if (minCart <= 0) throw ApiError.badRequest("minimumCartValueAllowed must be greater than 0");
        coupon.addProperty("minCartValue", minCart);
        int total = limit(r, "totalLimit"), perUser = limit(r, "userLimit");
        if (total != -1 && (perUser == -1 || perUser > total)) throw ApiError.badRequest("totalLimit must not be less than userLimit");
        coupon.addProperty("totalLimit", total);
        coupon.addProperty("userLimit", perUser);
        for (String flag : new String[] {"active", "applicableToAllStudents", "applicableToAllCourses", "visible"}) {
            JsonElement value = r.body().get(flag);
            coupon.addProperty(flag, value != null && value.isJsonPrimitive() && value.getAsBoolean());
        }
    }

    /** The caller, who must be a tutor. */
    private static JsonObject tutor(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors manage coupons");
        return user;
    }

    private static JsonObject find(Request r, JsonObject user, String code) {
        for (JsonObject c : r.state.table("coupons")) {
            if (c.get("orgId").getAsInt() == user.get("orgId").getAsInt() && code.equalsIgnoreCase(State.text(c, "code"))) return c;
        }
        return null;
    }

    private static String code(String code) {
        if (code == null) throw ApiError.badRequest("code is required");
        return code.trim().toUpperCase(Locale.ROOT);
    }

    private static Reply answer(String key, JsonObject coupon) {
        JsonObject data = new JsonObject();
        data.add(key, coupon.deepCopy());
        return Reply.ok(data);
    }

    private static String oneOf(String value, String key, String... allowed) {
        for (String a : allowed) if (a.equals(value)) return value;
        throw ApiError.badRequest(key + " must be one of " + String.join(", ", allowed));
    }

    private static double decimal(Request r, String key) {
        try {
            return Double.parseDouble(r.need(key));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(key + " must be a number");
        }
    }

    /** A use limit: -1 (none) or at least 1. */
    private static int limit(Request r, String key) {
        int value = (int) decimal(r, key);
        if (value != -1 && value < 1) throw ApiError.badRequest(key + " must be -1 or at least 1");
        return value;
    }

    private static int number(String value, String key) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw ApiError.badRequest(key + " must be a number");
        }
    }
}
