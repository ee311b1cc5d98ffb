package com.lemon.app.util;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Named feature switches kept in the app's key-value store: a feature is on when its key holds 1.
 */
public class AppSettings {

    public static final AppSettings instance = new AppSettings();

    public boolean isFeatureEnabled(String feature) {
        // A missing key reads as 0, so a feature is off until set. Any value other than 1 also
        // means off.
        return AppContainer.getInstance().getKeyValueStore().getInt(feature, 0) == 1;
    }
}
