/*
 * Holds a login's result: a social id fixed at construction, plus an auth info, user id and user
 * that the login code sets afterwards.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSUser;

/**
 * The result of a login, filled in step by step by the network that made it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Credentials implements MRGSCredentials {
    private final String socialId;
    /**
     * These three start null and stay null until their setter runs, so a reader called earlier
     * gets null.
     */
    private MRGSAuthInfo authInfo;
    private String userId;
    private MRGSUser user;

    public Credentials(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @Override
    public MRGSAuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * Accepts null and replaces any earlier value.
     */
    public void setAuthInfo(MRGSAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public MRGSUser getUser() {
        return user;
    }

    public void setUser(MRGSUser user) {
        this.user = user;
    }
}
