/*
 * Sends a Graph DELETE to the request id's path with no extra query. The call counts as done only
 * when the JSON answer's "success" field is Boolean true.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import android.net.Uri;

import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.authentication.internal.AuthErrors;

/**
 * Deletes one game request sent to the token's user.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DeleteGameRequest {
    private final Token token;
    private final String requestId;

    public DeleteGameRequest(@NonNull Token token, @NonNull String requestId) {
        this.token = token;
        this.requestId = requestId;
    }

    public void execute(@NonNull MRGSSocial.GameRequestDeleteCallback callback) {
        // Uri.encode escapes the id, so characters such as / or ? cannot change the path or start
        // the query.
        GraphRequest.execute("DELETE", token, Uri.encode(requestId), "", (answer, error) -> {
            if (error != null) {
                callback.onError(error);
            } else if (Boolean.TRUE.equals(answer.get("success"))) {
                callback.onSuccess();
            } else {
                callback.onError(AuthErrors.apiError("Game request " + requestId + " was not deleted"));
            }
        });
    }
}
