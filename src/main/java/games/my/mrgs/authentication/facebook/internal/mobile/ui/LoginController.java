/*
 * Opens the Facebook OAuth dialog in a custom tab, asking for a token and the granted scopes. It
 * converts the redirect's parameters into a Token for the FacebookLogin callback, or reports the
 * dialog's error.
 */
package games.my.mrgs.authentication.facebook.internal.mobile.ui;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.authentication.facebook.internal.mobile.data.FacebookLogin;

import java.util.List;

/**
 * Facebook login in the browser: the OAuth dialog redirects to fb&lt;appId&gt;://authorize with the
 * token, its lifetime and the granted scopes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LoginController {
    private LoginController() {}

    public static void loginInChromeTabs(@NonNull Activity activity, @NonNull String appId, @NonNull List<String> permissions, @NonNull FacebookLogin callback) {
        FacebookRedirectActivity.open(activity, FacebookRedirectActivity.dialog("oauth")
                .appendQueryParameter("client_id", appId)
                .appendQueryParameter("redirect_uri", FacebookUtils.getRedirectUrl(appId))
                .appendQueryParameter("response_type", "token,granted_scopes")
                .appendQueryParameter("scope", TextUtils.join(",", permissions))
                .build(), values -> {
            MRGSError error = FacebookRedirectActivity.errorOf(values);
            if (error != null) {
                callback.onError(error);
                return;
            }
            // The redirect names the scopes granted_scopes, so they are copied under
            // Token.GRANTED_SCOPE_KEY before the bundle is passed to Token.fromBundle.
            values.putString(Token.GRANTED_SCOPE_KEY, values.getString("granted_scopes"));
            callback.onSuccess(Token.fromBundle(values));
        });
    }
}
