package com.draletro.beauty.gallery.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's pictures and videos from the media store, newest first. The media type is a
 * mask (1 images, 2 videos, 3 both); fetch type 1 reads every folder, 2 only the named one.
 */
public class GalleryManager {

    public static final int FETCH_ALL = 1;

    public static final int FETCH_FOLDER = 2;

    /**
     * Null until init runs; later init calls keep the first instance.
     */
    private static GalleryManager instance;

    private final Context context;

    private int mediaType = GalleryMedia.TYPE_IMAGE;

    private int fetchType = FETCH_ALL;

    private GalleryManager(Context context) {
        // The application context, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new GalleryManager(context);
        }
    }

    public static synchronized GalleryManager getInstance() {
        return instance;
    }

    public synchronized int getMediaType() {
        return mediaType;
    }

    public synchronized int getFetchType() {
        return fetchType;
    }

    /**
     * The query type is shared by every caller. To change it for one query, hold the manager's
     * lock across set, query and restore; the methods lock the same monitor, and the lock is
     * reentrant.
     */
    public synchronized void setQueryType(int mediaType, int fetchType) {
        this.mediaType = mediaType;
        this.fetchType = fetchType;
    }

    /**
     * The newest picture or video of the query type, or null when there is none.
     */
    public GalleryMedia.MediaItem getLatestItem() {
        // folderName null means no folder filter, even with fetch type 2.
        List<GalleryMedia.MediaItem> items = query(null, 1);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The newest items of the query type, at most limit of them (all for 0); with fetch type 2
     * only those of the folder named folderName.
     */
    public synchronized List<GalleryMedia.MediaItem> query(String folderName, int limit) {
        List<GalleryMedia.MediaItem> items = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        // For example, mask 3 builds "(media_type=? OR media_type=?)" with the media store's image
        // and video codes as arguments.
        selection.append("(");
        if ((mediaType & GalleryMedia.TYPE_IMAGE) != 0) {
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if ((mediaType & GalleryMedia.TYPE_VIDEO) != 0) {
            if (!args.isEmpty()) {
                selection.append(" OR ");
            }
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        selection.append(")");
        // A mask with neither bit set gives an empty list and no query, so an empty "()" is never
        // sent.
        if (args.isEmpty()) {
            return items;
        }
        // The folder is matched by its display name; otherwise every folder is read.
        if (fetchType == FETCH_FOLDER && folderName != null) {
            selection.append(" AND bucket_display_name=?");
            args.add(folderName);
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String order = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        // The resolver may return null; that case gives an empty list.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.DATA},
                selection.toString(), args.toArray(new String[0]), order);
        if (cursor == null) {
            return items;
        }
        try {
            // The limit is checked per row, so no more than limit items are read; a limit of 0 or
            // below reads all rows.
            while (cursor.moveToNext() && (limit <= 0 || items.size() < limit)) {
                // Every row that is not a video counts as an image.
                int type = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? GalleryMedia.TYPE_VIDEO : GalleryMedia.TYPE_IMAGE;
                items.add(new GalleryMedia.MediaItem(cursor.getLong(0), type, cursor.getString(2)));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return items;
    }
}
