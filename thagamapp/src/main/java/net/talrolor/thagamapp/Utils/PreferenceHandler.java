/*
 * Wraps one private SharedPreferences file behind static helpers that store, read and remove
 * string values by key; every call looks the file up again through the given Context.
 */
package net.talrolor.thagamapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.talrolor.thagamapp.Constants.Myconstants;

/**
 * Reads and writes string values in the app's preference file, Myconstants.PREFS_NAME.
 */
public class PreferenceHandler {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Myconstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void storePreference(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getPreferenceFromString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void clearPreferenceParticularData(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
