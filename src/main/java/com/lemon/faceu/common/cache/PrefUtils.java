package com.lemon.faceu.common.cache;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Reads the debug settings, kept under string keys in the app's key-value store.
 */
public class PrefUtils {

    /**
     * The value stored under key, or null when none is.
     */
    public static String getString(String key) {
        // With a null default, an unset key reads as null, never as a stored value.
        return AppContainer.getInstance().getKeyValueStore().getString(key, null);
    }
}
