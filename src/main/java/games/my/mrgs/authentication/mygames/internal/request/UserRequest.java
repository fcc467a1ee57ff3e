package games.my.mrgs.authentication.mygames.internal.request;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.MRGSJson;

/**
 * Fetches the profile of the MyGames user that the access token belongs to.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class UserRequest {
    private final String appId;
    private final String accessToken;

    /**
     * The account host from the settings already names the dev or the live environment, so
     * isDevEnvironment changes nothing here.
     */
    public UserRequest(@NonNull String appId, @NonNull String accessToken, boolean isDevEnvironment) {
        this.appId = appId;
        this.accessToken = accessToken;
    }

    /**
     * The callback runs on the main thread.
     */
    public void getUser(@NonNull MRGSAuthentication.UserCallback callback) {
        String url = Uri.parse(RefreshTokenRequest.url("user")).buildUpon()
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("app_id", appId)
                .build().toString();
        MRGSTransport.request("GET", url, null, (answer, error) -> {
            MRGSMap user = answer == null ? null : MRGSJson.mapWithString(answer);
            String id = user == null ? null : user.get("id");
            if (id == null) {
                callback.onError(error != null ? RefreshTokenRequest.toAuthError(error) : AuthErrors.apiError("Bad user answer: " + answer));
                return;
            }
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
