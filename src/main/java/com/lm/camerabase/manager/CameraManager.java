package com.lm.camerabase.manager;

/**
 * Follows the device while the camera is in use; made by the camera library's factory.
 */
public interface CameraManager {

    void start();

    void stop();

    /**
     * The direction the device is held in, 0-3.
     */
    int getDirection();
}
