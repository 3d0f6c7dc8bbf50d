package com.valvavel.minesweeper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that GameActivity reads from the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
