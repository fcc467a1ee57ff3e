package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * The public view of a signed-in user's token.
 */
public interface MRGSAccessToken {
    @NonNull
    String getToken();
}
