/*
 * Holds one sign-in token whose values are fixed except the social id and the scopes, and lets it
 * cross process boundaries as a Parcelable through CREATOR. The Parcel constructor and
 * writeToParcel share one fixed field order. toBundle flattens the same values into string and
 * long keys.
 */
package games.my.mrgs.authentication;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in user's token on one network: the access token, the token secret or refresh token,
 * its expiry in Unix seconds (0 or less: never) and the granted scopes. The social id is not
 * parcelled; whoever restores a token sets it again.
 */
public class MRGSAuthInfo implements Parcelable {
    /**
     * Not final, because the Parcel constructor sets it to "" and setSocialId puts the real id
     * back afterwards.
     */
    private String socialId;
    private final String accessToken;
    private final String tokenSecret;
    private final long expirationDate;
    /**
     * Starts as an empty list and setGrantedScopes never stores null, so grantedScopes() never
     * returns null; the getter hands out this live list, not a copy.
     */
    private List<String> grantedScopes = new ArrayList<>();

    public MRGSAuthInfo(String socialId, String accessToken, String tokenSecret, long expirationDateSec) {
        this.socialId = socialId;
        this.accessToken = accessToken;
        this.tokenSecret = tokenSecret;
        this.expirationDate = expirationDateSec;
    }

    protected MRGSAuthInfo(Parcel in) {
        // Reads in the order writeToParcel writes: access token, token secret, expiry, then
        // scopes.
        this("", in.readString(), in.readString(), in.readLong());
        // Runs after this(...), whose field initializer has already created the list that
        // readStringList fills.
        in.readStringList(grantedScopes);
    }

    public static final Creator<MRGSAuthInfo> CREATOR = new Creator<MRGSAuthInfo>() {
        @Override
        public MRGSAuthInfo createFromParcel(Parcel in) {
            return new MRGSAuthInfo(in);
        }

        @Override
        public MRGSAuthInfo[] newArray(int size) {
            return new MRGSAuthInfo[size];
        }
    };

    public String socialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String accessToken() {
        return accessToken;
    }

    public String tokenSecret() {
        return tokenSecret;
    }

    public long expirationDate() {
        return expirationDate;
    }

    @NonNull
    public List<String> grantedScopes() {
        return grantedScopes;
    }

    public void setGrantedScopes(List<String> grantedScopes) {
        // Stores a copy, so later changes to the caller's list do not reach this token; null
        // becomes an empty list.
        this.grantedScopes = grantedScopes == null ? new ArrayList<>() : new ArrayList<>(grantedScopes);
    }

    /**
     * The token's values for the SDK server's user info.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("socialId", socialId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("tokenSecret", tokenSecret);
        bundle.putLong("expirationDate", expirationDate);
        // Scopes are joined with commas, for example ["email", "public_profile"] becomes
        // "email,public_profile" and an empty list becomes "".
        bundle.putString("grantedScopes", String.join(",", grantedScopes));
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The social id is not written; changing this order breaks the Parcel constructor.
        dest.writeString(accessToken);
        dest.writeString(tokenSecret);
        dest.writeLong(expirationDate);
        dest.writeStringList(grantedScopes);
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSAuthInfo{socialId=" + socialId + ", accessToken=" + accessToken
                + ", expirationDate=" + expirationDate + ", grantedScopes=" + grantedScopes + "}";
    }
}
