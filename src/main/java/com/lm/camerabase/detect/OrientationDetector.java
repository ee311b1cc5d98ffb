package com.lm.camerabase.detect;

/**
 * Tracks which way the device is held, as a direction 0-3 for the face detector.
 */
public interface OrientationDetector {

    boolean isRunning();

    void start();

    void stop();

    /**
     * 0-3, the value detectFrame and detectImage take as direction.
     */
    int getDirection();

    int getDefaultDirection();

    /** The last angle the device was turned by, in degrees, or -1 when it cannot be told. */
    int getOrientation();

    void setAngleListener(com.lm.camerabase.sensor.AngleProvider.AngleListener listener);

    /**
     * Told whether the last detection, made with getDirection(), found a face.
     */
    void onDetectResult(boolean found);
}
