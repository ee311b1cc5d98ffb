package com.lemon.faceu.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences, which need no app container.
 */
public class PreferenceHelper {

    private final SharedPreferences prefs;

    PreferenceHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceHelper from(Context context) {
        return new PreferenceHelper(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Returns defValue when key is absent. A value of another type stored under key makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
