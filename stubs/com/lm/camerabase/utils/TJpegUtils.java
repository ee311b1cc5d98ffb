package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for camerabase's native JPEG decoder (its native library is not here): decodes with
 * BitmapFactory into a mutable bitmap.
 */
public class TJpegUtils {

    public static Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a JPEG image");
        }
        return bitmap;
    }
}
