/*
 * Declares no methods of its own. It only groups the callback interfaces of the Facebook friends
 * and game-request calls.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;

import java.util.List;

/**
 * The callbacks of the social calls: friends and game requests.
 */
public interface MRGSSocial {
    interface FriendsCallback {
        void onSuccess(@NonNull List<MRGSUser> users);

        void onError(@NonNull MRGSError error);
    }

    /**
     * Requests arrive as an MRGSList; the GameRequests call fills it with the request ids and
     * nothing else.
     */
    interface GameRequestCallback {
        void onSuccess(@NonNull MRGSList requests);

        void onError(@NonNull MRGSError error);
    }

    interface GameRequestDeleteCallback {
        void onSuccess();

        void onError(@NonNull MRGSError error);
    }

    interface GameRequestResultCallback {
        void onSuccess(@NonNull List<String> recipientIds);

        void onError(@NonNull MRGSError error);
    }
}
