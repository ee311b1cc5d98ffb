package com.lemon.faceu.common.config;

import com.lemon.faceu.common.core.AppContainer;

/**
 * The face-shape level saved for one deform parameter (90001..90014) of a filter, in percent, as
 * DeformConfigLoader keeps them in the app's PreferenceStore; 0 when none is saved.
 */
public class LevelConfig {
    private static final String KEY_PREFIX = "deform_level_";

    public static int getLevelValue(int filterId, int paramId) {
        return AppContainer.getInstance().getKeyValueStore().getInt(KEY_PREFIX + filterId + "_" + paramId, 0);
    }
}
