package com.lemon.faceu.common.storage;

/**
 * Int-keyed settings as the per-user code reads and writes them.
 */
public interface Prefs {
    /**
     * Implemented by PreferenceStore for app-wide values and by UserInfoStore for the user's own
     * values.
     */
    int getInt(int key, int defValue);

    void setInt(int key, int value);
}
