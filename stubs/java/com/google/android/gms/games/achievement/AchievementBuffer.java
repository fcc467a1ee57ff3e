/*
 * Stand-in for Google Play Games services' AchievementBuffer: a loaded list of achievements.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
    private final List<Achievement> entries;

    public AchievementBuffer(List<Achievement> entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.size();
    }

    public Achievement get(int position) {
        return entries.get(position);
    }
}
