/*
 * ObjectCache of SessionRecord values whose cloneObject returns copy-constructor copies; close
 * drops the database helper reference.
 */
package com.lemon.faceu.common.storage;

public class SessionRecordCache extends ObjectCache {
    DbHelper dbHelper;

    @Override
    protected Object cloneObject(Object original) {
        return copyRecord((SessionRecord) original);
    }

    public void close() {
        this.dbHelper = null;
    }

    protected SessionRecord copyRecord(SessionRecord original) {
        return new SessionRecord(original);
    }
}
