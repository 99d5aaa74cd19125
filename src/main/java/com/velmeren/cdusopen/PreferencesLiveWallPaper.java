/*
 * Settings screen for the live wallpaper, whose entries all come from the
 * preferences_livewallpaper XML resource.
 */
package com.velmeren.cdusopen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesLiveWallPaper extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_livewallpaper);

    }
}
