package com.lemon.faceu.common.effect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Effect database (effect_res_db). Every effect store reaches it through its own EffectDbAdapter.
 */
public class EffectResDb extends SQLiteOpenHelper {

    public EffectResDb(Context context, String dbName) {
        // onUpgrade is empty, so a schema change made in onCreate reaches only files created after
        // it.
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // EffectStorage: params written by EffectWriter, and effects taken off line.
        db.execSQL("CREATE TABLE if not exists effect_params (id integer PRIMARY KEY, cyclicCount integer, volumeControl integer, mix integer, touchable integer, voicemorph integer, filterable integer, camera integer, faceModeIcon integer, game integer, panelTips text)");
        // Every table is made with "if not exists", so running this again changes nothing.
        db.execSQL("CREATE TABLE if not exists effect_down_line (id integer PRIMARY KEY, path text)");
        // AutoUpdateStorage: folders of effect versions replaced by an auto update.
        db.execSQL("CREATE TABLE if not exists effect_dirty (path text PRIMARY KEY)");
        // Effect records (EffectInfo) of EffectResStore, EffectDownloadDb and EffectSetDb.
        createEffectTable(db, "effect_res");
        // The three effect tables share one schema, so EffectInfo reads a row of any of them the
        // same way. volumeControl and touchable come from effect_params instead.
        createEffectTable(db, "effect_download");
        createEffectTable(db, "effect_set");
    }

    private static void createEffectTable(SQLiteDatabase db, String table) {
        // table is pasted into the SQL as is, so it must be a fixed table name.
        db.execSQL("CREATE TABLE if not exists " + table + " (id integer PRIMARY KEY, name text, displayName text, type integer, downloadStatus integer, unzipPath text, iconUrl text, selectedIconUrl text, resourceId integer, extra text, effectFlag integer, lowPhoneTipFlag integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
