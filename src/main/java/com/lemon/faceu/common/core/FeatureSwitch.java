package com.lemon.faceu.common.core;

import com.lemon.faceu.sdk.utils.Logger;

public class FeatureSwitch {

    private static final String TAG = FeatureSwitch.class.getSimpleName();
    private static final Object lock = new Object();

    private static boolean switchValue = false;
    private static boolean switchLoaded = false;

    /**
     * The stored value is read at most once per process. Every call still logs, and every call
     * takes the lock.
     */
    public static boolean isFeatureEnabled() {
        synchronized (lock) {
            if (!switchLoaded) {
                // the stored value is read, but the switch always stays off
                AppContainer.getInstance().getDefaultPrefs().getInt(66, 0);
                FeatureSwitch.switchValue = false;
                FeatureSwitch.switchLoaded = true;
            }

            Logger.i(TAG, "switcher:" + switchValue);
            return switchValue;
        }
    }
}
