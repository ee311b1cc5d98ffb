package com.lm.fucamera.display;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A captured camera frame, handed out as a bitmap.
 */
public class FrameBitmapSource {
    private final Bitmap bitmap;

    /**
     * Holds the bitmap as given; width and height are read from it on each call.
     */
    public FrameBitmapSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Filled by ImageProvider.processFrame(Request) with a copy of the current frame.
     */
    public static class Request {
        public boolean mirror;
        public int width;
        public int height;
        public int format;
        public ByteBuffer data;
        public int rotation;
    }
}
