/*
 * Holds a Facebook access token, its expiry time and the granted permission scopes, and can be
 * passed between Android components as a Parcelable. fromBundle builds one from a login result
 * Bundle, refresh updates the token and expiry from a later auth response, and
 * updateGrantedPermissions replaces the scope list. Every accessor and mutator is synchronized on
 * the instance, while writeToParcel is not.
 */
package games.my.mrgs.authentication.facebook.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.internal.Utility;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Token implements Parcelable {

    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String EXPIRES_IN_KEY = "expires_in";
    public static final String GRANTED_SCOPE_KEY = "granted_scope";
    public static final String FRIENDS_SCOPE = "user_friends";

    private String token;
    private long expireDate;
    private List<String> grantedScope;

    /**
     * Reads fields in the order writeToParcel writes them (token, expiry, scopes); changing one
     * side alone corrupts restored tokens.
     */
    protected Token(Parcel in) {
        token = in.readString();
        expireDate = in.readLong();
        grantedScope = in.createStringArrayList();
    }

    public Token(String token, long expireDate, List<String> grantedScope) {
        this.token = token;
        this.expireDate = expireDate;
        // Copies the list, so later changes to the caller's list don't reach the token; a null
        // list throws here.
        this.grantedScope = new ArrayList<>(grantedScope);
    }

    public static Token fromBundle(Bundle bundle) {
        String token = bundle.getString(ACCESS_TOKEN_KEY);
        long expireIn = Utility.getBundleLong(bundle, EXPIRES_IN_KEY);
        // Turns a relative lifetime into an absolute time: with MRGS.timeUnix() at 1000 and
        // expires_in 3600, expireDate is 4600.
        long expireDate = MRGS.timeUnix() + expireIn;
        String grantedScope = bundle.getString(GRANTED_SCOPE_KEY);

        ArrayList<String> scopes = new ArrayList<>();
        if (grantedScope != null){
            // Splits on commas without trimming, so "email,user_friends" gives two scopes but
            // "email, user_friends" keeps a leading space on the second.
            scopes.addAll(Arrays.asList(grantedScope.split(",")));
        }
        return new Token(token, expireDate, scopes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    synchronized public String getAccessToken() {
        return token;
    }

    synchronized public long getExpireDate() {
        return expireDate;
    }

    synchronized public List<String> getGrantedScope() {
        // Returns the live list, not a copy, so reading it outside the lock can race with
        // updateGrantedPermissions.
        return grantedScope;
    }

    /**
     * Check scope in token
     * @param scope - Facebook scope
     * @return true - if scope in token otherwise false
     */
    synchronized public boolean hasScope(String scope) {
        return grantedScope.contains(scope);
    }

    synchronized public boolean isGameLogin() {
        return token != null && token.startsWith("GG");
    }

    synchronized public boolean isValid() {
        // Expiry is exclusive: a token whose expireDate equals the current time is already
        // invalid.
        return token != null && expireDate > MRGS.timeUnix();
    }

    synchronized public void refresh(MRGSMap authResponse) {
        String newToken;
        // An empty or missing access_token keeps the old token; expires_at is taken as an absolute
        // time and applied only when positive.
        if (!MRGSStringUtils.isEmpty(newToken = authResponse.get(ACCESS_TOKEN_KEY))) this.token = newToken;
        Integer expiresAt;
        if ((expiresAt = authResponse.get("expires_at")) != null && expiresAt > 0) this.expireDate = expiresAt;
    }

    /**
     * Update permission scopes in token
     * @param scopes - Facebook scopes
     */
    synchronized public void updateGrantedPermissions(List<String> scopes) {
        grantedScope.clear();
        grantedScope.addAll(scopes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeLong(expireDate);
        dest.writeStringList(grantedScope);
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
