package com.draletro.beauty.gallery.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Helpers for the gallery's files.
 */
public class GalleryUtils {

    /**
     * The clockwise turn, in degrees, that shows the picture upright, from its EXIF orientation;
     * 0 when it has none or can't be read.
     */
    public static int getRotation(String path) {
        // A file that can't be read throws IOException, which gives 0.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped orientations also give 0, because only the turn is returned and no
                // mirroring.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
