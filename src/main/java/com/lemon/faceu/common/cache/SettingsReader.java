package com.lemon.faceu.common.cache;

import android.content.Context;

import com.lemon.faceu.common.storage.StorageManager;
import com.lemon.faceu.common.storage.SysConfigStorage;

/**
 * Reads the debug settings (the string keys PrefUtils reads) straight from common.db, so they can
 * be read before the app container is set up.
 */
public class SettingsReader {

    /** The value stored under key, or null when none is. */
    public static String getString(Context context, String key) {
        // Each call opens common.db and closes it in the finally block. The StorageManager must
        // not be used after getString returns.
        StorageManager storageManager = new StorageManager(context, "common.db");
        try {
            return new SysConfigStorage(storageManager).getString(key);
        } finally {
            storageManager.close();
        }
    }

    /** True when the debug setting beauty_pref_assist is "true": a developer is assisting. */
    public static boolean hasAssist(Context context) {
        // Only the exact lower-case "true" counts. Null, "TRUE" or any other value gives false.
        return "true".equals(getString(context, "beauty_pref_assist"));
    }
}
