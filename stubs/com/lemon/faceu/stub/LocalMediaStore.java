/*
 * Stand-in for Android's media store (MediaProvider, authority "media") as an app of this
 * targetSdk (28) sees it: it keeps a row per picture or video in one table, takes the file's path
 * in _data from the app, and answers queries on the files, images and video tables of "external".
 * Robolectric's own fake is the store of a newer Android, which refuses _data. The start host
 * registers it; its rows live as long as the process.
 */
package com.lemon.faceu.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class LocalMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, date_added INTEGER, bucket_display_name TEXT)");
        return true;
    }

    /** The media type a table's uri stands for, or -1 for the files table (all types). */
    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return path.contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : -1;
    }

    /** The selection limited to the uri's table (and its row, for an item uri). */
    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder(selection == null || selection.isEmpty() ? "1" : "(" + selection + ")");
        if (mediaType(uri) >= 0) {
            where.append(" AND media_type=").append(mediaType(uri));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id=").append(last);
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        String mime = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (!row.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
            int type = mediaType(uri);
            if (type < 0 && mime != null) {
                type = mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : 0;
            }
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, Math.max(type, 0));
        }
        if (data != null) {
            File file = new File(data);
            if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
            if (file.getParentFile() != null) {
                row.put("bucket_display_name", file.getParentFile().getName());
            }
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert("files", null, row);
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the rows go here; Android's media store also deletes the file at _data.
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, whereas Android's media store names a type.
        return null;
    }
}
