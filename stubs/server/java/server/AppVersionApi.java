// Stands in for the app backend's version check: a version below the organisation's
// "minAppVersion" setting must be updated before the app is used.
package server;

import com.google.gson.JsonObject;

final class AppVersionApi {
    private AppVersionApi() {}

    static void register(BackendServer s) {
        s.route("GET", "api/v1/app/force-update", AppVersionApi::forceUpdate);
    }

    /** No sign-in needed. forceUpdate is 1 when version is older than minAppVersion, else 0. */
    static Reply forceUpdate(Request r) {
        String code = r.query("orgCode"), version = r.query("version");
        if (code == null) throw ApiError.badRequest("orgCode is required");
        if (version == null) throw ApiError.badRequest("version is required");
        r.state.checkOrg(null, code);
        String min = State.text(r.state.org.getAsJsonObject("settings"), "minAppVersion");
        JsonObject data = new JsonObject();
        data.addProperty("forceUpdate", min != null && compare(version, min) < 0 ? 1 : 0);
        return Reply.ok(data);
    }

    /** Compares dotted versions part by part as numbers ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("version must be numbers separated by dots");
        }
    }
}
