package com.lemon.faceu.plugin.camera.state;

/**
 * Camera render state shared across GL surfaces; reset when a GL thread releases its resources.
 */
public class CameraState {

    private static final CameraState INSTANCE = new CameraState();

    /**
     * The same object for every caller and every GL thread.
     */
    public static CameraState getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
