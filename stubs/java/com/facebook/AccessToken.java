/*
 * Stand-in for the Facebook SDK's access token. The current one exists only in a cloud game
 * session, whose host hands the player's token to the game: here the system properties
 * facebook.cloud.token, facebook.cloud.userId and facebook.cloud.expires (Unix seconds).
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public final class AccessToken {
    private final String token;
    private final String userId;
    private final Date expires;

    private AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = System.getProperty("facebook.cloud.token");
        if (token == null) {
            return null;
        }
        long expires = Long.parseLong(System.getProperty("facebook.cloud.expires", "0"));
        return new AccessToken(token, System.getProperty("facebook.cloud.userId"), new Date(expires * 1000));
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return Collections.singleton("public_profile");
    }

    public boolean isExpired() {
        return !expires.after(new Date());
    }

    public String getUserId() {
        return userId;
    }
}
