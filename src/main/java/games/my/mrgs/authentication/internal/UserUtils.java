/*
 * Flattens an MRGSUser and a social id into a Bundle of string fields.
 */
package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSUser;

/**
 * Static helpers only; the private constructor prevents instances.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class UserUtils {
    private UserUtils() {}

    /**
     * A new Bundle with the user's profile for the SDK server's user info.
     */
    @NonNull
    public static Bundle toBundle(@NonNull MRGSUser user, @NonNull String socialId) {
        // Each field is stored under a fixed key; a null getter result is stored as a null entry
        // rather than left out, so every key is present.
        Bundle bundle = new Bundle();
        // The social id comes from the caller, not from the user object.
        bundle.putString("socialId", socialId);
        bundle.putString("userId", user.getUserId());
        bundle.putString("nick", user.getNickName());
        bundle.putString("firstName", user.getFirstName());
        bundle.putString("lastName", user.getLastName());
        bundle.putString("middleName", user.getMiddleName());
        bundle.putString("fullName", user.getFullName());
        bundle.putString("birthDate", user.getBirthDate());
        bundle.putString("gender", user.getGender());
        bundle.putString("location", user.getLocation());
        bundle.putString("avatarUrl", user.getAvatarUrl());
        return bundle;
    }
}
