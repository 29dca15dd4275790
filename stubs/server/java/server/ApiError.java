// Stands in for the app backend's error answers: thrown by a handler, sent as {"message": ...}.
package server;

public final class ApiError extends RuntimeException {
    final int status;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    public static ApiError badRequest(String message) {
        return new ApiError(400, message);
    }

    public static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    public static ApiError unauthorized() {
        return new ApiError(401, "Unauthorized");
    }
}
