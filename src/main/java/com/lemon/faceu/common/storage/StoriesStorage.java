package com.lemon.faceu.common.storage;

/**
 * A per-user store AccountStorage opens and closes with the user's database: the stories of the
 * per-user table "stories", each kept until its expireTime.
 */
public class StoriesStorage {
    DbHelper dbHelper;

    public StoriesStorage(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Only drops the reference; AccountStorage closes the helper.
     */
    public void close() {
        this.dbHelper = null;
    }

    /**
     * Deletes the stories whose expireTime has passed and returns how many were deleted.
     */
    public int deleteExpiredStories() {
        // expireTime is compared with System.currentTimeMillis, so it must be stored in
        // milliseconds. A story that expires exactly now is deleted as well.
        return dbHelper.getWritableDatabase().delete("stories", "expireTime<=?",
                new String[]{String.valueOf(System.currentTimeMillis())});
    }
}
