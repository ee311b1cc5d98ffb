package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.storage.EffectStorage;

/**
 * Downloaded effect records in the effect database (table effect_download).
 */
public class EffectDownloadDb extends EffectStorage {

    public EffectDownloadDb(EffectDbAdapter adapter) {
        // The table name must match one created in EffectResDb.onCreate.
        super(adapter, "effect_download");
    }
}
