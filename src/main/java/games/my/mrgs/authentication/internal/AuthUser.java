/*
 * Immutable profile of a signed-in user behind MRGSUser, created either through Builder or from a
 * Parcel via CREATOR. Builder requires non-empty userId and socialId and turns each unset optional
 * field into "", so built instances hold no null strings. Parceling writes ten fields in a fixed
 * order and the Parcel constructor reads them back in that order; socialId is not written.
 * Identity rests on userId alone, and most values have a short accessor and a get-prefixed one
 * that return the same field.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AuthUser implements MRGSUser {
    private final String userId;
    private final String nickName;
    private final String firstName;
    private final String lastName;
    private final String middleName;
    private final String fullName;
    private final String birthDate;
    private final String gender;
    private final String avatarUrl;
    private final String location;
    private final String socialId;

    /**
     * Reads must follow writeToParcel's order exactly, which differs from the field declaration
     * order. Reordering either side silently swaps values between fields.
     */
    protected AuthUser(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        birthDate = in.readString();
        location = in.readString();
        gender = in.readString();
        avatarUrl = in.readString();
        // socialId is not in the parcel, so an unparceled user always has an empty social id,
        // unlike a built one.
        socialId = "";
    }

    private AuthUser(@NonNull Builder builder) {
        userId = builder.userId;
        nickName = builder.nickName;
        firstName = builder.firstName;
        lastName = builder.lastName;
        middleName = builder.middleName;
        fullName = builder.fullName;
        birthDate = builder.birthDate;
        gender = builder.gender;
        avatarUrl = builder.avatarUrl;
        location = builder.location;
        socialId = builder.socialId;
    }

    @NonNull
    public static Builder builder(@NonNull String userId, @NonNull String socialId) {
        return new Builder(userId, socialId);
    }

    @NonNull
    @Override
    public String birthDate() {
        return birthDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String displayName() {
        // Delegates so both display-name accessors share one fallback chain.
        return getDisplayName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthUser authUser = (AuthUser) o;

        // Only userId decides equality, so users with the same id but different names or social
        // ids are equal.
        return userId.equals(authUser.userId);
    }

    @NonNull
    @Override
    public String firstName() {
        return firstName;
    }

    @NonNull
    @Override
    public String fullName() {
        return fullName;
    }

    @NonNull
    @Override
    public String gender() {
        return gender;
    }

    @NonNull
    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @NonNull
    @Override
    public String getBirthDate() {
        return birthDate;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public String getDisplayName() {
        // Fallback order is fullName, then first and last name joined by a space, then first name
        // alone, then nickName, then "No Name". For example, an empty fullName with firstName
        // "Ann" and lastName "Lee" gives "Ann Lee", and all four empty gives "No Name".
        if (MRGSStringUtils.isNotEmpty(fullName)) {
            return fullName;
        }
        if (MRGSStringUtils.isNotEmpty(firstName)) {
            return MRGSStringUtils.isNotEmpty(lastName) ? firstName + ' ' + lastName : firstName;
        }

        return MRGSStringUtils.isNotEmpty(nickName) ? nickName : "No Name";
    }

    @NonNull
    @Override
    public String getFirstName() {
        return firstName;
    }

    @NonNull
    @Override
    public String getFullName() {
        return fullName;
    }

    @NonNull
    @Override
    public String getGender() {
        return gender;
    }

    @NonNull
    @Override
    public String getLastName() {
        return lastName;
    }

    @NonNull
    @Override
    public String getLocation() {
        return location;
    }

    @NonNull
    @Override
    public String getMiddleName() {
        return middleName;
    }

    @NonNull
    @Override
    public String getNickName() {
        return nickName;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hashes userId only, matching equals.
        return userId.hashCode();
    }

    @NonNull
    @Override
    public String lastName() {
        return lastName;
    }

    @NonNull
    @Override
    public String location() {
        return location;
    }

    @NonNull
    @Override
    public String middleName() {
        return middleName;
    }

    @NonNull
    @Override
    public String nick() {
        return nickName;
    }

    @NonNull
    @Override
    public String socialId() {
        return socialId;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSUser{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", gender='" + gender + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", location='" + location + '\'' +
                ", socialId=" + socialId +
                '}';
    }

    @NonNull
    @Override
    public String userId() {
        return userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads; socialId is left out.
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(fullName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(birthDate);
        dest.writeString(location);
        dest.writeString(gender);
        dest.writeString(avatarUrl);
    }

    /**
     * Typed to MRGSUser so the interface type can be unparceled; each created object is an
     * AuthUser.
     */
    public static final Parcelable.Creator<MRGSUser> CREATOR = new Parcelable.Creator<MRGSUser>() {
        @Override
        public MRGSUser createFromParcel(Parcel in) {
            return new AuthUser(in);
        }

        @Override
        public MRGSUser[] newArray(int size) {
            return new MRGSUser[size];
        }
    };

    /**
     * Collects optional profile strings around the two required identifiers. Each with* setter
     * accepts null and returns the same builder for chaining.
     */
    public static final class Builder {
        private final String userId;
        private final String socialId;

        private String nickName;
        private String firstName;
        private String lastName;
        private String middleName;
        private String fullName;
        private String gender;
        private String birthDate;
        private String location;
        private String avatarUrl;

        /**
         * Values are stored unchecked here; validation waits for build().
         */
        private Builder(@NonNull String userId, @NonNull String socialId) {
            this.userId = userId;
            this.socialId = socialId;
        }

        @NonNull
        public MRGSUser build() {
            // Both ids must be non-empty, checked through Preconditions before any defaults are
            // applied.
            Preconditions.checkStringNotEmpty(userId, "userId cannot be null or empty");
            Preconditions.checkStringNotEmpty(socialId, "socialId cannot be null");
            // Nulls become "" on the builder itself, so the @NonNull getters hold and a later
            // build from the same builder keeps the replaced values.
            if (this.nickName == null) {
                this.nickName = "";
            }
            if (this.firstName == null) {
                this.firstName = "";
            }
            if (this.lastName == null) {
                this.lastName = "";
            }
            if (this.middleName == null) {
                this.middleName = "";
            }
            if (this.fullName == null) {
                this.fullName = "";
            }
            if (this.birthDate == null) {
                this.birthDate = "";
            }
            if (this.gender == null) {
                this.gender = "";
            }
            if (this.avatarUrl == null) {
                this.avatarUrl = "";
            }
            if (this.location == null) {
                this.location = "";
            }
            return new AuthUser(this);
        }

        @NonNull
        public Builder withAvatarUrl(@Nullable String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        @NonNull
        public Builder withBirthDate(@Nullable String birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        @NonNull
        public Builder withFirstName(@Nullable String firstName) {
            this.firstName = firstName;
            return this;
        }

        @NonNull
        public Builder withFullName(@Nullable String fullName) {
            this.fullName = fullName;
            return this;
        }

        @NonNull
        public Builder withGender(@Nullable String gender) {
            this.gender = gender;
            return this;
        }

        @NonNull
        public Builder withLastName(@Nullable String lastName) {
            this.lastName = lastName;
            return this;
        }

        @NonNull
        public Builder withLocation(@Nullable String location) {
            this.location = location;
            return this;
        }

        @NonNull
        public Builder withMiddleName(@Nullable String middleName) {
            this.middleName = middleName;
            return this;
        }

        @NonNull
        public Builder withNickName(@Nullable String nickName) {
            this.nickName = nickName;
            return this;
        }
    }
}
