/*
 * Adapts one Play Games leaderboard to the MRGS leaderboard interface by holding its id and
 * display name as read at construction.
 */
package games.my.mrgs.authentication.googlegames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.leaderboard.Leaderboard;

import games.my.mrgs.authentication.MRGSLeaderBoards;

/**
 * One Play Games leaderboard. Its values are copied, since the buffer it comes from may be
 * released.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesLeaderBoard implements MRGSLeaderBoards.MRGSLeaderboard {
    private final String leaderboardId;
    private final String name;

    /**
     * Both values are read once here; after construction the Leaderboard argument is no longer
     * referenced.
     */
    GoogleGamesLeaderBoard(@NonNull Leaderboard leaderboard) {
        leaderboardId = leaderboard.getLeaderboardId();
        name = leaderboard.getDisplayName();
    }

    @NonNull
    @Override
    public String getLeaderboardId() {
        return leaderboardId;
    }

    @NonNull
    @Override
    public String toString() {
        // The display name is used only in this text; this class has no getter for it.
        return "MRGSLeaderboard{leaderboardId='" + leaderboardId + "', name='" + name + "'}";
    }
}
