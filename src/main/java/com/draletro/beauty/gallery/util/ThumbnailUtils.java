package com.draletro.beauty.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Sizes and turns the gallery's thumbnails.
 */
public class ThumbnailUtils {

    /**
     * The size to decode the picture at so that it covers width x height with its own aspect
     * ratio; width x height itself when the picture can't be read.
     */
    public static PointF getThumbnailSize(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: no pixels are decoded and decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed read leaves the sizes at 0 or -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new PointF(width, height);
        }
        // Takes the larger ratio so both sides cover the target. For example, 4000x3000 into
        // 360x360 gives scale max(0.09, 0.12) = 0.12, so 480x360.
        float scale = Math.max((float) width / options.outWidth, (float) height / options.outHeight);
        return new PointF(options.outWidth * scale, options.outHeight * scale);
    }

    /**
     * The bitmap turned clockwise by degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // true filters the pixels when turning; a turn of 90 or 270 swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
