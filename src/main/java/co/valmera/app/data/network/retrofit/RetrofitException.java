package co.valmera.app.data.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * A failed backend call: an HTTP error with the server's message, a network failure, or an
 * unexpected error.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        /** The server answered with a non-2xx status. */
        HTTP,
        /** The request did not reach the server or no answer came back. */
        NETWORK,
        /** Anything else, such as an answer that could not be read. */
        UNEXPECTED
    }

    private final Kind kind;
    private final int statusCode;
    private final String errorBody;

    private RetrofitException(String message, Kind kind, int statusCode, String errorBody, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.statusCode = statusCode;
        this.errorBody = errorBody;
    }

    public static RetrofitException from(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            String body = null;
            try {
                if (response != null && response.errorBody() != null) body = response.errorBody().string();
            } catch (IOException ignored) {
                // the body stays unread
            }
            int code = response == null ? ((HttpException) throwable).code() : response.code();
            return new RetrofitException(code + " " + throwable.getMessage(), Kind.HTTP, code, body, throwable);
        }
        if (throwable instanceof IOException) {
            return new RetrofitException(throwable.getMessage(), Kind.NETWORK, -1, null, throwable);
        }
        return new RetrofitException(throwable.getMessage(), Kind.UNEXPECTED, -1, null, throwable);
    }

    public Kind getKind() {
        return kind;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** A 401 can be retried after a token refresh when the user has a refresh token. */
    public boolean canRetry() {
        return kind == Kind.HTTP && statusCode == 401;
    }

    public boolean hasErrorBody() {
        return errorBody != null && !errorBody.isEmpty();
    }

    /** The "message" of the server's error body, or null. */
    public String getErrorMessage() {
        if (!hasErrorBody()) return null;
        try {
            JsonObject body = JsonParser.parseString(errorBody).getAsJsonObject();
            return body.has("message") && !body.get("message").isJsonNull() ? body.get("message").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
