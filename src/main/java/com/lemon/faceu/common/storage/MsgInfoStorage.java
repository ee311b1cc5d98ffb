package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.DbException;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The chat messages of the logged-in user, per-user table "message".
 */
public class MsgInfoStorage {
    DbHelper dbHelper;

    public MsgInfoStorage(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        this.dbHelper = null;
    }

    /**
     * The largest server id stored, 0 when there is no message.
     */
    public long getMaxSrvId() {
        long ret = 0;
        // An aggregate like max() always returns one row, even on an empty table, so moveToFirst
        // does not tell whether any message exists.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select max(msgSrvId) from message", null);
        if (c.moveToFirst()) {
            ret = c.getLong(0);
        }
        c.close();
        return ret;
    }

    /**
     * The newest local id of the talker's messages, -1 when the talker has none.
     */
    public long getLastLocalId(String talkerId) {
        long ret = -1;
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select max(msgLocalId) from message where talkerId=?", new String[]{talkerId});
        // The isNull check is what yields -1: max() returns one NULL row when the talker has no
        // messages.
        if (c.moveToFirst() && !c.isNull(0)) {
            ret = c.getLong(0);
        }
        c.close();
        return ret;
    }

    /**
     * Null when no message has this local id or its row cannot be read.
     */
    public ChatMsg getMsgByLocalId(long localId) {
        ChatMsg msg = null;
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select * from message where msgLocalId=?", new String[]{String.valueOf(localId)});
        if (c.moveToFirst()) {
            msg = new ChatMsg();
            try {
                msg.readFromCursor(c);
            } catch (DbException e) {
                Logger.e("MsgInfoStorage", "getMsgByLocalId failed, " + e.getMessage());
                // A row that fails to read is reported as absent, never as a half-filled message.
                msg = null;
            }
        }
        c.close();
        return msg;
    }

    /**
     * The talker's message with this server id, null when there is none.
     */
    public ChatMsg findMsg(String talkerId, long srvId) {
        ChatMsg msg = null;
        // When several rows match, only the first one is read.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select * from message where talkerId=? and msgSrvId=?", new String[]{talkerId, String.valueOf(srvId)});
        if (c.moveToFirst()) {
            msg = new ChatMsg();
            try {
                msg.readFromCursor(c);
            } catch (DbException e) {
                Logger.e("MsgInfoStorage", "findMsg failed, " + e.getMessage());
                msg = null;
            }
        }
        c.close();
        return msg;
    }

    /**
     * Writes the fields set on msg and returns the new local id, or -1.
     */
    public long insertMsg(ChatMsg msg) {
        // Failure comes back as -1 from insert rather than as an exception.
        return dbHelper.getWritableDatabase().insert("message", null, msg.getAllValues());
    }

    /**
     * Marks as deleted each burn-after-reading message whose reading started and whose burn time
     * has run out.
     */
    public void checkStatus() {
        ContentValues cv = new ContentValues();
        cv.put("isdelete", 1);
        // Times are milliseconds against System.currentTimeMillis. E.g. reading started at 1000
        // with burnTime 5000 burns once now reaches 6000. Rows with burnTime 0 or no read start
        // never burn, and isdelete!=1 keeps already burnt rows out of the count.
        int count = dbHelper.getWritableDatabase().update("message", cv,
                "burnTime>0 and startReadTime>0 and startReadTime+burnTime<=? and isdelete!=1",
                new String[]{String.valueOf(System.currentTimeMillis())});
        Logger.i("MsgInfoStorage", "checkStatus, burnt messages: %d", count);
    }
}
