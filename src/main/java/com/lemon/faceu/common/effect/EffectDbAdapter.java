package com.lemon.faceu.common.effect;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives one effect store its access to the shared effect database.
 */
public class EffectDbAdapter {

    private final EffectResDb effectResDb;

    public EffectDbAdapter(EffectResDb effectResDb) {
        this.effectResDb = effectResDb;
    }

    public SQLiteDatabase getDatabase() {
        // Always gives the writable handle, even for reads.
        return effectResDb.getWritableDatabase();
    }
}
