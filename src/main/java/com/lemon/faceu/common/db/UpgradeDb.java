package com.lemon.faceu.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Per-resource values kept in the resource database (table upgrade_values, keyed by text).
 */
public class UpgradeDb {

    private final ResDb resDb;

    public UpgradeDb(ResDb resDb) {
        this.resDb = resDb;
    }

    /**
     * The value stored under key, or def when none is (or key is null).
     */
    public int getInt(String key, int def) {
        if (key == null) {
            return def;
        }
        // Writable because this method creates upgrade_values on first use; ResDb.onCreate does
        // not make that table.
        SQLiteDatabase db = resDb.getWritableDatabase();
        db.execSQL("CREATE TABLE if not exists upgrade_values (key text PRIMARY KEY, value integer)");
        // key is bound as an argument, not pasted into the SQL.
        Cursor c = db.rawQuery("select value from upgrade_values where key=?", new String[]{key});
        try {
            return c.moveToFirst() ? c.getInt(0) : def;
        } finally {
            c.close();
        }
    }
}
