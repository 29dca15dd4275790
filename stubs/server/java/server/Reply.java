// Stands in for the app backend's answer: an HTTP status, a "message" and, on success, "data".
package server;

import com.google.gson.JsonElement;

public record Reply(int status, String message, JsonElement data) {

    public static Reply ok(JsonElement data) {
        return new Reply(200, "Success", data);
    }

    /** A web page: its HTML is the whole answer. */
    public static final String HTML = "text/html";

    public static Reply html(String page) {
        return new Reply(200, HTML, new com.google.gson.JsonPrimitive(page));
    }

    public static Reply message(String message) {
        return new Reply(200, message, null);
    }
}
