package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.fucamera.camera.CameraDevice;
import com.lm.fucamera.capture.CaptureAction;

/**
 * A source of camera frames for the display: it runs the preview, buffers frames, drives face
 * detection, draws the current frame and takes pictures.
 */
public interface ImageProvider {
    CameraDevice getCameraDevice();

    void setFrameListener(FrameListener frameListener);

    void capture(CaptureAction action);

    void updatePreviewTexture();

    void init();

    void setSurface(PreviewSurface surface);

    /**
     * The preview size in display orientation.
     */
    void setPreviewSize(int width, int height);

    void start();

    void resume();

    /**
     * Draws the current frame and returns its texture.
     */
    int processFrame();

    /**
     * Copies the current frame into request, as FrameBitmapSource.Request describes.
     */
    int processFrame(FrameBitmapSource.Request request);

    void setDetectCallback(CameraProvider.DetectCallback callback);

    void setFaceCallback(CameraProvider.FaceCallback callback);

    void setMaxFaces(int count);

    void setFaceConfig(String configJson);

    /**
     * Fills result with the faces, mapped to width by height.
     */
    int detectFaces(FaceDetectResult result, int width, int height);

    void pause();

    void freezeState();

    void recoverState();

    void stop();

    void releaseRenderer();

    void release();

    /**
     * The bitmap comes back through callback; getCurrentBitmap returns one directly instead.
     */
    void getCurrentFrameBitmap(CameraProvider.BitmapCallback callback);

    Bitmap getCurrentBitmap();

    void detectForDuration(long duration);

    boolean isRunning();

    float getPictureRatio();

    Point getPreviewSize();

    void setFeatureFlags(FeatureFlags flags);

    interface FrameListener {
        /**
         * Called with each camera frame's bytes and its size.
         */
        void onFrame(byte[] data, int width, int height);
    }
}
