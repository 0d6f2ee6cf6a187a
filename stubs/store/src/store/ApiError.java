// Part of the stand-in for the store's HTTP API, which cannot be had here (see StoreServer.java).
package store;

/** A wrong request to the store stand-in: StoreServer replies with this HTTP code and {code, status, message}. */
final class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
