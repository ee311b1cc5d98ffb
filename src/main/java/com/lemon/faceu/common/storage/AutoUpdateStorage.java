package com.lemon.faceu.common.storage;

import android.database.Cursor;

import com.lemon.faceu.common.effect.EffectDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders of effect versions that an auto update replaced ("dirty"), kept until EffectCleaner
 * deletes them.
 */
public class AutoUpdateStorage {

    private final EffectDbAdapter adapter;

    public AutoUpdateStorage(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Paths of all dirty folders, in no set order. Empty when there are none.
     */
    public List<String> getDirtyEffects() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = adapter.getDatabase().query("effect_dirty", new String[]{"path"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    /**
     * Deletes every row at once. Call it only after the folders are deleted, or their paths are
     * lost.
     */
    public void clearDirtyEffects() {
        adapter.getDatabase().delete("effect_dirty", null, null);
    }
}
