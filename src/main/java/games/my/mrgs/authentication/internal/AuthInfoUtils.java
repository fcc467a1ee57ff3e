/*
 * Checks token expiry against MRGS.timeUnix(). A non-positive expirationDate never counts as
 * expired or near expiry.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.authentication.MRGSAuthInfo;

import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AuthInfoUtils {
    private static final long MIN_EXPIRED_TIME = TimeUnit.MINUTES.toSeconds(5);

    private AuthInfoUtils() {}

    public static boolean isAlmostExpired(@NonNull MRGSAuthInfo token) {
        // For example, expiry 1000 at time 750 leaves 250, which is within 300, so this is true. A
        // past expiry also gives true.
        return token.expirationDate() > 0 && (token.expirationDate() - MRGS.timeUnix()) <= MIN_EXPIRED_TIME;
    }

    public static boolean isExpired(@NonNull MRGSAuthInfo token) {
        long expirationDate = token.expirationDate();
        return expirationDate > 0 && expirationDate <= MRGS.timeUnix();
    }
}
