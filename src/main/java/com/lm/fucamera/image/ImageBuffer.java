package com.lm.fucamera.image;

import android.graphics.Bitmap;

/**
 * An image a capture's preprocess step hands back to replace the picture.
 */
public class ImageBuffer {
    /**
     * May be null, and then PictureOutput keeps the picture it had.
     */
    private final Bitmap bitmap;

    public ImageBuffer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
