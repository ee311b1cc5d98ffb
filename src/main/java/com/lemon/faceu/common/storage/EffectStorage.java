package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.effect.EffectDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect records in the effect database: the params of each effect (EffectWriter) and the effects
 * taken off line, whose folders EffectCleaner deletes.
 */
public class EffectStorage {

    private final EffectDbAdapter adapter;

    public EffectStorage(EffectDbAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Replaces the params row of effect id with values.
     */
    public void saveParams(long id, ContentValues values) {
        values.put("id", id);
        adapter.getDatabase().insertWithOnConflict("effect_params", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<DownLineEffect> getDownLineEffects() {
        List<DownLineEffect> effects = new ArrayList<>();
        Cursor cursor = adapter.getDatabase().query("effect_down_line", new String[]{"id", "path"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                effects.add(new DownLineEffect(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return effects;
    }

    public void clearDownLineEffects() {
        adapter.getDatabase().delete("effect_down_line", null, null);
    }

    /**
     * An effect taken off line and the folder it was unpacked to.
     */
    public static class DownLineEffect {
        private final long id;
        private final String path;

        public DownLineEffect(long id, String path) {
            this.id = id;
            this.path = path;
        }

        public long getId() {
            return id;
        }

        public String getPath() {
            return path;
        }
    }
}
