package com.lemon.faceu.common.feature;

import com.lemon.faceu.common.config.PathConfig;

/**
 * Features that depend on the build the app is: a DEBUG channel build reports no install stats.
 */
public class FeatureConfig {

    public static boolean isStatsEnabled() {
        // equals is called on the constant, so a null CHANNEL counts as not DEBUG and stats stay
        // on.
        return !"DEBUG".equals(PathConfig.CHANNEL);
    }
}
