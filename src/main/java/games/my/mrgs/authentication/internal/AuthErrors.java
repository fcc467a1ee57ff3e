/*
 * Static factories that build a new MRGSError for each authentication failure, taking the code and
 * usually the message from MRGSAuthenticationError. Some share a code: activityNotAttached and
 * apiError both use API_ERROR, and timeoutError reuses NO_CONNECTION with its own message. Callers
 * can tell these apart only by message, not by code.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthenticationError;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AuthErrors {
    @NonNull
    public static MRGSError activityNotAttached() {
        return new MRGSError(MRGSAuthenticationError.API_ERROR.code, "Activity is not attached.");
    }

    @NonNull
    public static MRGSError apiError(@NonNull String msg) {
        return new MRGSError(MRGSAuthenticationError.API_ERROR.code, msg);
    }

    @NonNull
    public static MRGSError browserNotFound() {
        return new MRGSError(MRGSAuthenticationError.BROWSER_NOT_FOUND.code, MRGSAuthenticationError.BROWSER_NOT_FOUND.description);
    }

    @NonNull
    public static MRGSError canceled() {
        return new MRGSError(MRGSAuthenticationError.USER_CANCELED.code, MRGSAuthenticationError.USER_CANCELED.description);
    }

    @NonNull
    public static MRGSError noInternetConnection() {
        return new MRGSError(MRGSAuthenticationError.NO_CONNECTION.code, MRGSAuthenticationError.NO_CONNECTION.description);
    }

    @NonNull
    public static MRGSError notLoggedIn() {
        return new MRGSError(MRGSAuthenticationError.NOT_LOGGED_IN.code, MRGSAuthenticationError.NOT_LOGGED_IN.description);
    }

    @NonNull
    public static MRGSError notSupported(@NonNull String msg) {
        // The caller's message is used in place of the NOT_AVAILABLE description.
        return new MRGSError(MRGSAuthenticationError.NOT_AVAILABLE.code, msg);
    }

    @NonNull
    public static MRGSError timeoutError() {
        return new MRGSError(MRGSAuthenticationError.NO_CONNECTION.code, "Timeout error.");
    }
}
