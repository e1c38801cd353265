// Stand-in for Play Games Services v2 AchievementsClient: keeps each achievement's steps on this
// device (unlocked = -1); the achievements screen is an Intent carrying them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    static final Map<String, Integer> steps = new HashMap<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        steps.put(id, -1);
    }

    public void increment(String id, int numSteps) {
        Integer current = steps.get(id);
        if (current == null || current >= 0) {
            steps.put(id, (current == null ? 0 : current) + numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra("achievements", new HashMap<>(steps)), null);
    }
}
