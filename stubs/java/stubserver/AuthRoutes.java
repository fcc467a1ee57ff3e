/*
 * The stand-in server's routes for sign-in. The MyGames account under /mygames: its login page
 * signs the player in at once and redirects to the app with a code, and /mygames/token trades the
 * code for a token. The SDK server's MyGames calls under /mrgs/mygames (token refresh, the user of
 * a token) and its social reports under /mrgs/social. The player is stubs/server/auth/
 * mygames_user.json; the codes and tokens issued are kept in memory.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AuthRoutes {
    /** Lifetime of an issued MyGames token, seconds. */
    private static final long TOKEN_LIFETIME = 3600;
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private AuthRoutes() {}

    static void register() {
        StubServer.route("/mrgs/social/", request -> StubServer.Response.json("{}"));
        StubServer.route("/mygames/login", AuthRoutes::login);
        StubServer.route("/mygames/token", request -> {
            String user = codes.remove(body(request).optString("code"));
            return user == null ? error(400, "invalid_grant") : issueToken(user);
        });
        StubServer.route("/mrgs/mygames/refreshToken", request -> {
            String user = refreshTokens.remove(body(request).optString("refresh_token"));
            return user == null ? error(400, "invalid_grant") : issueToken(user);
        });
        StubServer.route("/mrgs/mygames/user", request -> {
            String user = accessTokens.get(body(request).optString("access_token"));
            return user == null ? error(401, "invalid_token")
                    : StubServer.Response.json(new String(Files.readAllBytes(StubServer.data(user).toPath()), StandardCharsets.UTF_8));
        });
    }

    private static StubServer.Response login(StubServer.Request request) throws IOException {
        String code = UUID.randomUUID().toString();
        codes.put(code, "auth/mygames_user.json");
        String location = request.query.get("redirect_uri") + "?code=" + code
                + "&state=" + URLEncoder.encode(request.query.getOrDefault("state", ""), "UTF-8");
        return StubServer.Response.text(302, "").header("Location", location);
    }

    private static StubServer.Response issueToken(String user) {
        String access = "mg-access-" + UUID.randomUUID();
        String refresh = "mg-refresh-" + UUID.randomUUID();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        return StubServer.Response.json("{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"expires_in\":" + TOKEN_LIFETIME + "}");
    }

    private static JSONObject body(StubServer.Request request) {
        try {
            return new JSONObject(request.body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static StubServer.Response error(int status, String error) {
        return StubServer.Response.text(status, "{\"error\":\"" + error + "\"}");
    }
}
