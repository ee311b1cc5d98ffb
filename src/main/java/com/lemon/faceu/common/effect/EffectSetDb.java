package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.storage.EffectStorage;

/**
 * Effect set records (the filter panels' effects) in the effect database (table effect_set).
 */
public class EffectSetDb extends EffectStorage {

    public EffectSetDb(EffectDbAdapter adapter) {
        super(adapter, "effect_set");
    }

    public EffectInfo findEffect(long id) {
        return getEffect(id);
    }
}
