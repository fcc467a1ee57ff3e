package games.my.mrgs.authentication.facebook.internal.api;

import android.net.Uri;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * One call to the Graph API on the host from the settings ("graph", or "gamingGraph" for a
 * game-login token), run on its own thread. The result or the error reaches the callback on the
 * UI thread.
 */
final class GraphRequest {
    static final String USER_FIELDS = "fields=id,first_name,last_name,middle_name,name,birthday,gender";

    interface Call<T> {
        T run() throws IOException;
    }

    private GraphRequest() {}

    static String host(boolean isGameLogin) {
        return MRGSHost.from(MRGService.getAppContext()).getHost(isGameLogin ? "gamingGraph" : "graph");
    }

    /**
     * Sends method to the versioned path with the query and the token; the answer must be a JSON
     * object.
     */
    static void execute(String method, @NonNull Token token, String path, String query, BiConsumer<MRGSMap, MRGSError> callback) {
        final String url = host(token.isGameLogin()) + "/v11.0/" + path + "?" + (query.isEmpty() ? "" : query + "&")
                + "access_token=" + Uri.encode(token.getAccessToken());
        run(() -> {
            MRGSMap answer = MRGSJson.mapWithString(MRGSTransport.requestSync(method, url, null));
            if (answer == null) {
                throw new IOException("Not a JSON object from " + path);
            }
            return answer;
        }, callback);
    }

    static <T> void run(Call<T> call, BiConsumer<T, MRGSError> callback) {
        new Thread(() -> {
            T result = null;
            MRGSError error = null;
            try {
                result = call.run();
            } catch (IOException e) {
                error = errorOf(e);
            }
            final T answer = result;
            final MRGSError failure = error;
            MRGSThreadUtil.invokeInUiThread(() -> callback.accept(answer, failure));
        }, "GraphRequest").start();
    }

    private static MRGSError errorOf(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return AuthErrors.timeoutError();
        }
        if (e instanceof SocketException || e instanceof UnknownHostException) {
            return AuthErrors.noInternetConnection();
        }
        return AuthErrors.apiError(String.valueOf(e.getMessage()));
    }
}
