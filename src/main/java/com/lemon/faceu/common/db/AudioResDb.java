package com.lemon.faceu.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Music resource database (audio_db_res), read through AudioResStore.
 */
public class AudioResDb extends SQLiteOpenHelper {

    public AudioResDb(Context context, String dbName) {
        // Version 1 with no cursor factory. onUpgrade runs only once this number is raised.
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
