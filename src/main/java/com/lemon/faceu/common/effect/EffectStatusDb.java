package com.lemon.faceu.common.effect;

/**
 * Effect status records in the effect database.
 */
public class EffectStatusDb {

    private final EffectDbAdapter adapter;

    /**
     * Keeps the adapter; all access to the effect database goes through it.
     */
    public EffectStatusDb(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }
}
