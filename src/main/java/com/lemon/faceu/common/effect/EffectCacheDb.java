package com.lemon.faceu.common.effect;

/**
 * Cached effect records in the effect database.
 */
public class EffectCacheDb {

    private final EffectDbAdapter adapter;

    /**
     * Keeps the adapter; all access to the effect database goes through it.
     */
    public EffectCacheDb(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }
}
