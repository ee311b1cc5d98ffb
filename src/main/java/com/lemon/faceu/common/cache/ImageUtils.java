package com.lemon.faceu.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a picture file into a Bitmap and writes a Bitmap to a file.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * The decoded picture at path, or null when the file is missing or isn't a picture.
     */
    public static Bitmap loadBitmap(String path) {
        // BitmapFactory.decodeFile decodes the whole file at full size, with no downsampling.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap to file in format at full quality, creating its folder; false when there
     * is no bitmap or the file can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null) {
            // The folder must exist before the stream opens. Otherwise FileOutputStream throws
            // FileNotFoundException, which the catch below turns into false.
            CommonUtil.ensureDir(dir.getAbsolutePath());
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest lossy setting; lossless formats such as PNG ignore it.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Logger.e(TAG, "save bitmap to %s failed: %s", file.getAbsolutePath(), e.getMessage());
            return false;
        } finally {
            // Runs on every path, including after the return from compress. out is still null here
            // when the file couldn't be opened.
            CommonUtil.closeQuietly(out);
        }
    }
}
