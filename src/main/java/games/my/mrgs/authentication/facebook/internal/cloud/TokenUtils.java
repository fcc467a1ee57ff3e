/*
 * Builds the internal Token from a Facebook SDK AccessToken, for use inside this package.
 */
package games.my.mrgs.authentication.facebook.internal.cloud;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;

import games.my.mrgs.authentication.facebook.internal.Token;

import java.util.ArrayList;

/**
 * Converts the Facebook SDK's token to the internal Token.
 */
final class TokenUtils {
    private TokenUtils() {}

    @NonNull
    static Token from(@NonNull AccessToken accessToken) {
        // The expiry Date is divided by 1000 to store seconds; for example, 90500 ms becomes 90.
        // The permissions are copied into a new list.
        return new Token(accessToken.getToken(), accessToken.getExpires().getTime() / 1000L,
                new ArrayList<>(accessToken.getPermissions()));
    }
}
