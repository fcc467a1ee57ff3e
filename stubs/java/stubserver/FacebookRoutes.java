/*
 * The stand-in server's routes for Facebook: the web dialogs under /facebook (login and game
 * requests, each redirecting to the app) and the Graph API under /graph (users, friends,
 * permissions, game requests and their deletion, token extension, pictures). The signed-in account,
 * the users and the pending game requests come from stubs/server/facebook/; the tokens issued with
 * their scopes and the game requests sent through the dialog are kept in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

final class FacebookRoutes {
    private static final String GRAPH = "/graph/v11.0/";
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600;
    private static final Map<String, Set<String>> scopes = new ConcurrentHashMap<>();
    private static JSONObject data;
    private static List<JSONObject> requests;
    private static int lastId;

    private FacebookRoutes() {}

    static void register() {
        StubServer.route("/facebook/v11.0/dialog/oauth", FacebookRoutes::login);
        StubServer.route("/facebook/v11.0/dialog/apprequests", FacebookRoutes::gameRequest);
        StubServer.route(GRAPH, FacebookRoutes::graph);
    }

    private static synchronized StubServer.Response login(StubServer.Request r) throws IOException {
        String token = "EAA" + (++lastId) + Long.toHexString(System.nanoTime());
        // Every scope the dialog asks for is granted at once, with public_profile added, and no
        // consent screen is shown; real Facebook Login lets the person decline permissions.
        Set<String> granted = new TreeSet<>(List.of(r.query.getOrDefault("scope", "").split(",")));
        granted.remove("");
        granted.add("public_profile");
        scopes.put(token, granted);
        return redirect(r.query.get("redirect_uri") + "#access_token=" + token + "&expires_in=" + TOKEN_LIFETIME
                + "&granted_scopes=" + String.join(",", granted));
    }

    /** Sends a request to each recipient; with none, the player has picked nobody and cancels. */
    private static synchronized StubServer.Response gameRequest(StubServer.Request r) throws IOException {
        String to = r.query.getOrDefault("to", "");
        String redirect = r.query.get("redirect_uri");
        if (to.isEmpty()) {
            return redirect(redirect + "?error_code=4201&error_message=User+canceled+the+Dialog+flow");
        }
        String id = String.valueOf(1000 + ++lastId);
        StringBuilder answer = new StringBuilder(redirect).append("?request=").append(id);
        String[] recipients = to.split(",");
        for (int i = 0; i < recipients.length; i++) {
            answer.append("&to%5B").append(i).append("%5D=").append(recipients[i]);
            requests().add(object("id", id + "_" + recipients[i], "to", recipients[i], "message", r.query.get("message")));
        }
        return redirect(answer.toString());
    }

    private static synchronized StubServer.Response graph(StubServer.Request r) throws IOException {
        String path = r.path.substring(GRAPH.length());
        // Every user gets the same avatar file here, whereas the real Graph API returns each
        // user's own picture.
        if (path.endsWith("/picture")) {
            return StubServer.Response.file(StubServer.data("facebook/avatar.png"));
        }
        String token = r.query.get("access_token");
        // Any non-empty access_token is accepted, even one this server never issued; the real
        // Graph API rejects unknown or expired tokens.
        if (token == null || token.isEmpty()) {
            return error("An active access token must be used to query information about the current user.", 2500);
        }
        String me = data().optString("signedIn");
        JSONArray list = new JSONArray();
        switch (path) {
            case "oauth/access_token":
                return json(object("access_token", token, "token_type", "bearer",
                        "expires_at", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME));
            case "me/permissions":
                for (String permission : scopes.getOrDefault(token, Set.of("public_profile"))) {
                    list.put(object("permission", permission, "status", "granted"));
                }
                return json(object("data", list));
            case "me/friends":
                JSONArray friends = user(me).optJSONArray("friends");
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    list.put(fields(user(friends.optString(i)), r));
                }
                return json(object("data", list));
            case "me/apprequests":
                for (JSONObject request : requests()) {
                    if (me.equals(request.optString("to"))) {
                        list.put(request);
                    }
                }
                return json(object("data", list));
            default:
                break;
        }
        if ("DELETE".equals(r.method)) {
            return requests().removeIf(request -> path.equals(request.optString("id")) && me.equals(request.optString("to")))
                    ? json(object("success", true)) : error("Unsupported delete request.", 100);
        }
        JSONObject user = user("me".equals(path) ? me : path);
        return user.length() == 0 ? error("Unsupported get request. Object with ID '" + path + "' does not exist.", 100)
                : json(fields(user, r));
    }

    private static JSONObject data() throws IOException {
        if (data == null) {
            try {
                data = new JSONObject(read("facebook/users.json"));
                JSONArray pending = new JSONArray(read("facebook/apprequests.json"));
                requests = new ArrayList<>();
                for (int i = 0; i < pending.length(); i++) {
                    requests.add(pending.getJSONObject(i));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return data;
    }

    private static List<JSONObject> requests() throws IOException {
        data();
        return requests;
    }

    private static JSONObject user(String id) throws IOException {
        JSONObject user = data().optJSONObject("users").optJSONObject(id);
        return user == null ? new JSONObject() : user;
    }

    /** The user with only the fields the query asks for. */
    private static JSONObject fields(JSONObject user, StubServer.Request r) {
        List<Object> answer = new ArrayList<>();
        for (String field : r.query.getOrDefault("fields", "id,name").split(",")) {
            if (user.has(field)) {
                answer.add(field);
                answer.add(user.opt(field));
            }
        }
        return object(answer.toArray());
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static StubServer.Response json(JSONObject object) {
        return StubServer.Response.json(object.toString());
    }

    private static StubServer.Response error(String message, int code) {
        return StubServer.Response.text(400, object("error", object("message", message, "type", "OAuthException", "code", code)).toString());
    }

    private static StubServer.Response redirect(String location) {
        return StubServer.Response.text(302, "").header("Location", location);
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(StubServer.data(file).toPath()), StandardCharsets.UTF_8);
    }
}
