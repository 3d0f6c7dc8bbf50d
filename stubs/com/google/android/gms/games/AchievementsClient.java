// Stand-in for Play Games (play-services-games is not served): incremental achievements of the
// local player. The game's achievements and their total steps are this stand-in's own settings.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    static final Map<String, Integer> TOTAL_STEPS = new LinkedHashMap<>();

    static {
        TOTAL_STEPS.put("achievement_beginner", 1);
        TOTAL_STEPS.put("achievement_learner", 10);
        TOTAL_STEPS.put("achievement_specialist", 50);
        TOTAL_STEPS.put("achievement_expert", 100);
        TOTAL_STEPS.put("achievement_master", 500);
        TOTAL_STEPS.put("achievement_professional", 1000);
        TOTAL_STEPS.put("achievement_leader", 5000);
    }

    private final SharedPreferences storage;
    private final String accountId;

    AchievementsClient(SharedPreferences storage, String accountId) {
        this.storage = storage;
        this.accountId = accountId;
    }

    public void increment(String id, int numSteps) {
        incrementImmediate(id, numSteps);
    }

    /**
     * The result is true when these steps unlocked the achievement.
     */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        int total = TOTAL_STEPS.get(id);
        int before = steps(id);
        int after = Math.min(total, before + numSteps);
        storage.edit().putInt(key(id), after).apply();
        return Tasks.forResult(before < total && after == total);
    }

    /**
     * forceReload is ignored: every load reads the stored steps afresh, where Play Games may
     * answer from its cache when it is false.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (final Map.Entry<String, Integer> entry : TOTAL_STEPS.entrySet()) {
            final int steps = steps(entry.getKey());
            achievements.add(new Achievement() {
                public String getAchievementId() {
                    return entry.getKey();
                }

                public int getState() {
                    // An achievement stays revealed until its steps reach the total, so this stub
                    // never reports the hidden state that Play Games also has.
                    return steps == entry.getValue() ? STATE_UNLOCKED : STATE_REVEALED;
                }

                public int getCurrentSteps() {
                    return steps;
                }
            });
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    private int steps(String id) {
        return storage.getInt(key(id), 0);
    }

    private String key(String id) {
        return "steps/" + accountId + "/" + id;
    }
}
