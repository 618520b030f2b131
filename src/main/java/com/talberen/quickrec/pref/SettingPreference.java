package com.talberen.quickrec.pref;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.talberen.quickrec.R;

public class SettingPreference extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // stop_timer is read with getInt, so the list (not persistent itself) shows the stored int
        // and a choice is stored back as an int.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        ListPreference stopTimer = (ListPreference) findPreference("stop_timer");
        stopTimer.setValue(String.valueOf(pref.getInt("stop_timer", 1)));
        stopTimer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                pref.edit().putInt("stop_timer", Integer.parseInt((String) newValue)).apply();
                return true;
            }
        });
    }
}
