package games.my.mrgs.authentication;

import androidx.annotation.Nullable;

/**
 * The result of a login: the token and, when it was fetched, the user.
 */
public interface MRGSCredentials {
    MRGSAuthInfo getAuthInfo();

    @Nullable
    MRGSUser getUser();
}
