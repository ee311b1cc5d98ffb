/*
 * Creates and migrates the common SQLite database at schema version 5, holding a login table, an
 * integer-keyed sysconfig table, a text-keyed sys_kv_config table and an advertisements table.
 */
package com.lemon.faceu.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.sdk.utils.Logger;

public class StorageManager extends SQLiteOpenHelper {
    static String TAG = "CommonDBHelper";

    public StorageManager(Context context, String dbName) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored old
        // version on the next open.
        super(context, dbName, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i(TAG, "onCreate");
        // onCreate builds the final schema directly, so a fresh database never runs onUpgrade; any
        // column added in an upgrade step must also appear here.
        db.execSQL("CREATE TABLE if not exists t_login(id integer PRIMARY KEY AUTOINCREMENT, logintype integer, faceuid text, phone text, councode text, uid text, token text, nickname text, figureurl text, logintime integer,intropic text,introvideo text,sex integer,blockfriend integer,introStatus integer,likeCount integer,maleLikeCount integer,femaleLikeCount integer)");
        db.execSQL("CREATE TABLE if not exists sysconfig ( key integer PRIMARY KEY,value text)");
        db.execSQL("CREATE TABLE if not exists sys_kv_config ( key text PRIMARY KEY,value text)");
        db.execSQL("CREATE TABLE if not exists advertisements (id integer PRIMARY KEY AUTOINCREMENT, name text KEY,url text,show_count integer,start_time integer,end_time integer,duration integer,width integer, height integer, play text,skip text,callback_url text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(TAG, "onUpgrade");
        // The steps are cumulative and ordered: a database at version 2 skips this block but runs
        // the version 3, 4 and 5 steps, adding likeCount, the two gender like counts and the two
        // new tables.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE t_login ADD COLUMN intropic text");
            db.execSQL("ALTER TABLE t_login ADD COLUMN introvideo text");
            db.execSQL("ALTER TABLE t_login ADD COLUMN sex integer");
            db.execSQL("ALTER TABLE t_login ADD COLUMN blockfriend integer");
            db.execSQL("ALTER TABLE t_login ADD COLUMN introStatus integer");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE t_login ADD COLUMN likeCount integer");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE t_login ADD COLUMN maleLikeCount integer");
            db.execSQL("ALTER TABLE t_login ADD COLUMN femaleLikeCount integer");
        }
        if (oldVersion < 5) {
            // "if not exists" keeps this step from failing when the tables are already present.
            db.execSQL("CREATE TABLE if not exists sys_kv_config ( key text PRIMARY KEY,value text)");
            db.execSQL("CREATE TABLE if not exists advertisements (id integer PRIMARY KEY AUTOINCREMENT, name text KEY,url text,show_count integer,start_time integer,end_time integer,duration integer,width integer, height integer, play text,skip text,callback_url text)");
        }
    }
}
