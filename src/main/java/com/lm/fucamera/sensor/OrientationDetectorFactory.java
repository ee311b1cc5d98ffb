package com.lm.fucamera.sensor;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lm.camerabase.detect.OrientationDetector;
import com.lm.camerabase.sensor.AngleProvider;

/**
 * Makes the orientation detector the camera uses: the device's orientation sensor, as a direction
 * 0-3 where 1 is upright and each step is a further quarter turn clockwise.
 */
public class OrientationDetectorFactory {
    private static final int DEFAULT_DIRECTION = 1;

    public static OrientationDetector create(Context context) {
        return new SensorOrientationDetector(context);
    }

    static class SensorOrientationDetector extends OrientationEventListener implements OrientationDetector {
        /**
         * These are written by sensor callbacks and read from other threads.
         */
        private volatile boolean running = false;
        private volatile int direction = DEFAULT_DIRECTION;
        /**
         * This is ORIENTATION_UNKNOWN (-1) until the sensor reports, and again whenever the device
         * lies flat.
         */
        private volatile int orientation = ORIENTATION_UNKNOWN;
        private AngleProvider.AngleListener angleListener;

        SensorOrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            this.orientation = orientation;
            // The listener gets every value, the unknown one included.
            if (angleListener != null) {
                angleListener.onAngleChanged(orientation);
            }
            // Lying flat the angle is unknown, and the last direction stands.
            if (orientation != ORIENTATION_UNKNOWN) {
                // Rounded to the nearest quarter: 44 gives 0, so 1. 46 gives 1, so 2. 300 gives 3,
                // so 0. 350 rounds to 4, and (1 + 4) % 4 gives 1 again.
                direction = (DEFAULT_DIRECTION + Math.round(orientation / 90f)) % 4;
            }
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void start() {
            // enable registers the sensor listener. On a device without the sensor nothing
            // arrives, and direction stays where it was.
            enable();
            running = true;
        }

        @Override
        public void stop() {
            disable();
            running = false;
        }

        @Override
        public int getDirection() {
            return direction;
        }

        @Override
        public int getOrientation() {
            return orientation;
        }

        @Override
        public void setAngleListener(AngleProvider.AngleListener listener) {
            angleListener = listener;
        }

        /**
         * The upright direction, and also the value before any reading.
         */
        @Override
        public int getDefaultDirection() {
            return DEFAULT_DIRECTION;
        }

        /**
         * The sensor's direction does not depend on what was found.
         */
        @Override
        public void onDetectResult(boolean found) {
        }
    }
}
