// Stand-in for Login with Amazon's User: the signed-in player's profile (one fixed player).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * Getters give one fixed profile; Login with Amazon fetches the real signed-in user's.
 */
public final class User {
    private User() {}

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        if (AuthorizationManager.currentToken(context) == null) {
            listener.onError(new AuthError("Not signed in", AuthError.ERROR_TYPE.ERROR_UNAUTHORIZED));
        } else {
            listener.onSuccess(new User());
        }
    }

    public String getUserId() {
        return "amzn1.account.STANDIN";
    }

    public String getUserName() {
        return "Amazon Player";
    }

    public String getUserPostalCode() {
        return "98109";
    }
}
