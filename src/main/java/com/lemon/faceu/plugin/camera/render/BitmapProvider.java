package com.lemon.faceu.plugin.camera.render;

import android.graphics.Bitmap;

import io.reactivex.Observable;

/**
 * Supplies bitmaps as an Observable stream.
 */
public interface BitmapProvider {
    Observable<Bitmap> getBitmapStream();
}
