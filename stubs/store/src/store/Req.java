// Part of the stand-in for the store's HTTP API, which cannot be had here (see StoreServer.java).
package store;

import com.sun.net.httpserver.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/** One call to the store stand-in (see StoreServer): its JSON body, its headers and who sent it. */
final class Req {
    final JSONObject body;
    private final Headers headers;
    private final String host;
    private final Store store;

    Req(JSONObject body, Headers headers, String host, Store store) {
        this.body = body;
        this.headers = headers;
        this.host = host;
        this.store = store;
    }

    static JSONObject ok(String message, Object payload) throws JSONException {
        return new JSONObject().put("status", "ok").put("message", message)
                .put("payload", payload == null ? new JSONObject() : payload);
    }

    String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v.trim();
    }

    /** A body value that must be there and not empty. */
    String need(String key) {
        String v = opt(key);
        if (v.isEmpty()) throw new ApiError(400, key + " is required");
        return v;
    }

    String opt(String key) {
        return body.isNull(key) ? "" : body.optString(key).trim();
    }

    int number(String key, int def) {
        String v = opt(key);
        try {
            return v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number");
        }
    }

    String imageUrl(String name) {
        return "http://" + host + "/images/" + name + ".png";
    }

    /** The signed-in user: user-id and user-token headers, the token being the user's latest. */
    String user() {
        String id = header("user-id"), token = header("user-token");
        if (id.isEmpty() || token.isEmpty()) throw new ApiError(401, "Please login first");
        if (!token.equals(store.tokens.get(id))) throw new ApiError(401, "Your session has expired");
        return id;
    }

    /** The user when user-id is sent (checked as in user()), otherwise null for a guest. */
    String userOrGuest() {
        return header("user-id").isEmpty() ? null : user();
    }

    /** Whose cart or notify-me list: "u:<user id>" for a user, "s:<session id>" for a guest. */
    String owner() {
        String user = userOrGuest();
        if (user != null) return "u:" + user;
        if (!header("session-id").isEmpty()) return "s:" + header("session-id");
        throw new ApiError(401, "Please login first");
    }

    /** The owner named in the body (user_id or session_id, as AddToCart sends them), else from the headers. */
    String bodyOwner() {
        String user = opt("user_id"), session = opt("session_id");
        if (!user.isEmpty()) {
            if (!store.users.containsKey(user)) throw new ApiError(404, "User not found");
            return "u:" + user;
        }
        return session.isEmpty() ? owner() : "s:" + session;
    }
}
