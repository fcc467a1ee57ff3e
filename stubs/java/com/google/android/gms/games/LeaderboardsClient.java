/*
 * Stand-in for Google Play Games services' LeaderboardsClient (see Games): ranks every player's
 * best score, highest first, and pages through the ranking.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient {
    static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    static final int STATUS_LEADERBOARD_UNKNOWN = 26502;
    private static final int PAGE_DIRECTION_PREV = 1;
    /** Leaderboard id to player id to best score. */
    private static final Map<String, Map<String, Long>> bestScores = new HashMap<>();

    private final String playerId;

    LeaderboardsClient(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Holds only the page of scores, while the Play Games class also carries the leaderboard
     * itself and a release method.
     */
    public static final class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        JSONArray entries = Games.catalog("leaderboards");
        List<Leaderboard> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            final String id = entries.optJSONObject(i).optString("id");
            final String name = entries.optJSONObject(i).optString("name");
            list.add(new Leaderboard() {
                @Override
                public String getLeaderboardId() {
                    return id;
                }

                @Override
                public String getDisplayName() {
                    return name;
                }
            });
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardBuffer(list)));
    }

    /**
     * timeSpan and collection are ignored here, so every query ranks one all-time public list,
     * while Play Games keeps daily, weekly and all-time rankings and can limit them to friends.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        List<Score> ranking = ranking(leaderboardId);
        if (ranking == null) {
            return unknown(leaderboardId);
        }
        for (Score score : ranking) {
            if (score.playerId.equals(playerId)) {
                return Tasks.forResult(new AnnotatedData<>(score));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(null));
    }

    /**
     * Unlike the Play Games client, maxResults is not held to 1 to 25 and forceReload is ignored,
     * so a negative maxResults makes subList in page throw.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, 0, maxResults);
    }

    /** The page around the player's own entry; the top page when the player has no score. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        List<Score> ranking = ranking(leaderboardId);
        for (int i = 0; ranking != null && i < ranking.size(); i++) {
            if (ranking.get(i).playerId.equals(playerId)) {
                return page(leaderboardId, Math.max(0, i - maxResults / 2), maxResults);
            }
        }
        return page(leaderboardId, 0, maxResults);
    }

    /** The page after (or, with direction 1, before) a page loaded earlier. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        Score first = (Score) buffer.get(0);
        Score last = (Score) buffer.get(buffer.getCount() - 1);
        if (pageDirection == PAGE_DIRECTION_PREV) {
            int end = (int) first.getRank() - 1;
            return page(first.leaderboardId, Math.max(0, end - maxResults), Math.min(end, maxResults));
        }
        return page(last.leaderboardId, (int) last.getRank(), maxResults);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Games.find("leaderboards", leaderboardId) == null ? unknown(leaderboardId)
                : Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    /** Keeps the score when it beats the player's best; a score for an unknown leaderboard is dropped. */
    public void submitScore(String leaderboardId, long score) {
        Map<String, Long> scores = scores(leaderboardId);
        if (scores != null && score > scores.getOrDefault(playerId, Long.MIN_VALUE)) {
            scores.put(playerId, score);
        }
    }

    private static <T> Task<T> unknown(String leaderboardId) {
        return Tasks.forException(new ApiException(STATUS_LEADERBOARD_UNKNOWN, "Unknown leaderboard " + leaderboardId));
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int from, int maxResults) {
        List<Score> ranking = ranking(leaderboardId);
        if (ranking == null) {
            return unknown(leaderboardId);
        }
        List<LeaderboardScore> page = new ArrayList<>(ranking.subList(Math.min(from, ranking.size()), Math.min(from + maxResults, ranking.size())));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(page))));
    }

    /** Every player's best score, highest first; null for an unknown leaderboard. */
    private static List<Score> ranking(String leaderboardId) {
        Map<String, Long> scores = scores(leaderboardId);
        if (scores == null) {
            return null;
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(scores.entrySet());
        // Always highest first, whereas Play Games also allows leaderboards that rank lower scores
        // first, which this stub cannot do.
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Score> ranking = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            ranking.add(new Score(leaderboardId, entry.getKey(), ranking.size() + 1, entry.getValue()));
        }
        return ranking;
    }

    /** The best scores of a leaderboard, starting from the other players' scores in its setup. */
    private static synchronized Map<String, Long> scores(String leaderboardId) {
        JSONObject setup = Games.find("leaderboards", leaderboardId);
        if (setup == null) {
            return null;
        }
        Map<String, Long> scores = bestScores.get(leaderboardId);
        if (scores == null) {
            scores = new HashMap<>();
            JSONObject others = setup.optJSONObject("scores");
            for (Iterator<String> players = others.keys(); players.hasNext(); ) {
                String player = players.next();
                scores.put(player, others.optLong(player));
            }
            bestScores.put(leaderboardId, scores);
        }
        return scores;
    }

    private static final class Score implements LeaderboardScore {
        final String leaderboardId;
        final String playerId;
        private final long rank;
        private final long score;

        Score(String leaderboardId, String playerId, long rank, long score) {
            this.leaderboardId = leaderboardId;
            this.playerId = playerId;
            this.rank = rank;
            this.score = score;
        }

        @Override
        public String getDisplayRank() {
            return Long.toString(rank);
        }

        @Override
        public String getDisplayScore() {
            // A plain number, where Play Games formats the score by the leaderboard's setup, such
            // as a time or a currency.
            return Long.toString(score);
        }

        @Override
        public long getRank() {
            return rank;
        }

        @Override
        public long getRawScore() {
            return score;
        }
    }
}
