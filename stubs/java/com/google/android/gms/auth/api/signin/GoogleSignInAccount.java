/*
 * Stand-in for Google Play services' GoogleSignInAccount: a device account with a stable id made
 * from its name, and tokens made fresh for each sign-in.
 */
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignInAccount {
    private final String email;
    private final String idToken = UUID.randomUUID().toString();
    private final String serverAuthCode = UUID.randomUUID().toString();

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public String getDisplayName() {
        return email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
