// Stand-in for Play Games Services v2 LeaderboardsClient: keeps each leaderboard's best score on
// this device; the leaderboard screen is an Intent carrying it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        Long best = bestScores.get(leaderboardId);
        return new Task<>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId).putExtra("timeSpan", timeSpan)
                .putExtra("bestScore", best == null ? 0L : best), null);
    }
}
