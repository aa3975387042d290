/*
 * Wraps one private SharedPreferences file, named after the package, with reads and writes of ints
 * and strings.
 */
package com.priretix.fmeeservf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's state kept in its SharedPreferences.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // Every instance opens the same file by package name, so a value saved through one
        // instance is seen by loads through another.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void saveInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a load right after
        // the save sees the value.
        preferences.edit().putInt(key, value).apply();
    }

    public int loadInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String loadString(String key) {
        // A missing key gives null, which FenceStore.load takes to mean no fence.
        return preferences.getString(key, null);
    }
}
