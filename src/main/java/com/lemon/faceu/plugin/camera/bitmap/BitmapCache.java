package com.lemon.faceu.plugin.camera.bitmap;

import android.graphics.Bitmap;

/**
 * Holds the one overlay bitmap (the decoration drawn over a recorded video) between the page that
 * makes it and the share page that composes it into the video; null when there is none.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();

    /**
     * Volatile so a bitmap set on one thread is seen on another; a new one replaces the old
     * without recycling it.
     */
    private volatile Bitmap bitmap;

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
