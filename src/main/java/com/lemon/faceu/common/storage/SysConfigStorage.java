package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * String-keyed settings in common.db's sys_kv_config table. Every call goes to the database, so
 * all instances on the same StorageManager see the same values.
 */
public class SysConfigStorage {
    StorageManager storageManager;

    public SysConfigStorage(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * Null when the key has no row.
     */
    public String getString(String key) {
        String ret = null;
        // Only the first matching row is read.
        Cursor c = storageManager.getReadableDatabase().rawQuery("select value from sys_kv_config where key=?", new String[]{key});
        if (c.moveToFirst()) {
            ret = c.getString(0);
        }
        c.close();
        return ret;
    }

    public void setString(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // Insert and replace happen in one statement, so setting an existing key needs no prior
        // read.
        storageManager.getWritableDatabase().insertWithOnConflict("sys_kv_config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the default for a missing or empty value and for text that does not parse as an int.
     */
    public int getInt(String key, int defValue) {
        String value = getString(key);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        try {
            // E.g. "12" gives 12, while "12.5" or "3000000000" (beyond int) give defValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.e("SysConfigStorage", "parse int failed: " + e);
            return defValue;
        }
    }

    /**
     * Ints and longs are both stored as decimal text. getLong therefore reads a value set by
     * setInt, and getInt reads one set by setLong when it fits in an int.
     */
    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    /**
     * Returns the default for a missing or empty value and for text that does not parse as a long.
     */
    public long getLong(String key, long defValue) {
        String value = getString(key);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        try {
            // E.g. "3000000000" parses here even though getInt would fall back to its default for
            // it.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Logger.e("SysConfigStorage", "parse long failed: " + e);
            return defValue;
        }
    }

    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }
}
