/*
 * Stand-in for Google Play Games services' LeaderboardScoreBuffer: one loaded page of scores.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> entries;

    public LeaderboardScoreBuffer(List<LeaderboardScore> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public LeaderboardScore get(int position) {
        return entries.get(position);
    }
}
