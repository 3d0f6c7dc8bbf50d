// Stand-in for Play Games (play-services-games is not served): leaderboards of the local players,
// each keeping every player's best (lowest) time.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class LeaderboardsClient {
    private final SharedPreferences storage;
    private final String accountId;

    LeaderboardsClient(SharedPreferences storage, String accountId) {
        this.storage = storage;
        this.accountId = accountId;
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        String key = prefix(leaderboardId) + accountId;
        // Lower always wins here, where Play Games keeps the best score in the order set for each
        // leaderboard.
        if (score < storage.getLong(key, Long.MAX_VALUE)) {
            storage.edit().putLong(key, score).apply();
        }
        return Tasks.forResult(new ScoreSubmissionData());
    }

    /**
     * The rank is one more than the number of players with a better time; there is no score
     * before the player's first.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        // span and leaderboardCollection are ignored, so every time span and collection gives the
        // same rank among all stored players.
        String prefix = prefix(leaderboardId);
        if (!storage.contains(prefix + accountId)) {
            return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
        }
        long best = storage.getLong(prefix + accountId, 0);
        long better = 0;
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && (Long) entry.getValue() < best) {
                better++;
            }
        }
        final long rank = better + 1;
        return Tasks.forResult(new AnnotatedData<LeaderboardScore>(new LeaderboardScore() {
            public long getRank() {
                return rank;
            }
        }));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("leaderboardId", leaderboardId)
                .putExtra("timeSpan", timeSpan)
                .putExtra("collection", collection));
    }

    private static String prefix(String leaderboardId) {
        return "score/" + leaderboardId + "/";
    }
}
