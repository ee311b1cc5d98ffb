/*
 * Represents one chat message row plus a bit mask recording which fields were set through setters.
 * Each setter marks its own bit, and readFromCursor fills every field through those setters.
 * getChangedValues turns any mask into ContentValues keyed by column name, so a caller can write
 * only the touched columns. getAllValues uses the object's own mask, so it covers the fields that
 * were set rather than every field. The copy constructor copies both fields and mask without
 * marking anything new.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.DbException;

/**
 * 聊天的消息结构
 * changeMask 的结构以下
 * <ul>
 * <li>0x0001 : localId</li>
 * <li>0x0002 : srvId</li>
 * <li>0x0004 : talkerId</li>
 * <li>0x0008 : msgType</li>
 * <li>0x0010 : createTime</li>
 * <li>0x0020 : status</li>
 * <li>0x0040 : send</li>
 * <li>0x0080 : startReadTime</li>
 * <li>0x0100 : burnTime</li>
 * <li>0x0200 : extInfoId</li>
 * <li>0x0400 : screenShot</li>
 * <li>0x0800 : anotherSrvId</li>
 * <li>0x1000 : statusTime</li>
 * <li>0x2000 : content</li>
 * <li>0x4000 : saveState</li>
 * <li>0x8000 : keepShow</li>
 * <li>0x10000 : isDeleted</li>
 * </ul>
 */
public class ChatMsg {
    /**
     * -1 until a local id is set; the default is not flagged, so getAllValues leaves it out unless
     * setLocalId ran.
     */
    long localId = -1;
    long srvId;
    String talkerId;
    int msgType;
    long createTime;
    int status;
    int send;
    long startReadTime;
    long burnTime;
    long extInfoId;
    long anotherSrvId;
    int screenShot;
    long statusTime;
    int saveState = 0;
    int keepShow = 0;
    /**
     * Stored as 0 or 1 and exposed as a boolean through isDeleted and setDeleted.
     */
    int deletedFlag = 0;
    String content;

    /**
     * Starts at 0, so a new message yields no columns until setters run; nothing in this class
     * clears a bit once set.
     */
    int changeMask = 0;


    public ChatMsg() {
    }

    /**
     * Copies every field and the mask; the String fields refer to the same objects as the source.
     */
    public ChatMsg(ChatMsg rawMsg) {
        localId = rawMsg.localId;
        srvId = rawMsg.srvId;
        talkerId = rawMsg.talkerId;
        msgType = rawMsg.msgType;
        createTime = rawMsg.createTime;
        status = rawMsg.status;
        send = rawMsg.send;
        startReadTime = rawMsg.startReadTime;
        burnTime = rawMsg.burnTime;
        extInfoId = rawMsg.extInfoId;
        anotherSrvId = rawMsg.anotherSrvId;
        screenShot = rawMsg.screenShot;
        statusTime = rawMsg.statusTime;

        changeMask = rawMsg.changeMask;

        content = rawMsg.content;
        saveState = rawMsg.saveState;
        keepShow = rawMsg.keepShow;
        deletedFlag = rawMsg.deletedFlag;
    }

    /**
     * After a full read the mask has all 17 bits set (0x1FFFF), so getAllValues returns every
     * column. Any exception is rethrown as DbException, and fields read before the failure keep
     * their new values and bits.
     */
    public void readFromCursor(Cursor cursor) throws DbException {
        try {
            setLocalId(cursor.getLong(cursor.getColumnIndex("msgLocalId")));
            setSrvId(cursor.getLong(cursor.getColumnIndex("msgSrvId")));
            setTalkerId(cursor.getString(cursor.getColumnIndex("talkerId")));
            setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            setSend(cursor.getInt(cursor.getColumnIndex("isSend")));
            setStartReadTime(cursor.getLong(cursor.getColumnIndex("startReadTime")));
            setBurnTime(cursor.getLong(cursor.getColumnIndex("burnTime")));
            setExtInfoId(cursor.getLong(cursor.getColumnIndex("extInfoId")));
            setScreenShot(cursor.getInt(cursor.getColumnIndex("screenShot")));
            setAnotherSrvId(cursor.getLong(cursor.getColumnIndex("anotherSrvId")));
            setStatusTime(cursor.getLong(cursor.getColumnIndex("statusTime")));
            setContent(cursor.getString(cursor.getColumnIndex("content")));
            setSaveState(cursor.getInt(cursor.getColumnIndex("savestate")));
            setKeepShow(cursor.getInt(cursor.getColumnIndex("keepshow")));
            // Only a stored 1 reads as deleted; 0 and every other number read as not deleted.
            setDeleted(cursor.getInt(cursor.getColumnIndex("isdelete")) == 1);
        } catch (Exception ep) {
            throw new DbException("CursorConvertException on MsgInfo, ", ep);
        }
    }

    /**
     * The mask is a parameter, so callers can request any subset regardless of changeMask.
     * Example: 0x2020 (status and content) gives just those two columns, and 0 gives an empty
     * ContentValues.
     */
    public ContentValues getChangedValues(int mask) {
        ContentValues contentValues = new ContentValues();

        // Each test compares with > 0, which holds for every bit used here because none reaches
        // the int sign bit.
        if ((mask & (1 << 0)) > 0) {
            contentValues.put("msgLocalId", this.getLocalId());
        }

        if ((mask & (1 << 1)) > 0) {
            contentValues.put("msgSrvId", this.getSrvId());
        }

        if ((mask & (1 << 2)) > 0) {
            contentValues.put("talkerId", this.getTalkerId());
        }

        if ((mask & (1 << 3)) > 0) {
            contentValues.put("msgType", this.getMsgType());
        }

        if ((mask & (1 << 4)) > 0) {
            contentValues.put("createTime", this.getCreateTime());
        }

        if ((mask & (1 << 5)) > 0) {
            contentValues.put("status", this.getStatus());
        }

        if ((mask & (1 << 6)) > 0) {
            contentValues.put("isSend", this.getSend());
        }

        if ((mask & (1 << 7)) > 0) {
            contentValues.put("startReadTime", this.getStartReadTime());
        }

        if ((mask & (1 << 8)) > 0) {
            contentValues.put("burnTime", this.getBurnTime());
        }

        if ((mask & (1 << 9)) > 0) {
            contentValues.put("extInfoId", this.getExtInfoId());
        }

        if ((mask & (1 << 10)) > 0) {
            contentValues.put("screenShot", this.getScreenShot());
        }

        if ((mask & (1 << 11)) > 0) {
            contentValues.put("anotherSrvId", this.getAnotherSrvId());
        }

        if ((mask & (1 << 12)) > 0) {
            contentValues.put("statusTime", this.getStatusTime());
        }

        if ((mask & (1 << 13)) > 0) {
            // A null content is still put, as a null value for the column.
            contentValues.put("content", this.getContent());
        }

        if ((mask & (1 << 14)) > 0) {
            contentValues.put("savestate", this.getSaveState());
        }

        if ((mask & (1 << 15)) > 0) {
            contentValues.put("keepshow", this.getKeepShow());
        }

        if ((mask & (1 << 16)) > 0) {
            // The boolean goes back to 1 or 0 to match the form that readFromCursor reads.
            contentValues.put("isdelete", this.isDeleted() ? 1 : 0);
        }

        return contentValues;
    }

    /**
     * Covers only the columns set through setters, read from a cursor or carried over by the copy
     * constructor.
     */
    public ContentValues getAllValues() {
        return getChangedValues(changeMask);
    }

    public long getLocalId() {
        return localId;
    }

    /**
     * Each setter ORs its bit in before storing, so setting a field to its current value still
     * marks it as changed.
     */
    public void setLocalId(long localId) {
        changeMask |= 1 << 0;
        this.localId = localId;
    }

    public long getSrvId() {
        return srvId;
    }

    public void setSrvId(long srvId) {
        changeMask |= 1 << 1;
        this.srvId = srvId;
    }

    public String getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(String talkerId) {
        changeMask |= 1 << 2;
        this.talkerId = talkerId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        changeMask |= 1 << 3;
        this.msgType = msgType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        changeMask |= 1 << 4;
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        changeMask |= 1 << 5;
        this.status = status;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        changeMask |= 1 << 6;
        this.send = send;
    }

    public long getStartReadTime() {
        return startReadTime;
    }

    public void setStartReadTime(long startReadTime) {
        changeMask |= 1 << 7;
        this.startReadTime = startReadTime;
    }

    public long getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(long burnTime) {
        changeMask |= 1 << 8;
        this.burnTime = burnTime;
    }

    public long getExtInfoId() {
        return extInfoId;
    }

    public void setExtInfoId(long extInfoId) {
        changeMask |= 1 << 9;
        this.extInfoId = extInfoId;
    }

    public int getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(int screenShot) {
        changeMask |= 1 << 10;
        this.screenShot = screenShot;
    }

    public long getAnotherSrvId() {
        return anotherSrvId;
    }

    public void setAnotherSrvId(long anotherSrvId) {
        changeMask |= 1 << 11;
        this.anotherSrvId = anotherSrvId;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(long statusTime) {
        changeMask |= 1 << 12;
        this.statusTime = statusTime;
    }

    public void setContent(String content) {
        changeMask |= 1 << 13;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getSaveState() {
        return saveState;
    }

    public void setSaveState(int saveState) {
        changeMask |= 1 << 14;
        this.saveState = saveState;
    }

    public int getKeepShow() {
        return keepShow;
    }

    public void setKeepShow(int keepShow) {
        changeMask |= 1 << 15;
        this.keepShow = keepShow;
    }

    public boolean isDeleted() {
        return deletedFlag == 1;
    }

    /**
     * Bit 16 is 0x10000; true stores 1 and false stores 0.
     */
    public void setDeleted(boolean delete) {
        changeMask |= (1 << 16);
        deletedFlag = delete ? 1 : 0;
    }

    /**
     * Can be passed to getChangedValues; reading it does not reset it.
     */
    public int getChangeMask() {
        return changeMask;
    }
}
