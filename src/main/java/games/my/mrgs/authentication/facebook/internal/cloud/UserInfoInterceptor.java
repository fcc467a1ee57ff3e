/*
 * Turns a user lookup into a login result: on success it wraps the auth info captured at
 * construction and the fetched user into facebook Credentials, and either outcome reaches the
 * login callback on the UI thread.
 */
package games.my.mrgs.authentication.facebook.internal.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.utils.MRGSThreadUtil;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UserInfoInterceptor implements MRGSAuthentication.UserCallback {

    private final MRGSLoginCallback callback;
    private final MRGSAuthInfo authInfo;

    UserInfoInterceptor(@NonNull MRGSAuthInfo authInfo, @NonNull MRGSLoginCallback callback) {
        this.callback = callback;
        this.authInfo = authInfo;
    }

    @Override
    public void onError(@NonNull MRGSError error) {
        MRGSThreadUtil.invokeInUiThread(() -> callback.onError(error));
    }

    @Override
    public void onSuccess(@NonNull MRGSUser user) {
        // Credentials carry the auth info from login time plus the user's id and the full user
        // object.
        Credentials credentials = new Credentials("facebook");
        credentials.setAuthInfo(authInfo);
        credentials.setUserId(user.getUserId());
        credentials.setUser(user);
        MRGSThreadUtil.invokeInUiThread(() -> callback.onSuccess(credentials));
    }
}
