package com.lemon.faceu.plugin.camera.render;

import android.graphics.Bitmap;

import c.a.i_2;

/**
 * Supplies bitmaps as a stream of the i_2 type.
 */
public interface BitmapProvider {
    i_2<Bitmap> getBitmapStream();
}
