// Stand-in for Play Games (play-services-games is not served): the game's server for the local
// players, kept in the app's storage.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    /**
     * Progress is stored per account email in the app's own preferences, not on a server, so it
     * stays on this device.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(storage(activity), account.getEmail());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(storage(activity), account.getEmail());
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity.getApplicationContext(), account.getEmail());
    }

    private static SharedPreferences storage(Context context) {
        return context.getApplicationContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
