/*
 * Stores integer-keyed string settings in one SQLite table behind a write-behind AsyncCache. Reads
 * try the cache, fall back to a table query and put any value found into the cache; writes only go
 * into the cache. The cache later replays its operations on the work handler's looper through the
 * callback, which opens one transaction in preWrite, applies each upsert or delete in write and
 * commits in postWrite. Long and int values are stored as their decimal strings, and subclasses
 * supply the helper and table name.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.Locale;

public abstract class ConfigStorageBase {
    /**
     * The database field holds the open transaction between preWrite and postWrite; null means no
     * batch is in progress.
     */
    AsyncCache.CacheWriteCallback writeCallback = new AsyncCache.CacheWriteCallback<Integer, String>() {
        SQLiteDatabase database;

        @Override
        public boolean preWrite() {
            boolean z = false;
            Logger.d("ConfigStorageBase", "preWrite");
            // A transaction is begun only when none is open, and true is returned only in that
            // case.
            if (this.database == null) {
                this.database = ConfigStorageBase.this.dbHelper.getWritableDatabase();
                this.database.beginTransaction();
                z = true;
            }
            return z;
        }

        @Override
        public void write(AsyncCache<Integer, String> cache, AsyncCache.CacheOperation<Integer, String> op) {
            // Type 1 upserts the key's value, type 2 deletes its row, and any other type is
            // ignored.
            if (1 == op.type) {
                ContentValues cv;
                Cursor c = this.database.rawQuery(String.format(Locale.ENGLISH, "select * from %s where %s=%d", new Object[]{ConfigStorageBase.this.tableName, "key", op.key}), null);
                // The existence check chooses between update and insert, so writing a key twice
                // changes its row instead of adding another.
                boolean exist = c.moveToFirst();
                c.close();
                cv = new ContentValues();
                cv.put("key", op.key);
                cv.put("value", op.values);
                if (exist) {
                    this.database.update(ConfigStorageBase.this.tableName, cv, "key=?", new String[]{"" + String.valueOf(op.key)});
                } else {
                    this.database.insert(ConfigStorageBase.this.tableName, null, cv);
                }
            } else if (2 == op.type) {
                this.database.delete(ConfigStorageBase.this.tableName, "key=?", new String[]{"" + String.valueOf(op.key)});
            }
        }

        @Override
        public void postWrite() {
            Logger.d("ConfigStorageBase", "postWrite");
            if (this.database != null) {
                // The transaction is marked successful before it ends so the whole batch commits;
                // clearing the field lets the next preWrite open a new one.
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
                this.database = null;
            }
        }
    };
    SQLiteOpenHelper dbHelper;
    AsyncCache<Integer, String> cache;
    String tableName;

    public ConfigStorageBase(SQLiteOpenHelper dbHelper, String tableName) {
        this.dbHelper = dbHelper;
        this.tableName = tableName;
        this.cache = new AsyncCache(this.writeCallback, AppContainer.getInstance().getWorkHandler().getLooper(), 40);
    }

    public void close() {
        // Pending cached writes are flushed before the helper reference is dropped.
        this.cache.flush(true);
        this.dbHelper = null;
    }

    public void setLong(int key, long value) {
        setString(key, String.valueOf(value));
    }

    /**
     * Null, empty or unparsable stored text yields defValue; for example a stored "12" returns 12,
     * while "abc" logs the parse error and returns defValue.
     */
    public long getLong(int key, long defValue) {
        String value = getString(key);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            Logger.e("ConfigStorageBase", "parse long failed: " + e.getMessage());
            return defValue;
        }
    }

    public void setInt(int key, int value) {
        setString(key, String.valueOf(value));
    }

    /**
     * Same fallback as getLong: a missing, empty or non-numeric value returns defValue.
     */
    public int getInt(int key, int defValue) {
        String value = getString(key);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Logger.e("ConfigStorageBase", "parse int failed: " + e);
            return defValue;
        }
    }

    public void setString(int key, String value) {
        this.cache.put(key, value);
    }

    /**
     * An empty stored string counts as absent and returns defValue.
     */
    public String getString(int key, String defValue) {
        String value = getString(key);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        return value;
    }

    /**
     * Returns null when neither the cache nor the table has the key; misses aren't cached, so each
     * later call queries the table again.
     */
    public String getString(int key) {
        String ret = this.cache.get(key);
        if (ret != null) {
            return ret;
        }
        ret = queryValueFromDb(key);
        if (ret == null) {
            return ret;
        }
        this.cache.put(key, ret);
        return ret;
    }

    public void flush() {
        this.cache.flush(true);
    }

    /**
     * Reads the value column of the first row whose key matches, or returns null when no row
     * matches.
     */
    String queryValueFromDb(int key) {
        String ret = null;
        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        Cursor c = database.rawQuery(String.format(Locale.ENGLISH, "select * from %s where %s=%d", new Object[]{this.tableName, "key", Integer.valueOf(key)}), null);
        if (c.moveToFirst()) {
            ret = c.getString(c.getColumnIndex("value"));
        }
        c.close();
        return ret;
    }
}
