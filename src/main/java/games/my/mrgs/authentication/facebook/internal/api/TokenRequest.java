/*
 * Asks the Graph API's oauth/access_token endpoint to extend a Facebook token. On success it
 * passes a refreshed copy of the token to a FacebookLogin callback; on failure it passes the
 * request's error instead.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.authentication.facebook.internal.mobile.data.FacebookLogin;

/**
 * Extends the token's lifetime; the result is a new token with the answer's token and expiry.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TokenRequest {
    private final String appId;
    private final Token token;

    public TokenRequest(@NonNull String appId, @NonNull Token token) {
        this.appId = appId;
        this.token = token;
    }

    public void execute(@NonNull FacebookLogin callback) {
        // Only the app id goes into the query, URL-encoded. The token is handed to
        // GraphRequest.execute as its own argument.
        String query = "grant_type=fb_extend_sso_token&client_id=" + Uri.encode(appId);
        GraphRequest.execute("GET", token, "oauth/access_token", query, (answer, error) -> {
            if (error != null) {
                callback.onError(error);
                return;
            }
            // A copy is built so that the token this request holds stays unchanged. refresh then
            // fills the copy from the answer.
            Token refreshed = new Token(token.getAccessToken(), token.getExpireDate(), token.getGrantedScope());
            refreshed.refresh(answer);
            callback.onSuccess(refreshed);
        });
    }
}
