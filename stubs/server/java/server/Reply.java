// Stands in for the app backend's answer: an HTTP status, a "message" and, on success, "data".
package server;

import com.google.gson.JsonElement;

public record Reply(int status, String message, JsonElement data) {

    public static Reply ok(JsonElement data) {
        return new Reply(200, "Success", data);
    }

    public static Reply message(String message) {
        return new Reply(200, message, null);
    }
}
