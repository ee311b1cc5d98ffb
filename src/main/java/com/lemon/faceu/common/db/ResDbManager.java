package com.lemon.faceu.common.db;

import android.database.Cursor;

import com.lemon.faceu.common.resource.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource records in the resource database.
 */
public class ResDbManager {

    private final ResDb resDb;

    public ResDbManager(ResDb resDb) {
        this.resDb = resDb;
    }

    /**
     * Every resource row as id, version and state, in no set order; an empty table gives an empty
     * list.
     */
    public List<ResourceInfo> getAll() {
        List<ResourceInfo> list = new ArrayList<>();
        Cursor c = resDb.getReadableDatabase().rawQuery("select id, version, state from resources", null);
        try {
            while (c.moveToNext()) {
                list.add(new ResourceInfo(c.getLong(0), c.getInt(1), c.getInt(2)));
            }
        } finally {
            // Closed in finally, so a read error still closes the cursor.
            c.close();
        }
        return list;
    }

    /**
     * Resources marked unread (new, not yet seen by the user).
     */
    public int getUnreadCount() {
        // Counts only rows whose unread is exactly 1; rows left at the default 0 are not counted.
        return ResDb.countUnread(resDb, "resources");
    }
}
