package com.lemon.faceu.common.db;

import android.content.Context;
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
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
