/*
 * Asks the Graph API for the friends of the token's user, using the shared user fields. Each entry
 * is parsed into an MRGSUser, and all of them are delivered in one list once the whole answer has
 * been read.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;
import games.my.mrgs.authentication.facebook.internal.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the friends of the token's user who play the game.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FriendsRequest {
    private final Token token;

    public FriendsRequest(@NonNull Token token) {
        this.token = token;
    }

    public void execute(@NonNull FriendsRequestCallback callback) {
        // limit=5000 asks for up to 5000 friends in one response; only this response is read, and
        // no following page is requested.
        GraphRequest.execute("GET", token, "me/friends", GraphRequest.USER_FIELDS + "&limit=5000", (answer, error) -> {
            if (error != null) {
                callback.onError(error);
                return;
            }
            List<MRGSUser> friends = new ArrayList<>();
            // A missing "data" becomes an empty list, so having no friends ends in onSuccess with
            // an empty list, not in an error; each entry is cast to MRGSMap.
            for (Object friend : answer.get("data", new MRGSList(0))) {
                friends.add(FacebookUtils.parseUser((MRGSMap) friend, token.isGameLogin()));
            }
            callback.onSuccess(friends);
        });
    }

    /**
     * Has the same shape as MRGSSocial.FriendsCallback but is declared separately for this
     * request.
     */
    public interface FriendsRequestCallback {
        void onSuccess(List<MRGSUser> friends);

        void onError(MRGSError error);
    }
}
