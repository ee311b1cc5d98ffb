package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Resource database (db_res), shared by ResDbManager, ResGroupDb and UpgradeDb.
 */
public class ResDb extends SQLiteOpenHelper {

    public ResDb(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table is made with "if not exists", so running this on a file that has them
        // changes nothing. unread defaults to 0, so a new row is not counted as unread until it is
        // set to 1.
        db.execSQL("CREATE TABLE if not exists resources (id integer PRIMARY KEY, version integer, state integer, unread integer default 0)");
        db.execSQL("CREATE TABLE if not exists res_groups (id integer PRIMARY KEY, unread integer default 0)");
        db.execSQL("CREATE TABLE if not exists downloads (url text PRIMARY KEY, save_path text, temp_path text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * table is pasted into the SQL as is, so it must be one of this database's own table names.
     * Gives 0 when no count row comes back.
     */
    static int countUnread(ResDb resDb, String table) {
        Cursor c = resDb.getReadableDatabase().rawQuery("select count(*) from " + table + " where unread=1", null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }
}
