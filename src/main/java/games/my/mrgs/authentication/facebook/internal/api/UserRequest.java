/*
 * Fetches one user's profile fields through GraphRequest and turns the answer into an MRGSUser
 * with FacebookUtils.parseUser. If the request fails, its error goes to the callback.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;
import games.my.mrgs.authentication.facebook.internal.Token;

/**
 * Loads the token's user, or the user with the given id, from the Graph API; the result arrives on
 * the UI thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class UserRequest {
    private final Token token;
    private final String userId;

    /**
     * Without an id, the Graph path me names the token's own user.
     */
    public UserRequest(@NonNull Token token) {
        this(token, "me");
    }

    public UserRequest(@NonNull Token token, @NonNull String userId) {
        this.token = token;
        this.userId = userId;
    }

    public void execute(@NonNull UserRequestCallback callback) {
        // The user id is used directly as the Graph path, with USER_FIELDS as the query.
        GraphRequest.execute("GET", token, userId, GraphRequest.USER_FIELDS, (answer, error) -> {
            if (error != null) {
                callback.onError(error);
            } else {
                // The token's game-login flag is passed along to the parser.
                callback.onSuccess(FacebookUtils.parseUser(answer, token.isGameLogin()));
            }
        });
    }

    public interface UserRequestCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }
}
