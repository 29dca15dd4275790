// Stands in for the app backend's fee endpoints: a tutor's fee settings, the organisation's unpaid
// (overdue) and upcoming instalments with their totals, a student's instalments and totals,
// reminders of an instalment (recorded in the "feeReminders" table), the batches to filter by, and
// paying an instalment. Instalments are the organisation's "instalments" rows; a seed row's
// "dueDayOffset" / "receiptDayOffset" become its dates counted from the server's today.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class FeeApi {
    private FeeApi() {}

    static final int FEES_EXCLUDING_TAX = 2;
    /** Dates as the app reads them: the day and time in this machine's zone, written with a literal Z. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static void register(BackendServer s) {
        s.route("GET", "api/v1/fees/settings", FeeApi::settings);
        s.route("POST", "api/v1/fees/instalments/pay", FeeApi::pay);
        s.route("GET", "api/v1/fees/transactions", FeeApi::transactions);
        s.route("GET", "api/v1/fees/summary/unpaid", r -> summary(r, "unpaid"));
        s.route("GET", "api/v1/fees/summary/upcoming", r -> summary(r, "upcoming"));
        s.route("GET", "api/v1/fees/students/{studentId}/transactions", FeeApi::studentTransactions);
        s.route("GET", "api/v1/fees/students/{studentId}/summary", FeeApi::studentSummary);
        s.route("POST", "api/v1/fees/{userFeeId}/instalments/{instalmentId}/reminders", FeeApi::remind);
        s.route("GET", "api/v1/batches/total", FeeApi::batches);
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

    /** Marks one of the caller's unpaid instalments paid, at today's tax percent. */
    static Reply pay(Request r) {
        JsonObject user = r.user();
        String id = r.need("instalmentId");
        for (JsonObject instalment : instalments(r.state)) {
            if (!id.equals(State.text(instalment, "id"))) continue;
            if (instalment.get("studentUserId").getAsInt() != user.get("id").getAsInt()) break;
            if (instalment.get("paid").getAsInt() == 1) throw ApiError.badRequest("Instalment already paid");
            instalment.addProperty("paid", 1);
            instalment.addProperty("receiptDate", System.currentTimeMillis());
            instalment.addProperty("taxValue", tax(r.state));
            return Reply.ok(instalment.deepCopy());
        }
        throw ApiError.notFound("Instalment not found");
    }

    /**
     * A page of the instalments the caller may see with the given status (unpaid: due before today;
     * upcoming: due today or later; paid), oldest due first. Filters: query (student, instalment or
     * batch name), startDate/endDate (yyyy-MM-dd, on the due day), tutorId (the batch's tutor),
     * batchIds (a comma list).
     */
    static Reply transactions(Request r) {
        JsonObject user = r.user();
        String status = r.query("status");
        if (!"unpaid".equals(status) && !"upcoming".equals(status) && !"paid".equals(status)) {
            throw ApiError.badRequest("status must be unpaid, upcoming or paid");
        }
        int offset = number(r.query("offset"), 0, "offset"), limit = number(r.query("limit"), 20, "limit");
        if (limit < 1 || limit > 100) throw ApiError.badRequest("limit must be between 1 and 100");
        List<JsonObject> matches = matches(r, user, status);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matches.size(), offset + limit); i++) page.add(row(r.state, matches.get(i)));
        return Reply.ok(page);
    }

    /** The total, tax included, and the count of all the instalments that transactions would page. */
    static Reply summary(Request r, String status) {
        JsonObject user = r.user();
        double total = 0;
        List<JsonObject> matches = matches(r, user, status);
        for (JsonObject instalment : matches) total += total(r.state, instalment);
        JsonObject data = new JsonObject();
        data.addProperty("totalAmount", round(total));
        data.addProperty("count", matches.size());
        return Reply.ok(data);
    }

    /** A student's instalments, fee by fee in instalment order; type unpaid, upcoming or paid keeps those (none or "all": every one). */
    static Reply studentTransactions(Request r) {
        JsonObject student = student(r);
        String type = r.query("type");
        JsonArray rows = new JsonArray();
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject instalment : instalments(r.state)) {
            if (instalment.get("studentUserId").getAsInt() != student.get("id").getAsInt()) continue;
            if (type == null || "all".equals(type) || type.equals(status(instalment))) own.add(instalment);
        }
        own.sort(Comparator.comparingInt((JsonObject i) -> i.get("userFeeId").getAsInt()).thenComparingInt(i -> i.get("instalmentNumber").getAsInt()));
        for (JsonObject instalment : own) rows.add(row(r.state, instalment));
        return Reply.ok(rows);
    }

    /** A student's active instalments summed, tax included: all, paid, unpaid, and overdue among the unpaid. */
    static Reply studentSummary(Request r) {
        JsonObject student = student(r);
        double total = 0, paid = 0, overdue = 0;
        for (JsonObject instalment : instalments(r.state)) {
            if (instalment.get("studentUserId").getAsInt() != student.get("id").getAsInt() || !active(instalment)) continue;
            double amount = total(r.state, instalment);
            total += amount;
            String status = status(instalment);
            if (status.equals("paid")) paid += amount;
            if (status.equals("unpaid")) overdue += amount;
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalAmount", round(total));
        data.addProperty("paidAmount", round(paid));
        data.addProperty("pendingAmount", round(total - paid));
        data.addProperty("overdueAmount", round(overdue));
        return Reply.ok(data);
    }

    /** A tutor reminds the student of an unpaid instalment of one of their fees; the reminder is recorded. */
    static Reply remind(Request r) {
        JsonObject user = r.user();
        if (user.get("type").getAsInt() != UserApi.TUTOR) throw new ApiError(403, "Only tutors can send fee reminders");
        int userFeeId = id(r.param("userFeeId"), "userFeeId"), instalmentId = id(r.param("instalmentId"), "instalmentId");
        for (JsonObject instalment : instalments(r.state)) {
            if (instalment.get("id").getAsInt() != instalmentId || instalment.get("userFeeId").getAsInt() != userFeeId) continue;
            if (!visible(r.state, user, instalment)) break;
            if (instalment.get("paid").getAsInt() == 1) throw ApiError.badRequest("Instalment already paid");
            List<JsonObject> reminders = r.state.table("feeReminders");
            JsonObject reminder = new JsonObject();
            reminder.addProperty("id", State.nextId(reminders, "id"));
            reminder.addProperty("userFeeId", userFeeId);
            reminder.addProperty("instalmentId", instalmentId);
            reminder.addProperty("studentUserId", instalment.get("studentUserId").getAsInt());
            reminder.addProperty("tutorUserId", user.get("id").getAsInt());
            reminder.addProperty("sentAt", System.currentTimeMillis());
            reminders.add(reminder);
            JsonObject student = r.state.user(instalment.get("studentUserId").getAsInt());
            r.log("fee reminder to " + State.text(student, "name") + " for instalment " + instalmentId);
            return Reply.message("Reminder sent");
        }
        throw ApiError.notFound("Instalment not found");
    }

    /** The organisation's batches ({id, name}), of one tutor when tutorId is given, named like query when given. */
    static Reply batches(Request r) {
        JsonObject user = r.user();
        String tutorId = r.query("tutorId"), query = lower(r.query("query"));
        JsonArray list = new JsonArray();
        for (JsonObject batch : r.state.batches) {
            if (batch.get("orgId").getAsInt() != user.get("orgId").getAsInt()) continue;
            if (tutorId != null && !tutorId.equals(State.text(r.state.user(batch.get("tutorUserId").getAsInt()), "tutorId"))) continue;
            if (query != null && !contains(State.text(batch, "name"), query)) continue;
            list.add(UserApi.pick(batch, "id", "name"));
        }
        JsonObject data = new JsonObject();
        data.add("batches", list);
        return Reply.ok(data);
    }

    // --- instalments ---

    /** The organisation's instalments, each with its dates as epoch ms. */
    static List<JsonObject> instalments(State s) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.org.getAsJsonArray("instalments")) {
            JsonObject instalment = e.getAsJsonObject();
            for (String date : new String[] {"dueDate", "receiptDate"}) {
                String offset = date.replace("Date", "DayOffset");
                if (!instalment.has(date) && instalment.has(offset)) {
                    instalment.addProperty(date, LocalDate.now().plusDays(instalment.get(offset).getAsLong())
                            .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                }
            }
            rows.add(instalment);
        }
        return rows;
    }

    private static List<JsonObject> matches(Request r, JsonObject user, String status) {
        String query = lower(r.query("query")), tutorId = r.query("tutorId");
        LocalDate start = day(r.query("startDate"), "startDate"), end = day(r.query("endDate"), "endDate");
        Set<Integer> batchIds = ids(r.query("batchIds"));
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject instalment : instalments(r.state)) {
            if (!active(instalment) || !status.equals(status(instalment)) || !visible(r.state, user, instalment)) continue;
            JsonObject batch = r.state.batch(instalment.get("batchId").getAsInt());
            if (!batchIds.isEmpty() && !batchIds.contains(batch.get("id").getAsInt())) continue;
            if (tutorId != null && !tutorId.equals(State.text(r.state.user(batch.get("tutorUserId").getAsInt()), "tutorId"))) continue;
            LocalDate due = dueDay(instalment);
            if (start != null && due.isBefore(start) || end != null && due.isAfter(end)) continue;
            if (query != null && !contains(State.text(r.state.user(instalment.get("studentUserId").getAsInt()), "name"), query)
                    && !contains(State.text(instalment, "name"), query) && !contains(State.text(batch, "name"), query)) continue;
            matches.add(instalment);
        }
        matches.sort(Comparator.comparingLong((JsonObject i) -> i.get("dueDate").getAsLong()).thenComparingInt(i -> i.get("id").getAsInt()));
        return matches;
    }

    /** paid, unpaid (due before today) or upcoming (due today or later). */
    private static String status(JsonObject instalment) {
        if (instalment.get("paid").getAsInt() == 1) return "paid";
        return dueDay(instalment).isBefore(LocalDate.now()) ? "unpaid" : "upcoming";
    }

    /** Tutors see their organisation's instalments, students their own, parents their children's. */
    private static boolean visible(State s, JsonObject user, JsonObject instalment) {
        int studentUserId = instalment.get("studentUserId").getAsInt();
        JsonObject batch = s.batch(instalment.get("batchId").getAsInt());
        if (batch == null || batch.get("orgId").getAsInt() != user.get("orgId").getAsInt()) return false;
        int type = user.get("type").getAsInt();
        if (type == UserApi.TUTOR) return true;
        if (type == UserApi.STUDENT) return user.get("id").getAsInt() == studentUserId;
        return type == UserApi.PARENT && State.contains(user.get("childUserIds"), studentUserId);
    }

    /** The student of the path's studentId, when the caller may see their fees. */
    private static JsonObject student(Request r) {
        JsonObject user = r.user();
        String studentId = r.param("studentId");
        for (JsonObject u : r.state.users) {
            if (!studentId.equals(State.text(u, "studentId"))) continue;
            int type = user.get("type").getAsInt();
            boolean allowed = type == UserApi.TUTOR ? u.get("orgId").getAsInt() == user.get("orgId").getAsInt()
                    : type == UserApi.STUDENT ? u == user : type == UserApi.PARENT && State.contains(user.get("childUserIds"), u.get("id").getAsInt());
            if (allowed) return u;
            break;
        }
        throw ApiError.notFound("Student not found");
    }

    /** The row the app reads (FeeTransaction). */
    private static JsonObject row(State s, JsonObject instalment) {
        JsonObject row = new JsonObject();
        boolean paid = instalment.get("paid").getAsInt() == 1;
        row.addProperty("id", instalment.get("id").getAsInt());
        row.addProperty("userFeeId", instalment.get("userFeeId").getAsInt());
        row.addProperty("isActive", active(instalment) ? 1 : 0);
        row.addProperty("instalmentNumber", instalment.get("instalmentNumber").getAsInt());
        row.addProperty("transactionName", State.text(instalment, "name"));
        row.addProperty("taxType", instalment.get("taxType").getAsInt());
        row.addProperty("isPaid", paid ? 1 : 0);
        row.addProperty("taxValue", paid && instalment.has("taxValue") ? instalment.get("taxValue").getAsDouble() : 0);
        row.addProperty("discountedAmount", instalment.get("amount").getAsDouble());
        row.addProperty("totalAmount", round(total(s, instalment)));
        row.addProperty("dueDate", date(instalment.get("dueDate").getAsLong()));
        row.addProperty("receiptDate", paid && instalment.has("receiptDate") ? date(instalment.get("receiptDate").getAsLong()) : null);
        row.addProperty("batchName", State.text(s.batch(instalment.get("batchId").getAsInt()), "name"));
        row.add("student", UserApi.pick(s.user(instalment.get("studentUserId").getAsInt()), "id", "name", "studentId"));
        return row;
    }

    /** The amount, with the tax percent on top for fees that exclude tax: the paid one's own, else today's. */
    private static double total(State s, JsonObject instalment) {
        double amount = instalment.get("amount").getAsDouble();
        if (instalment.get("taxType").getAsInt() != FEES_EXCLUDING_TAX) return amount;
        boolean paid = instalment.get("paid").getAsInt() == 1;
        double tax = paid && instalment.has("taxValue") ? instalment.get("taxValue").getAsDouble() : tax(s);
        return amount + amount * tax / 100;
    }

    private static double tax(State s) {
        return s.org.getAsJsonObject("feeSettings").get("tax").getAsDouble();
    }

    private static boolean active(JsonObject instalment) {
        return !instalment.has("isActive") || instalment.get("isActive").getAsInt() == 1;
    }

    private static LocalDate dueDay(JsonObject instalment) {
        return Instant.ofEpochMilli(instalment.get("dueDate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    private static LocalDate day(String raw, String name) {
        if (raw == null) return null;
        try {
            return LocalDate.parse(raw);
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest(name + " must be yyyy-MM-dd");
        }
    }

    private static Set<Integer> ids(String raw) {
        Set<Integer> ids = new HashSet<>();
        if (raw == null) return ids;
        for (String part : raw.split(",")) ids.add(id(part.trim(), "batchIds"));
        return ids;
    }

    private static int id(String raw, String name) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " must be a number");
        }
    }

    private static int number(String raw, int fallback, String name) {
        if (raw == null) return fallback;
        int value = id(raw, name);
        if (value < 0) throw ApiError.badRequest(name + " must be 0 or more");
        return value;
    }
}
