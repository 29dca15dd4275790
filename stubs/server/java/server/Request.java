// Stands in for one call to the app's backend as a handler sees it: path parameters, query, JSON
// body and the caller named by the Authorization token.
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public final class Request {
    final BackendServer server;
    final State state;
    private final Map<String, String> params;
    private final Map<String, String> query;
    private final JsonObject body;
    private final String authorization;

    Request(BackendServer server, State state, Map<String, String> params, Map<String, String> query,
            JsonObject body, String authorization) {
        this.server = server;
        this.state = state;
        this.params = params;
        this.query = query;
        this.body = body;
        this.authorization = authorization;
    }

    /** A {name} segment of the route's path. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, null when absent or blank. */
    public String query(String name) {
        String value = query.get(name);
        return value == null || value.isBlank() ? null : value.trim();
    }

    public JsonObject body() {
        return body;
    }

    /** A body field as text, null when absent, JSON null, blank or not a plain value. */
    public String text(String key) {
        return State.text(body, key);
    }

    /** A body field that must be there: else 400 "<key> is required". */
    public String need(String key) {
        String value = text(key);
        if (value == null) throw ApiError.badRequest(key + " is required");
        return value;
    }

    /** The stored user whose token came in the Authorization header; else 401. */
    public JsonObject user() {
        String token = authorization == null ? null : authorization.replaceFirst("(?i)^Bearer\\s+", "").trim();
        State.Session session = token == null ? null : state.sessions.get(token);
        if (session == null || session.expiry() < System.currentTimeMillis()) throw ApiError.unauthorized();
        return state.user(session.userId());
    }

    public void log(String line) {
        server.log(line);
    }
}
