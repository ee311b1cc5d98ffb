package com.lemon.faceu.common.storage;

/**
 * A per-user store AccountStorage opens and closes with the user's database.
 */
public class SessionStore {
    DbHelper dbHelper;

    public SessionStore(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Only drops the reference; AccountStorage closes the helper.
     */
    public void close() {
        this.dbHelper = null;
    }
}
