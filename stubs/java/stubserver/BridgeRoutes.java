package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's routes for the bridge area: the SDK server's recorded events (metrics,
 * crash reports, cheater marks), the support page, and the support tickets, whose unread answers
 * per user come from stubs/server/bridge/tickets.json.
 */
final class BridgeRoutes {
    /** The events received, by path. */
    private static final Map<String, List<String>> events = new HashMap<>();

    private BridgeRoutes() {}

    static void register() {
        for (String path : new String[] {"/mrgs/metrics", "/mrgs/crashReports", "/mrgs/cheaters"}) {
            StubServer.route(path, BridgeRoutes::record);
        }
        StubServer.route("/support", request -> StubServer.Response.file(StubServer.data("bridge/support.html")));
        StubServer.route("/support/tickets", BridgeRoutes::tickets);
    }

    private static StubServer.Response record(StubServer.Request request) {
        try {
            new JSONObject(request.body);
        } catch (JSONException e) {
            return StubServer.Response.text(400, "not a JSON object: " + request.body);
        }
        int received;
        synchronized (events) {
            List<String> list = events.computeIfAbsent(request.path, path -> new ArrayList<>());
            list.add(request.body);
            received = list.size();
        }
        return StubServer.Response.json("{\"received\": " + received + "}");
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
