package com.lm.fucamera.display;

import com.lm.fucamera.controller.CameraInfo;

/**
 * What the display tells about its camera.
 */
public interface CameraDisplay {
    /**
     * Told when the camera opens, with its lens and metering, and when it closes.
     */
    interface CameraCallback {
        void onCameraOpened(CameraInfo info);

        void onCameraClosed();
    }
}
