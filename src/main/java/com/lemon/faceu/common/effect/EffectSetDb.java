package com.lemon.faceu.common.effect;

/**
 * Effect set records in the effect database.
 */
public class EffectSetDb {

    private final EffectDbAdapter adapter;

    public EffectSetDb(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }
}
