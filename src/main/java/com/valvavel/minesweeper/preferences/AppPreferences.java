package com.valvavel.minesweeper.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own flags (such as "isPremium"), kept in one SharedPreferences file.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Later calls give the same instance while the application's file stays the same.
     */
    public static synchronized AppPreferences getInstance(Context context, String name, int mode) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, mode);
        if (instance == null || instance.preferences != preferences) {
            instance = new AppPreferences(preferences);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
