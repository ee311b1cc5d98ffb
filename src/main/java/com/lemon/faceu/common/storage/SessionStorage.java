package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The chat sessions of the logged-in user, one row per talker in the per-user table "session".
 */
public class SessionStorage {
    DbHelper dbHelper;

    public SessionStorage(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        this.dbHelper = null;
    }

    /**
     * True when the talker's session records this message local id as its last one.
     */
    public boolean hasLocalId(String talkerId, long localId) {
        // Only an exact match on the session's last local id counts. An older message of the
        // talker gives false.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select talkerId from session where talkerId=? and lastMsgLocalId=?", new String[]{talkerId, String.valueOf(localId)});
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }

    /**
     * Records the last message's local id and time, creating the talker's session if needed.
     */
    public boolean updateLocalId(String talkerId, long localId, long msgTime) {
        ContentValues cv = new ContentValues();
        cv.put("lastMsgLocalId", localId);
        cv.put("lastMsgTime", msgTime);
        // Update comes first and insert only runs when no session row has the talker, so an
        // existing talker keeps its single row.
        if (dbHelper.getWritableDatabase().update("session", cv, "talkerId=?", new String[]{talkerId}) > 0) {
            return true;
        }
        // The insert reuses cv with talkerId added. A new session starts with only these columns
        // set.
        cv.put("talkerId", talkerId);
        return dbHelper.getWritableDatabase().insert("session", null, cv) != -1;
    }

    public boolean updateLastMsgTime(String talkerId, long msgTime) {
        return updateColumn(talkerId, "lastMsgTime", msgTime);
    }

    /**
     * The time the talker's session is sorted by.
     */
    public boolean updateSortTime(String talkerId, long sortTime) {
        return updateColumn(talkerId, "sortTime", sortTime);
    }

    /**
     * Creates the talker's session if needed.
     */
    boolean updateColumn(String talkerId, String column, long value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        // column goes into the SQL as a column name, so it must be a session column. The callers
        // here pass lastMsgTime and sortTime.
        if (dbHelper.getWritableDatabase().update("session", cv, "talkerId=?", new String[]{talkerId}) > 0) {
            return true;
        }
        // Same update-then-insert order as updateLocalId. A new row has only this column and
        // talkerId set.
        cv.put("talkerId", talkerId);
        return dbHelper.getWritableDatabase().insert("session", null, cv) != -1;
    }
}
