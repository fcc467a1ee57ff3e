/*
 * Stand-in for Google Play Games services' LeaderboardScore: one player's entry on a leaderboard.
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    String getDisplayRank();

    String getDisplayScore();

    long getRank();

    long getRawScore();
}
