/*
 * Declares the leaderboard calls. Most score queries, show and submitScore come in two forms, one
 * taking an MRGSLeaderboard and one taking a bare id string. Every result arrives through a nested
 * callback rather than a return value.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

import java.util.List;

/**
 * The game's leaderboards: scores of the signed-in player and of others, submitting, showing.
 */
public interface MRGSLeaderBoards {
    /**
     * The MRGSLeaderboard form accepts an object whose getLeaderboardId names the board, so an
     * entry from getList can be passed straight in.
     */
    void getCurrentPlayerScore(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, @NonNull MRGSGetScoreCallback callback);

    void getCurrentPlayerScore(@NonNull String leaderboardId, int timeSpan, int collection, @NonNull MRGSGetScoreCallback callback);

    void getList(boolean forceReload, @NonNull MRGSLeaderboardListCallback callback);

    /**
     * Unlike the other score queries, it has no MRGSLeaderboard form and takes no timeSpan or
     * collection argument.
     */
    void getMoreScores(@NonNull String leaderboardId, int maxResults, int pageDirection, @NonNull MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResults, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(@NonNull String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void getTopScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResults, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void getTopScores(@NonNull String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void show(@NonNull MRGSLeaderboard leaderboard, @NonNull MRGSShowLeaderboardCallback callback);

    void show(@NonNull String leaderboardId, @NonNull MRGSShowLeaderboardCallback callback);

    /**
     * Takes no leaderboard, yet its callback's onError still has a leaderboardId parameter.
     */
    void showAll(@NonNull MRGSShowLeaderboardCallback callback);

    void submitScore(@NonNull MRGSLeaderboard leaderboard, long score, @NonNull MRGSSubmitScoreCallback callback);

    void submitScore(@NonNull String leaderboardId, long score, @NonNull MRGSSubmitScoreCallback callback);

    interface MRGSLeaderboard {
        @NonNull
        String getLeaderboardId();
    }

    /**
     * Error callbacks in these per-board interfaces carry the leaderboard id, so one callback can
     * serve requests for several boards.
     */
    interface MRGSGetScoreCallback {
        void onSuccess(@NonNull MRGSScore score);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    interface MRGSGetScoreListCallback {
        void onSuccess(@NonNull List<MRGSScore> scores);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    /**
     * The list error has no id, because the list call is not tied to a single board.
     */
    interface MRGSLeaderboardListCallback {
        void onSuccess(@NonNull List<MRGSLeaderboard> leaderboards);

        void onError(@NonNull MRGSError error);
    }

    interface MRGSShowLeaderboardCallback {
        void onSuccess();

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    /**
     * Success reports the leaderboard id and a score, so a shared callback can match each answer
     * to its submission.
     */
    interface MRGSSubmitScoreCallback {
        void onSuccess(@NonNull String leaderboardId, long score);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }
}
