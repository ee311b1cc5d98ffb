package com.lemon.faceu.openglfilter.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Where a filter gets its texture images. A loader set on a filter finds an image by its bare
 * file name (e.g. inside an effect package); without one, filters read the file path with
 * loadBitmap.
 */
public interface BitmapLoader {

    /**
     * The image named fileName, or null if this loader has none.
     */
    Bitmap getBitmap(String fileName);

    /**
     * Decodes the image file at path at full size; null if it is missing or not an image.
     */
    static Bitmap loadBitmap(String path) {
        // No sampling options are passed, so a large file is decoded at full size in memory.
        return BitmapFactory.decodeFile(path);
    }
}
