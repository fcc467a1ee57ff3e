/*
 * Keeps a Facebook app id, an encrypt string and the permissions added so far; the permissions sit
 * in a HashSet, so a name added twice is kept once.
 */
package games.my.mrgs.authentication.facebook.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AppSettings {

    private final String facebookId;
    private final String encryptString;

    private final HashSet<String> permissions = new HashSet<>();

    public AppSettings(@NonNull String facebookId, @NonNull String encryptString) {
        this.facebookId = facebookId;
        this.encryptString = encryptString;
    }

    public void addPermissions(List<String> list) {
        permissions.addAll(list);
    }

    public String getEncryptString() {
        return encryptString;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Returns a new ArrayList on each call, so callers can't change the set, and its order follows
     * the HashSet rather than the order of addPermissions.
     */
    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

}
