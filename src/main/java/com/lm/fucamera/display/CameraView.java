package com.lm.fucamera.display;

/**
 * A view that shows the camera through a FuCameraCore.
 */
public interface CameraView {
    FuCameraCore getFuCameraCore();

    /**
     * Runs runnable later on the view's GL thread, where GL calls are valid.
     */
    void runOnGLThread(Runnable runnable);
}
