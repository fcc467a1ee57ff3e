/*
 * Stand-in for Google Play Games services' LeaderboardBuffer: a loaded list of leaderboards.
 */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardBuffer {
    private List<Leaderboard> entries;

    public LeaderboardBuffer(List<Leaderboard> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public Leaderboard get(int position) {
        return entries.get(position);
    }

    /** Lets go of the entries: the buffer is empty from now on. */
    public void release() {
        entries = List.of();
    }
}
