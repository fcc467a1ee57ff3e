/*
 * The stand-in server's routes for the bridge area: the SDK server's events (metrics, crash reports,
 * cheater marks), which are only recorded, the support page, and the support tickets, whose unread
 * answers per user come from stubs/server/bridge/tickets.json.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

final class BridgeRoutes {
    private BridgeRoutes() {}

    static void register() {
        for (String path : new String[] {"/mrgs/metrics", "/mrgs/crashReports", "/mrgs/cheaters"}) {
            StubServer.route(path, request -> StubServer.Response.json("{}"));
        }
        StubServer.route("/support", request -> StubServer.Response.file(StubServer.data("bridge/support.html")));
        StubServer.route("/support/tickets", BridgeRoutes::tickets);
    }

    private static StubServer.Response tickets(StubServer.Request request) throws IOException {
        String file = new String(Files.readAllBytes(StubServer.data("bridge/tickets.json").toPath()), StandardCharsets.UTF_8);
        try {
            JSONObject user = new JSONObject(file).optJSONObject(String.valueOf(request.query.get("userId")));
            return StubServer.Response.json("{\"unread\": " + (user == null ? 0 : user.optInt("unread")) + "}");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
