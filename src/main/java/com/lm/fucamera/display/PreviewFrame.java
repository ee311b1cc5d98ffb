package com.lm.fucamera.display;

import android.graphics.ImageFormat;

import com.lm.fucamera.camera.CameraDevice;

/**
 * Hands each camera preview frame (NV21) to its listener, with the camera's rotation.
 */
public class PreviewFrame implements ImageProvider.FrameListener {
    private final CameraDevice device;
    /**
     * The listener is set from any thread while frames keep arriving. onFrame reads it once, so
     * clearing it midway never leads to a call on null.
     */
    private volatile Listener listener;

    public PreviewFrame(CameraDevice device) {
        this.device = device;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFrame(byte[] data, int width, int height) {
        Listener current = listener;
        if (current != null) {
            // width and height are dropped. The listener gets the bytes, NV21 as the format, and
            // the camera's rotation read anew for each frame.
            current.onFrameAvailable(data, ImageFormat.NV21, device.getRotation());
        }
    }

    public interface Listener {
        void onFrameAvailable(byte[] data, int imgFormat, int rotation);
    }
}
