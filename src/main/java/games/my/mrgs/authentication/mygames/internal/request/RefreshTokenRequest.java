package games.my.mrgs.authentication.mygames.internal.request;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.MRGSJson;

/**
 * Refreshes a MyGames token at the account server. Its static helpers serve the other account
 * requests: the URLs under the account host, and the token answer ({access_token, refresh_token,
 * expires_in}) turned into credentials.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RefreshTokenRequest {
    private final String appId;
    private final String refreshToken;

    public RefreshTokenRequest(@NonNull String appId, @NonNull String refreshToken) {
        this.appId = appId;
        this.refreshToken = refreshToken;
    }

    /**
     * Trades the refresh token for a new token.
     */
    public void getToken(@NonNull MRGSLoginCallback callback) {
        MRGSMap body = new MRGSMap();
        body.put("grant_type", "refresh_token");
        body.put("refresh_token", refreshToken);
        body.put("app_id", appId);
        requestToken(body, callback);
    }

    /**
     * The account host from the settings, joined with path.
     */
    @NonNull
    public static String url(@NonNull String path) {
        String host = ((MyGamesWrapper) MRGSMyGames.getInstance()).getHost();
        return host.endsWith("/") ? host + path : host + "/" + path;
    }

    /**
     * POSTs body to the token endpoint; the callback gets credentials whose auth info carries the
     * access token, the refresh token as token secret and the expiry.
     */
    public static void requestToken(@NonNull MRGSMap body, @NonNull MRGSLoginCallback callback) {
        MRGSTransport.request("POST", url("token"), body.asJsonString(), (answer, error) -> {
            MRGSMap token = answer == null ? null : MRGSJson.mapWithString(answer);
            String accessToken = token == null ? null : token.get("access_token");
            if (accessToken == null) {
                callback.onError(error != null ? toAuthError(error) : AuthErrors.apiError("Bad token answer: " + answer));
                return;
            }
            Number expiresIn = token.get("expires_in", 0);
            MRGSAuthInfo authInfo = new MRGSAuthInfo("mygames", accessToken,
                    token.get("refresh_token", ""), MRGS.timeUnix() + expiresIn.longValue());
            Credentials credentials = new Credentials("mygames");
            credentials.setAuthInfo(authInfo);
            callback.onSuccess(credentials);
        });
    }

    /**
     * A request that reached no server is a lost connection; an answer with an error is an API
     * error.
     */
    @NonNull
    public static MRGSError toAuthError(@NonNull MRGSError error) {
        String text = String.valueOf(error.getErrorText());
        return text.contains("HTTP ") ? AuthErrors.apiError(text) : AuthErrors.noInternetConnection();
    }
}
