package com.lemon.faceu.common.storage;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A per-user store AccountStorage opens and closes with the user's database: the image messages
 * of the per-user table "imgmsg", each a local file, with the uid of the customer chat it belongs
 * to (empty otherwise).
 */
public class ChatStore {
    DbHelper dbHelper;

    public ChatStore(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Only drops the reference; AccountStorage closes the helper.
     */
    public void close() {
        this.dbHelper = null;
    }

    public List<UserInfo> getImageMsgs() {
        List<UserInfo> list = new ArrayList<>();
        // Call only before close, since dbHelper is null after it. Each row becomes a UserInfo
        // with localId, filePath and uid set.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select localId, filePath, uid from imgmsg", null);
        while (c.moveToNext()) {
            UserInfo info = new UserInfo();
            info.localId = c.getLong(0);
            info.filePath = c.getString(1);
            info.uid = c.getString(2);
            list.add(info);
        }
        c.close();
        return list;
    }

    /**
     * Removes only the row. The file at filePath stays on disk.
     */
    public void delete(long localId) {
        dbHelper.getWritableDatabase().delete("imgmsg", "localId=?", new String[]{String.valueOf(localId)});
    }
}
