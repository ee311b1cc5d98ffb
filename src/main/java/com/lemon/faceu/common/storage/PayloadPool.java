package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending uploads of the logged-in user, per-user table "uploads": a type (1 log upload), a
 * status (0 new, 1 failed and waiting for a retry) and the packed task. Clones go through the
 * Payload copy constructor, so a clone shares mData with the original.
 */
public class PayloadPool extends ObjectCache<Payload> {

    @Override
    protected Payload cloneObject(Payload data) {
        return clonePayload(data);
    }

    public PayloadPool(DbHelper hlp) {
        this.database = hlp;
    }

    /**
     * Only drops the reference; AccountStorage closes the helper.
     */
    public void close() {
        this.database = null;
    }

    DbHelper database;

    protected Payload clonePayload(Payload rawObj) {
        return new Payload(rawObj);
    }

    /**
     * Returns the new task id, or -1.
     */
    public long insert(int type, byte[] data, int status) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("status", status);
        cv.put("data", data);
        return database.getWritableDatabase().insert("uploads", null, cv);
    }

    public List<Long> getIdsByStatus(int status) {
        List<Long> ids = new ArrayList<>();
        Cursor c = database.getReadableDatabase().rawQuery("select id from uploads where status=? order by id",
                new String[]{String.valueOf(status)});
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    /**
     * Null when there is no task with this id.
     */
    public Payload query(long id) {
        Payload payload = null;
        Cursor c = database.getReadableDatabase().rawQuery("select id, type, data from uploads where id=?",
                new String[]{String.valueOf(id)});
        if (c.moveToFirst()) {
            payload = new Payload();
            payload.sequence = c.getLong(0);
            payload.mType = c.getInt(1);
            payload.mData = c.getBlob(2);
        }
        c.close();
        return payload;
    }

    public void updateStatus(long id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        database.getWritableDatabase().update("uploads", cv, "id=?", new String[]{String.valueOf(id)});
    }

    public void remove(long id) {
        database.getWritableDatabase().delete("uploads", "id=?", new String[]{String.valueOf(id)});
    }
}
