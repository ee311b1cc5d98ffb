package com.lemon.faceu.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.resource.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads recorded in the resource database, each with its saved and temporary file.
 */
public class DownloadStore {

    private final ResDb resDb;

    public DownloadStore(ResDb resDb) {
        this.resDb = resDb;
    }

    public List<DownloadTask> getAll() {
        List<DownloadTask> list = new ArrayList<>();
        // The column order fixes the indexes read below: 0 url, 1 save_path, 2 temp_path.
        Cursor c = resDb.getReadableDatabase().rawQuery("select url, save_path, temp_path from downloads", null);
        try {
            while (c.moveToNext()) {
                list.add(new DownloadTask(c.getString(0), c.getString(1), c.getString(2)));
            }
        } finally {
            // Closed in the finally block, so the cursor is released even if building a task
            // throws.
            c.close();
        }
        return list;
    }

    public void deleteAll(List<DownloadTask> tasks) {
        SQLiteDatabase db = resDb.getWritableDatabase();
        for (DownloadTask task : tasks) {
            // Deletes every row with the task's url, one statement per task and outside any
            // transaction. A failure midway keeps the rows already deleted.
            db.delete("downloads", "url=?", new String[]{task.getUrl()});
        }
    }
}
