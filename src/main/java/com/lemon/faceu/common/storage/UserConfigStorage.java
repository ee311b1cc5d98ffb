/*
 * ConfigStorageBase over the userconfig table, plus a bulk read that returns every stored row as a
 * string map.
 */
package com.lemon.faceu.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public class UserConfigStorage extends ConfigStorageBase {
    public UserConfigStorage(DbHelper dbHelper) {
        super(dbHelper, "userconfig");
    }

    /**
     * Walks all rows in ascending key order and keys the map by the stored key plus 20000, so key
     * 5 becomes "20005". On an exception it logs and returns the rows read so far, and the finally
     * block closes the cursor and the database and logs the elapsed milliseconds.
     */
    public HashMap<String, String> queryAllConfigData() {
        long start = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap(0);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getReadableDatabase();
            cursor = db.rawQuery(String.format("select * from %s order by %s asc", new Object[]{this.tableName, "key"}), null);
            if (cursor.moveToFirst()) {
                do {
                    int key = cursor.getInt(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    // stored keys are returned shifted by 20000
                    map.put("" + (key + 20000), value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("UserConfigStorage", "transfer->queryAllConfigData failed, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            Logger.i("UserConfigStorage", "transfer->queryAllConfigData spent time: " + (System.currentTimeMillis() - start));
        }
        return map;
    }
}
