/*
 * Describes a network profile as read-only strings that are never null. It extends Parcelable so
 * that a user can be put into a Parcel.
 */
package games.my.mrgs.authentication;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A user's profile on a sign-in network. Each value has a bare and a get-prefixed accessor; a
 * missing value is "".
 */
public interface MRGSUser extends Parcelable {
    @NonNull
    String userId();

    @NonNull
    String getUserId();

    @NonNull
    String nick();

    /**
     * The get-form of nick is getNickName, not getNick.
     */
    @NonNull
    String getNickName();

    @NonNull
    String firstName();

    @NonNull
    String getFirstName();

    @NonNull
    String lastName();

    @NonNull
    String getLastName();

    @NonNull
    String middleName();

    @NonNull
    String getMiddleName();

    @NonNull
    String fullName();

    @NonNull
    String getFullName();

    @NonNull
    String displayName();

    @NonNull
    String getDisplayName();

    @NonNull
    String birthDate();

    @NonNull
    String getBirthDate();

    @NonNull
    String gender();

    @NonNull
    String getGender();

    @NonNull
    String location();

    @NonNull
    String getLocation();

    @NonNull
    String socialId();

    @NonNull
    String getSocialId();

    /**
     * The only value here that has a get-prefixed accessor and no bare one.
     */
    @NonNull
    String getAvatarUrl();
}
