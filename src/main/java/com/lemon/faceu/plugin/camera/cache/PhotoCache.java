package com.lemon.faceu.plugin.camera.cache;

import android.graphics.Bitmap;

/**
 * Holds the last picture handed to sharing, so the share step can build its thumbnail from it;
 * null when there is none.
 */
public class PhotoCache {
    private static final PhotoCache instance = new PhotoCache();

    /**
     * Volatile so the share step sees a picture set on another thread; one slot, the last set
     * wins.
     */
    private volatile Bitmap bitmap;

    public static PhotoCache getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
