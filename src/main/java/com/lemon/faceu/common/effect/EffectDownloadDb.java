package com.lemon.faceu.common.effect;

/**
 * Downloaded effect records in the effect database.
 */
public class EffectDownloadDb {

    private final EffectDbAdapter adapter;

    public EffectDownloadDb(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }
}
