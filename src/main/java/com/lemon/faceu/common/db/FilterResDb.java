package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Filter resource database (filter_db_res), read through FilterResStore.
 */
public class FilterResDb extends SQLiteOpenHelper {

    /**
     * Version 1 with an onCreate that creates nothing, so a new file starts with no tables.
     */
    public FilterResDb(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
