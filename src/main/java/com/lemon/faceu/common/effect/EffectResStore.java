package com.lemon.faceu.common.effect;

/**
 * Effect resource records in the effect database.
 */
public class EffectResStore {

    private final EffectDbAdapter adapter;

    public EffectResStore(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }
}
