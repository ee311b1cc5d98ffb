package com.lm.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.FaceDetector;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Finds faces in an RGBA sample image with the platform's android.media.FaceDetector, which takes
 * an RGB_565 bitmap of even width.
 */
public class AndroidFaceDetector {

    private final int maxFaces;
    private FaceDetector detector;
    private int detectorWidth;
    private int detectorHeight;

    public AndroidFaceDetector(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    /**
     * The faces found in a width x height RGBA image, at most maxFaces of them.
     */
    public FaceDetector.Face[] detect(ByteBuffer image, int width, int height) {
        Bitmap rgba = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A duplicate is read from 0 without moving the caller's buffer position.
        ByteBuffer pixels = image.duplicate();
        pixels.position(0);
        rgba.copyPixelsFromBuffer(pixels);
        // The platform detector needs an even width; an odd width drops the last column, e.g. 641
        // becomes 640.
        int evenWidth = width & ~1;
        Bitmap rgb565 = Bitmap.createBitmap(evenWidth, height, Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(rgba, 0, 0, null);
        rgba.recycle();

        // The detector is tied to one width and height, so it is rebuilt only when the size
        // changes.
        if (detector == null || detectorWidth != evenWidth || detectorHeight != height) {
            detector = new FaceDetector(evenWidth, height, maxFaces);
            detectorWidth = evenWidth;
            detectorHeight = height;
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        int found = detector.findFaces(rgb565, faces);
        rgb565.recycle();
        // Only the first found slots are filled; the null rest are dropped.
        return Arrays.copyOf(faces, found);
    }
}
