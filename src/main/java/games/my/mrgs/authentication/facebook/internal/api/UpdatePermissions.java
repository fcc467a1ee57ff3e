/*
 * Fetches me/permissions for a token and reduces the answer's data list to the permission names
 * whose status is granted. It passes that list to a PermissionsCallback, or passes the request
 * error through unchanged.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.facebook.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the permissions that the token's user has granted.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class UpdatePermissions {
    private final Token token;

    public UpdatePermissions(@NonNull Token token) {
        this.token = token;
    }

    public void execute(@NonNull PermissionsCallback callback) {
        GraphRequest.execute("GET", token, "me/permissions", "", (answer, error) -> {
            if (error != null) {
                callback.onError(error);
                return;
            }
            List<String> granted = new ArrayList<>();
            // When the answer has no data entry, the default empty list is used, so the callback
            // gets an empty list. Each item is read as a map with permission and status keys.
            for (Object item : answer.get("data", new MRGSList(0))) {
                MRGSMap permission = (MRGSMap) item;
                // Putting the literal first means a missing status simply fails to match. Any
                // status other than granted is skipped.
                if ("granted".equals(permission.get("status"))) {
                    granted.add(permission.get("permission"));
                }
            }
            callback.onSuccess(granted);
        });
    }

    /**
     * onSuccess receives the granted names in the order the answer lists them.
     */
    public interface PermissionsCallback {
        void onSuccess(List<String> grantedPermissions);

        void onError(MRGSError error);
    }
}
