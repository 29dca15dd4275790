// Stands in for the app backend's database: the seed file's organisation, users and batches, plus
// the sessions and one-time codes issued since the start, all in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

final class State {
    static final long DAY = 24L * 60 * 60 * 1000;

    record Session(int userId, long expiry) {}

    record Otp(String code, long sessionId, int resends) {}

    final JsonObject org;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> batches = new ArrayList<>();
    final List<JsonObject> timetable = new ArrayList<>();          // classes, events, tests; "date" yyyy-MM-dd
    final Map<String, Session> sessions = new HashMap<>();     // token -> session
    final Map<String, Integer> refreshTokens = new HashMap<>(); // refresh token -> user id
    final Map<String, Otp> otps = new HashMap<>();              // mobile or email -> latest code
    private final Map<String, List<JsonObject>> tables = new HashMap<>(); // one area's rows, by table name
    private final SecureRandom random = new SecureRandom();

    private State(JsonObject seed) {
        org = seed.getAsJsonObject("organisation");
        for (JsonElement u : seed.getAsJsonArray("users")) addUser(u.getAsJsonObject());
        for (JsonElement b : seed.getAsJsonArray("batches")) batches.add(b.getAsJsonObject());
        if (seed.has("timetable")) for (JsonElement t : seed.getAsJsonArray("timetable")) addTimetableEntry(t.getAsJsonObject());
    }

    static State seed() {
        try (InputStream in = State.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IllegalStateException("server/seed.json is not on the class path");
            return new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Stores a user, giving it the defaults every user has. */
    JsonObject addUser(JsonObject user) {
        if (!user.has("userSettings")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("emails", 1);
            settings.addProperty("notifications", 1);
            settings.addProperty("sms", 1);
            user.add("userSettings", settings);
        }
        if (!user.has("acceptance")) user.add("acceptance", new JsonObject());
        if (!user.has("createdDate")) user.addProperty("createdDate", System.currentTimeMillis());
        users.add(user);
        return user;
    }

    /** Stores a timetable entry; a seed entry's "dayOffset" becomes its "date" counted from today. */
    void addTimetableEntry(JsonObject entry) {
        if (!entry.has("date") && entry.has("dayOffset")) {
            entry.addProperty("date", java.time.LocalDate.now().plusDays(entry.get("dayOffset").getAsLong()).toString());
        }
        timetable.add(entry);
    }

    /** An area's rows (coupons, enquiries...): on first use, seeded from server/<name>.json (an array) if there is one. */
    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> {
            List<JsonObject> rows = new ArrayList<>();
            try (InputStream in = State.class.getResourceAsStream("/server/" + n + ".json")) {
                if (in != null) {
                    for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                        rows.add(e.getAsJsonObject());
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return rows;
        });
    }

    JsonObject batch(int id) {
        for (JsonObject b : batches) if (b.get("id").getAsInt() == id) return b;
        return null;
    }

    JsonObject user(int id) {
        for (JsonObject u : users) if (u.get("id").getAsInt() == id) return u;
        return null;
    }

    /** The user with this mobile, or with this email when no mobile is given. */
    JsonObject userByContact(String mobile, String email) {
        for (JsonObject u : users) {
            if (mobile != null ? mobile.equals(text(u, "mobile")) : email != null && email.equalsIgnoreCase(text(u, "email"))) return u;
        }
        return null;
    }

    /** The next free value of an integer key among the rows (ids start at 1). */
    static int nextId(List<JsonObject> rows, String key) {
        int max = 0;
        for (JsonObject row : rows) if (row.has(key) && !row.get(key).isJsonNull()) max = Math.max(max, row.get(key).getAsInt());
        return max + 1;
    }

    /** 404 unless the id and code (each when given) are the organisation's. */
    void checkOrg(String id, String code) {
        if (id != null && !id.equals(org.get("id").getAsString()) || code != null && !code.equalsIgnoreCase(org.get("code").getAsString())) {
            throw ApiError.notFound("Organisation not found");
        }
    }

    String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    String otpCode() {
        return String.format("%04d", random.nextInt(10_000));
    }

    long sessionId() {
        return random.nextLong() & Long.MAX_VALUE;
    }

    /** Opens a session for the user: adds "token" and "tokenExpiryTime" (epoch ms, a day ahead). */
    void openSession(int userId, JsonObject answer) {
        String token = randomToken();
        long expiry = System.currentTimeMillis() + DAY;
        sessions.put(token, new Session(userId, expiry));
        answer.addProperty("token", token);
        answer.addProperty("tokenExpiryTime", String.valueOf(expiry));
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isBlank()) return null;
        return e.getAsString().trim();
    }

    static boolean contains(JsonElement array, int value) {
        if (array == null || !array.isJsonArray()) return false;
        for (JsonElement e : (JsonArray) array) if (e.getAsInt() == value) return true;
        return false;
    }
}
