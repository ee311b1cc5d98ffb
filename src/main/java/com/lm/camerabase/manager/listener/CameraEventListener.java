package com.lm.camerabase.manager.listener;

/**
 * Told of camera events by their number.
 */
public interface CameraEventListener {

    void onCameraEvent(int event);
}
