/*
 * Runs HTTP requests on a shared pool of daemon threads and hands the results back on the main
 * thread. post builds the URL from the settings host, sends the map as JSON through request, and
 * turns the text answer into a map. request wraps requestSync, the blocking call that opens the
 * connection, writes the body and reads either the answer or the error stream. Any IOException
 * becomes an MRGSError with the code REQUEST_FAILED.
 */
package games.my.mrgs.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one HTTP transport. Requests run on background threads; callbacks run on the main
 * thread with (answer, null) or (null, error).
 */
public final class MRGSTransport {
    /** The error code of a request that failed: no connection, an HTTP error or a bad answer. */
    private static final int REQUEST_FAILED = -1;

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones; daemon
     * threads do not keep the JVM from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "MRGSTransport");
        thread.setDaemon(true);
        return thread;
    });

    private MRGSTransport() {}

    /**
     * POSTs the map as JSON to the SDK server's base URL followed by path; the answer must be a
     * JSON object.
     */
    public static void post(String path, MRGSMap body, @Nullable final BiConsumer<MRGSMap, MRGSError> callback) {
        String url = MRGSHost.from(MRGService.getAppContext()).getMRGSHost() + path;
        request("POST", url, body.asJsonString(), new BiConsumer<String, MRGSError>() {
            @Override
            public void accept(String answer, MRGSError error) {
                // Without a callback the answer is dropped, but the request is still sent.
                if (callback == null) {
                    return;
                }
                MRGSMap map = answer == null ? null : MRGSJson.mapWithString(answer);
                // A transport error passes through unchanged; an answer that yields no map while
                // no error was reported gets its own error, which quotes the path and the answer.
                if (map == null && error == null) {
                    error = new MRGSError(REQUEST_FAILED, "Not a JSON object from " + path + ": " + answer);
                }
                callback.accept(map, error);
            }
        });
    }

    public static void request(final String method, final String url, @Nullable final String body,
            @Nullable final BiConsumer<String, MRGSError> callback) {
        executor.execute(() -> {
            String answer = null;
            MRGSError error = null;
            try {
                // On success, answer holds the text and error stays null; an IOException leaves
                // answer null and records its text as the error.
                answer = requestSync(method, url, body);
            } catch (IOException e) {
                error = new MRGSError(REQUEST_FAILED, e.toString());
            }
            if (callback != null) {
                // The values are copied into finals so the lambda run on the UI thread can capture
                // them.
                final String result = answer;
                final MRGSError failure = error;
                MRGSThreadUtil.invokeInUiThread(() -> callback.accept(result, failure));
            }
        });
    }

    /**
     * The blocking form: the answer text, or IOException for a failed connection or an HTTP
     * error status.
     */
    public static String requestSync(String method, String url, @Nullable String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Status 400 and above reads the error stream, which can be null, so the server's
            // error text ends up in the exception message.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    MRGSStreamUtils.copy(stream, text);
                }
            }
            String answer = text.toString("UTF-8");
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url + ": " + answer);
            }
            return answer;
        } finally {
            // The connection is closed on every path, including a thrown IOException.
            connection.disconnect();
        }
    }
}
