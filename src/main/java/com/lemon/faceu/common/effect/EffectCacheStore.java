package com.lemon.faceu.common.effect;

/**
 * Effect cache entries in the effect database.
 */
public class EffectCacheStore {

    private final EffectDbAdapter adapter;

    /**
     * Keeps the adapter; all access to the effect database goes through it.
     */
    public EffectCacheStore(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }
}
