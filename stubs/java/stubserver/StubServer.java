/*
 * Stand-in for the remote services the app calls over HTTP (the SDK server, the MyGames account and
 * web store, the Facebook Graph API, support, the OBB file), on 127.0.0.1:18765. A GET with no route
 * answers the file under stubs/server/ (ETag: its MD5); each area registers its routes in its own
 * class. Every request is recorded for tests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Binds the port once (waiting out other users), then lets each area's class fill the shared,
 * static route map; serve() turns each exchange into a Request, adds it to the shared request
 * list, asks handlerFor for the handler whose prefix matches and writes back the Response, turning
 * any thrown error into a 500.
 */
public final class StubServer {
    public static final int PORT = 18765;
    private static final File DATA = new File("stubs/server");
    /**
     * Reverse order puts a longer prefix ahead of a shorter one it starts with, e.g.
     * "/support/tickets" before "/support", so the first match in handlerFor is the most specific.
     */
    private static final Map<String, Handler> routes = new TreeMap<>(Collections.reverseOrder());
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public String body;
        public Map<String, List<String>> headers;
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] data;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Response(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }

        public static Response json(String json) {
            return new Response(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response file(File file) throws IOException {
            if (!file.isFile()) {
                return text(404, "not found");
            }
            byte[] data = Files.readAllBytes(file.toPath());
            Response response = new Response(200, "application/octet-stream", data);
            response.headers.put("ETag", md5(data));
            return response;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private StubServer() {}

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // Another build's tests on this machine may hold the port: wait until it ends.
        for (long deadline = System.currentTimeMillis() + 900_000; server == null; ) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                // The deadline is 900000 ms, fifteen minutes, polled every 500 ms.
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                sleep();
            }
        }
        server.createContext("/", StubServer::serve);
        server.start();
        CoreRoutes.register();
        AuthRoutes.register();
        FacebookRoutes.register();
        BillingRoutes.register();
        ShowcaseRoutes.register();
        BridgeRoutes.register();
    }

    public static synchronized void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clear() {
        requests.clear();
    }

    /** The data file under stubs/server/. */
    public static File data(String path) {
        return new File(DATA, path);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            request.body = out.toString(StandardCharsets.UTF_8);
        }
        requests.add(request);

        Response response;
        try {
            response = handlerFor(request.path).handle(request);
        } catch (RuntimeException | IOException e) {
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        response.headers.forEach(exchange.getResponseHeaders()::set);
        // A length of -1 tells HttpServer that no body follows, as for the empty 302 and HEAD
        // answers.
        exchange.sendResponseHeaders(response.status, response.data.length == 0 ? -1 : response.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.data);
        }
    }

    private static synchronized Handler handlerFor(String path) {
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            if (path.startsWith(route.getKey())) {
                return route.getValue();
            }
        }
        // With no matching prefix, the path is read as a file under stubs/server, or 404 if there
        // is none.
        return request -> Response.file(data(request.path));
    }

    private static void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
