package com.lm.camerabase.sensor;

/**
 * Reports the angle the device is turned by.
 */
public interface AngleProvider {

    /**
     * Told each time the angle changes; -1 means the angle is unknown.
     */
    interface AngleListener {
        /**
         * angle in degrees, or -1 when it cannot be told.
         */
        void onAngleChanged(int angle);
    }
}
