package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.core.AppContainer;

/**
 * The catalogue view of an effect set record: whether the effect is free (its effect flag is 0).
 * An id without a record is not free.
 */
public class EffectCatalog {
    private final EffectInfo info;

    private EffectCatalog(EffectInfo info) {
        this.info = info;
    }

    public static EffectCatalog get(Long id) {
        // Looks the id up in effect_set on each call; nothing is cached.
        return new EffectCatalog(AppContainer.getInstance().getEffectSetDb().findById(id));
    }

    public boolean isFree() {
        // Checks for null first: an id with no record counts as not free.
        return info != null && info.getEffectFlag() == 0;
    }
}
