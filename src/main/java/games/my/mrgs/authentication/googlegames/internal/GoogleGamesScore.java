/*
 * Adapts one Google Play Games LeaderboardScore to the MRGSScore interface, pairing it with the
 * leaderboard ID and the user supplied by the caller. Rank and score values are read from the
 * wrapped score on every call. Each value is exposed under two accessor names, one with the get
 * prefix and one without, and both return the same thing.
 */
package games.my.mrgs.authentication.googlegames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesScore implements MRGSScore {

    /**
     * Read on every accessor call; its values are not copied at construction.
     */
    private final LeaderboardScore data;
    private final MRGSUser player;
    /**
     * Taken from the caller rather than from data, so it is the ID the query was made with.
     */
    private final String leaderBoardId;

    GoogleGamesScore(@NonNull String leaderBoardId, @NonNull LeaderboardScore data, @NonNull MRGSUser player) {
        this.leaderBoardId = leaderBoardId;
        this.data = data;
        this.player = player;
    }

    @NonNull
    @Override
    public String displayRank() {
        return data.getDisplayRank();
    }

    @NonNull
    @Override
    public String displayScore() {
        return data.getDisplayScore();
    }

    @NonNull
    @Override
    public String getDisplayRank() {
        return data.getDisplayRank();
    }

    @NonNull
    @Override
    public String getDisplayScore() {
        return data.getDisplayScore();
    }

    @NonNull
    @Override
    public String getLeaderboardId() {
        return leaderBoardId;
    }

    @Override
    @NonNull
    public MRGSUser getPlayer() {
        return player;
    }

    @Override
    public long getRank() {
        return data.getRank();
    }

    @Override
    public long getRawScore() {
        return data.getRawScore();
    }

    @NonNull
    @Override
    public String leaderboardId() {
        return leaderBoardId;
    }

    @NonNull
    @Override
    public MRGSUser player() {
        return player;
    }

    @Override
    public long rank() {
        return data.getRank();
    }

    @Override
    public long rawScore() {
        return data.getRawScore();
    }
}
