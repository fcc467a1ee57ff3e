/*
 * Fetches the game requests of the token's user with only the id field. Each entry is reduced to
 * its id in a new MRGSList, which is passed to MRGSSocial.GameRequestCallback.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.facebook.internal.Token;

/**
 * Loads the ids of the game requests sent to the token's user.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GameRequests {
    private final Token token;

    public GameRequests(@NonNull Token token) {
        this.token = token;
    }

    public void execute(@NonNull MRGSSocial.GameRequestCallback callback) {
        GraphRequest.execute("GET", token, "me/apprequests", "fields=id", (answer, error) -> {
            if (error != null) {
                callback.onError(error);
                return;
            }
            // A missing "data" becomes an empty list, so no requests means onSuccess with an empty
            // list.
            MRGSList data = answer.get("data", new MRGSList(0));
            // Sized to the number of entries, because exactly one id is added per entry.
            MRGSList ids = new MRGSList(data.size());
            for (Object request : data) {
                ids.add(((MRGSMap) request).get("id"));
            }
            callback.onSuccess(ids);
        });
    }
}
