package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored requests of the logged-in user, in the per-user table scene_records. update writes the
 * columns named by its mask: 8 status, 16 retry_count.
 */
public class SceneStorage {
    /**
     * Bits of the update mask; any other bit is ignored. E.g. mask 24 writes both status and
     * retry_count.
     */
    static final int FLAG_STATUS = 8;
    static final int FLAG_RETRY_COUNT = 16;

    DbHelper dbHelper;

    public SceneStorage(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** Returns the new row id, or -1. */
    public long insert(SceneRecord record) {
        ContentValues values = new ContentValues();
        values.put("status", record.status);
        values.put("retry_count", record.retryCount);
        values.put("data", record.data);
        // Stored on the record even when it is -1, so a failed insert leaves the record unsaved.
        record.id = dbHelper.getWritableDatabase().insert("scene_records", null, values);
        return record.id;
    }

    public List<Long> getIdsByStatus(int status) {
        List<Long> ids = new ArrayList<Long>();
        // The ids come in no fixed order, since the query has no order by.
        Cursor c = dbHelper.getWritableDatabase().rawQuery("select id from scene_records where status=?",
                new String[]{String.valueOf(status)});
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    /** Null when there is no row with this id. */
    public SceneRecord getRecord(long id) {
        Cursor c = dbHelper.getWritableDatabase().rawQuery("select id, status, retry_count, data from scene_records where id=?",
                new String[]{String.valueOf(id)});
        SceneRecord record = null;
        if (c.moveToFirst()) {
            record = new SceneRecord();
            record.id = c.getLong(0);
            record.status = c.getInt(1);
            record.retryCount = c.getInt(2);
            record.data = c.getBlob(3);
        }
        c.close();
        return record;
    }

    /**
     * An id with no row deletes nothing.
     */
    public void delete(long id) {
        dbHelper.getWritableDatabase().delete("scene_records", "id=?", new String[]{String.valueOf(id)});
    }

    public void update(SceneRecord record, int mask) {
        ContentValues values = new ContentValues();
        if ((mask & FLAG_STATUS) != 0) {
            values.put("status", record.status);
        }
        if ((mask & FLAG_RETRY_COUNT) != 0) {
            values.put("retry_count", record.retryCount);
        }
        // The mask must set at least one of the two bits, because SQLiteDatabase rejects an update
        // with no values.
        dbHelper.getWritableDatabase().update("scene_records", values, "id=?", new String[]{String.valueOf(record.id)});
    }

    /**
     * Writes the status by id alone, with no need to read the record first.
     */
    public void updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        dbHelper.getWritableDatabase().update("scene_records", values, "id=?", new String[]{String.valueOf(id)});
    }
}
