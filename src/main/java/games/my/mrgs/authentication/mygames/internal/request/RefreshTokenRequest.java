package games.my.mrgs.authentication.mygames.internal.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.internal.MRGSTransport;

/**
 * Trades a MyGames refresh token for a new token through the SDK server. Its static helpers turn
 * a token answer ({access_token, refresh_token, expires_in}) into credentials and a failed
 * request into an auth error.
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
     * The callback runs on the main thread.
     */
    public void getToken(@NonNull MRGSLoginCallback callback) {
        MRGSMap body = new MRGSMap();
        body.put("appId", appId);
        body.put("refresh_token", refreshToken);
        MRGSTransport.post("/mygames/refreshToken", body, (answer, error) -> onToken(answer, error, callback));
    }

    /**
     * Hands the callback credentials whose auth info carries the access token, the refresh token
     * as token secret and the expiry, or the error.
     */
    public static void onToken(@Nullable MRGSMap answer, @Nullable MRGSError error, @NonNull MRGSLoginCallback callback) {
        String accessToken = answer == null ? null : answer.get("access_token");
        if (accessToken == null) {
            callback.onError(error != null ? toAuthError(error) : AuthErrors.apiError("Bad token answer: " + answer));
            return;
        }
        Number expiresIn = answer.get("expires_in", 0);
        MRGSAuthInfo authInfo = new MRGSAuthInfo("mygames", accessToken,
                answer.get("refresh_token", ""), MRGS.timeUnix() + expiresIn.longValue());
        Credentials credentials = new Credentials("mygames");
        credentials.setAuthInfo(authInfo);
        callback.onSuccess(credentials);
    }

    /**
     * A request that reached no server is a lost connection; an answer with an error status is an
     * API error.
     */
    @NonNull
    public static MRGSError toAuthError(@NonNull MRGSError error) {
        String text = String.valueOf(error.getErrorText());
        return text.contains("HTTP ") ? AuthErrors.apiError(text) : AuthErrors.noInternetConnection();
    }
}
