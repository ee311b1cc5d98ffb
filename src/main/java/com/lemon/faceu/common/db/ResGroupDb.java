package com.lemon.faceu.common.db;

/**
 * Resource group records in the resource database (table res_groups).
 */
public class ResGroupDb {

    private final ResDb resDb;

    public ResGroupDb(ResDb resDb) {
        this.resDb = resDb;
    }

    /**
     * Groups marked unread (new, not yet seen by the user).
     */
    public int getUnreadCount() {
        // Counts only res_groups rows whose unread is exactly 1; rows left at the default 0 are
        // not counted.
        return ResDb.countUnread(resDb, "res_groups");
    }
}
