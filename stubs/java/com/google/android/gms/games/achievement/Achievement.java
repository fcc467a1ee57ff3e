/*
 * Stand-in for Google Play Games services' Achievement: one achievement with the player's progress.
 */
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    int getState();

    /** Steps done so far; 0 for an achievement that has no steps. */
    int getCurrentSteps();

    /** Steps that unlock it; 0 for an achievement that has no steps. */
    int getTotalSteps();
}
