/*
 * Exposes a score as display strings and as long values for rank and score, each through a bare
 * and a get-prefixed accessor, along with the leaderboard id and the player.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * One player's score in a leaderboard.
 */
public interface MRGSScore {
    @NonNull
    String displayRank();

    @NonNull
    String getDisplayRank();

    @NonNull
    String displayScore();

    @NonNull
    String getDisplayScore();

    @NonNull
    String leaderboardId();

    @NonNull
    String getLeaderboardId();

    @NonNull
    MRGSUser player();

    @NonNull
    MRGSUser getPlayer();

    long rank();

    long getRank();

    long rawScore();

    long getRawScore();
}
