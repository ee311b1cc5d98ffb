package com.lemon.faceu.sdk.utils;

import android.media.MediaMetadataRetriever;

public class MediaUtils {

    /** Rotation in degrees recorded in the video's metadata, or -1 when it cannot be read. */
    public static int getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // NumberFormatException is a RuntimeException, so a value that isn't a number also
            // gives -1.
            return rotation == null ? -1 : Integer.parseInt(rotation.trim());
        } catch (RuntimeException e) {
            return -1;
        } finally {
            // release has its own try so a failure there can't replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
