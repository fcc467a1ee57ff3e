/*
 * Stand-in for the Facebook SDK's cloud-gaming login: the game runs in the cloud when its host
 * has handed over the player's token (see AccessToken); elsewhere init fails.
 */
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

public final class CloudGameLoginHandler {
    private CloudGameLoginHandler() {}

    public static boolean isRunningInCloud() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static AccessToken init(Context context, int timeoutSec) throws FacebookException {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            throw new FacebookException("Not running in a cloud game session");
        }
        return token;
    }
}
