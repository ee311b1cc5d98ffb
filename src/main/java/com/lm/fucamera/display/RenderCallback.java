package com.lm.fucamera.display;

/**
 * A surface callback that is also told when recording starts and stops.
 */
public interface RenderCallback extends SurfaceCallback {
    /**
     * These two come on top of SurfaceCallback, so an implementation gets six calls.
     */
    void onRecordingStart();

    void onRecordingStop();
}
