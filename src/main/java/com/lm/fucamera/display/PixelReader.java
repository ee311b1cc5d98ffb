package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads what the GL surface shows into a bitmap; runs on the GL thread.
 */
public class PixelReader {

    /**
     * Reads width x height pixels from the current framebuffer, rows turned top side up.
     */
    public static void read(int width, int height, PixelCallback callback) {
        // An empty size reads nothing and goes to onError instead of onPixelsRead.
        if (width <= 0 || height <= 0) {
            callback.onError();
            return;
        }
        // The buffer takes 4 bytes per RGBA pixel, so 1280x720 needs 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            callback.onError();
            return;
        }
        int rowBytes = width * 4;
        byte[] flipped = new byte[rowBytes * height];
        byte[] row = new byte[rowBytes];
        // GL returns the bottom row first. Row y goes to row height-1-y so the bitmap's top is the
        // surface's top.
        for (int y = 0; y < height; y++) {
            buffer.position(y * rowBytes);
            buffer.get(row);
            System.arraycopy(row, 0, flipped, (height - 1 - y) * rowBytes, rowBytes);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The GL RGBA bytes go into the bitmap unchanged.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(flipped));
        callback.onPixelsRead(bitmap);
    }

    public interface PixelCallback {
        void onPixelsRead(Bitmap bitmap);

        void onError();
    }
}
