package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.effect.EffectDbAdapter;
import com.lemon.faceu.common.effect.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of effect records in the effect database (a plain EffectStorage and EffectResStore
 * use effect_res; EffectDownloadDb and EffectSetDb their own), read joined with the params of each
 * effect (EffectWriter). Also holds the effects taken off line, whose folders EffectCleaner deletes.
 * An update tells the listeners of type 2 which fields changed.
 */
public class EffectStorage extends ObjectCache<EffectInfo> {

    private final EffectDbAdapter adapter;
    private final String table;

    public EffectStorage(EffectDbAdapter adapter) {
        this(adapter, "effect_res");
    }

    /**
     * table is put into the SQL text as it stands, so it must be a plain table name.
     */
    protected EffectStorage(EffectDbAdapter adapter, String table) {
        this.adapter = adapter;
        this.table = table;
    }

    @Override
    protected EffectInfo cloneObject(EffectInfo original) {
        return new EffectInfo(original);
    }

    /**
     * The record of effect id, or null if this table has none.
     */
    public EffectInfo getEffect(long id) {
        // LEFT JOIN keeps effects that have no params row. Their volumeControl and touchable then
        // come back NULL.
        Cursor cursor = adapter.getDatabase().rawQuery("SELECT e.*, p.volumeControl, p.touchable FROM "
                + table + " e LEFT JOIN effect_params p ON p.id = e.id WHERE e.id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            EffectInfo info = new EffectInfo();
            info.fillFromCursor(cursor);
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same as getEffect.
     */
    public EffectInfo findById(long id) {
        return getEffect(id);
    }

    /**
     * Writes the fields set on info since it was read.
     */
    public void update(EffectInfo info) {
        // When no row has info's id, nothing is inserted and listeners hear nothing.
        int rows = adapter.getDatabase().update(table, info.toContentValues(), "id=?",
                new String[]{String.valueOf(info.getId())});
        if (rows > 0) {
            // Type 2 marks an update. The modify flags tell listeners which fields changed.
            notifyChanged(2, info.getId(), info.getModifyFlags());
        }
    }

    /**
     * Replaces the params row of effect id with values.
     */
    public void saveParams(long id, ContentValues values) {
        // Overwrites any id already in values, and changes the caller's values object.
        values.put("id", id);
        // On a key conflict, REPLACE deletes the old row and inserts values, so columns missing
        // from values take their defaults instead of keeping old data.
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
        // Clears every off-line record but leaves their folders alone.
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
