package com.lm.fucamera.display;

import android.graphics.Bitmap;

import com.lm.fucamera.capture.CaptureAction;

/**
 * Where the provider's frames and pictures are shown.
 */
public interface PreviewSurface {
    void queueEvent(Runnable runnable);

    /**
     * Runs on the GL thread once the camera preview has started.
     */
    void onPreviewStarted();

    /**
     * 1 shows the surface, 2 hides it.
     */
    void setVisibility(int visibility);

    void requestRender();

    /**
     * Shows a taken picture and hands it to action; holder is the picture's pending face
     * detection, or null.
     */
    void showPicture(PictureData picture, CaptureAction action, DetectResultHolder holder);

    /**
     * Captures the current preview frame instead, when taking a picture failed.
     */
    void captureFromPreview(CaptureAction action);

    /**
     * A decoded picture with the matrices that crop and turn it to the preview: textureMatrix
     * for sampling it, detectMatrix for mapping detected points back onto it.
     */
    class PictureData {
        /**
         * This is a plain holder whose public fields the builder fills. Nothing here checks them
         * for null.
         */
        public Bitmap bitmap;
        public int targetWidth;
        public int targetHeight;
        public float[] textureMatrix;
        public float[] detectMatrix;
        public int rotation;
    }
}
