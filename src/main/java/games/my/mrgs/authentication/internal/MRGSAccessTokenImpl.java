/*
 * Presents an auth info as an access token, reading the token, social id and expiry through from
 * it on each call instead of keeping copies.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthInfo;

/**
 * The public view of an MRGSAuthInfo's access token.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSAccessTokenImpl implements MRGSAccessToken {
    private final MRGSAuthInfo authInfo;

    /**
     * Private so instances come only from from, which never passes null; getToken and toString
     * therefore use authInfo without a check.
     */
    private MRGSAccessTokenImpl(MRGSAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Null for a null auth info, as on an error path.
     */
    @Nullable
    public static MRGSAccessToken from(@Nullable MRGSAuthInfo authInfo) {
        return authInfo == null ? null : new MRGSAccessTokenImpl(authInfo);
    }

    @NonNull
    @Override
    public String getToken() {
        return authInfo.accessToken();
    }

    @NonNull
    @Override
    public String toString() {
        // The expiry is printed as the auth info holds it; on the MyGames token path that is the
        // Unix time of the answer plus expires_in.
        return "MRGSAccessToken{socialId=" + authInfo.socialId() + ", token=" + authInfo.accessToken()
                + ", expirationDate=" + authInfo.expirationDate() + "}";
    }
}
