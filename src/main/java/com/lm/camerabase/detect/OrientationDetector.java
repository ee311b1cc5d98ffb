package com.lm.camerabase.detect;

/**
 * Tracks which way the device is held, as a direction 0-3 for the face detector.
 */
public interface OrientationDetector {

    boolean isRunning();

    void start();

    void stop();

    int getDirection();

    int getDefaultDirection();

    /**
     * Told whether the last detection, made with getDirection(), found a face.
     */
    void onDetectResult(boolean found);
}
