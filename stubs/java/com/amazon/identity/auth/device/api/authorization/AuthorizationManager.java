// Stand-in for Login with Amazon's AuthorizationManager. The player approves every authorization
// at once; the session (token and scopes) is kept in the app's preferences until signOut.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.UUID;

public final class AuthorizationManager {
    private static final String PREFERENCES = "amazon_login_stand_in";
    private static final String TOKEN = "token";

    private AuthorizationManager() {}

    public static void authorize(AuthorizeRequest request) {
        String token = "Atza|" + UUID.randomUUID();
        session(request.context.getContext()).edit().putString(TOKEN, token).apply();
        request.context.getListener().onSuccess(new AuthorizeResult(token));
    }

    /**
     * The session's token, or a result with a null token when nobody is signed in.
     */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(new AuthorizeResult(currentToken(context)));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        session(context).edit().clear().apply();
        listener.onSuccess(null);
    }

    static String currentToken(Context context) {
        return session(context).getString(TOKEN, null);
    }

    private static SharedPreferences session(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
