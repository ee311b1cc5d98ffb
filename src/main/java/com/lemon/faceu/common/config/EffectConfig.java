package com.lemon.faceu.common.config;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;

/**
 * The config view of an effect set record: whether the effect can be applied, i.e. its package is
 * downloaded (status 3). An id without a record cannot.
 */
public class EffectConfig {
    private final EffectInfo info;

    private EffectConfig(EffectInfo info) {
        this.info = info;
    }

    public static EffectConfig get(Long id) {
        // An id with no record gives a null info, which isApplied reads as false.
        return new EffectConfig(AppContainer.getInstance().getEffectSetDb().findById(id));
    }

    public boolean isApplied() {
        // Only status 3 counts. Any other status, or no record at all, gives false.
        return info != null && info.getDownloadStatus() == 3;
    }
}
