/*
 * Posts the app id, access token and dev flag to the SDK server's user endpoint and builds an
 * AuthUser from the answer for the callback. An answer without an id fails: a transport error is
 * mapped by RefreshTokenRequest.toAuthError, and a missing id with no error becomes an API error
 * that quotes the answer.
 */
package games.my.mrgs.authentication.mygames.internal.request;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.internal.MRGSTransport;

/**
 * Fetches, through the SDK server, the profile of the MyGames user that the access token belongs
 * to, in the dev or the live MyGames environment.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class UserRequest {
    private final String appId;
    private final String accessToken;
    private final boolean isDevEnvironment;

    public UserRequest(@NonNull String appId, @NonNull String accessToken, boolean isDevEnvironment) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.isDevEnvironment = isDevEnvironment;
    }

    /**
     * The callback runs on the main thread.
     */
    public void getUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSMap body = new MRGSMap();
        body.put("appId", appId);
        body.put("access_token", accessToken);
        body.put("dev", isDevEnvironment);
        MRGSTransport.post("/mygames/user", body, (user, error) -> {
            // The id is the only required field; a null answer and an answer without an id take
            // the same error path.
            String id = user == null ? null : user.get("id");
            if (id == null) {
                // Example: a post that never reaches the server has no "HTTP " in its error text
                // and gives a no-internet error, while an answer with an HTTP error status gives
                // an API error.
                callback.onError(error != null ? RefreshTokenRequest.toAuthError(error) : AuthErrors.apiError("Bad user answer: " + user));
                return;
            }
            // Missing profile fields become empty strings, not null; only these six fields are
            // copied, and the social id is always mygames.
            callback.onSuccess(AuthUser.builder(id, "mygames")
                    .withNickName(user.get("nick", ""))
                    .withFirstName(user.get("first_name", ""))
                    .withLastName(user.get("last_name", ""))
                    .withBirthDate(user.get("birthday", ""))
                    .withGender(user.get("gender", ""))
                    .withAvatarUrl(user.get("avatar", ""))
                    .build());
        });
    }
}
