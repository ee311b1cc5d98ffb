package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.storage.EffectStorage;

/**
 * Effect resource records in the effect database (table effect_res).
 */
public class EffectResStore extends EffectStorage {

    public EffectResStore(EffectDbAdapter adapter) {
        // No table name is passed, unlike in EffectDownloadDb and EffectSetDb.
        super(adapter);
    }

    public EffectInfo queryEffect(long id) {
        return getEffect(id);
    }
}
