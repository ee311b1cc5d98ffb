package com.lm.fucamera.factory;

import android.content.Context;

import com.lm.camerabase.detect.OrientationDetector;
import com.lm.camerabase.manager.CameraManager;
import com.lm.camerabase.sensor.AngleProvider;
import com.lm.fucamera.sensor.OrientationDetectorFactory;

/**
 * Makes the camera manager: it follows the direction the device is held in while started.
 */
public class CameraFactory {
    public static CameraManager create(Context context) {
        final OrientationDetector detector = OrientationDetectorFactory.create(context);
        return new CameraManager() {
            // This is the direction at the last start(). It stays 0 until start() is first called.
            private int checkedIndex;

            @Override
            public void start() {
                detector.start();
                // Read straight after enable, so the sensor may not have reported yet. The value
                // can still be the default 1 or the direction from before.
                checkedIndex = detector.getDirection();
            }

            @Override
            public void stop() {
                detector.stop();
            }

            @Override
            public int getDirection() {
                // Always the live value, unlike getCheckedIndex.
                return detector.getDirection();
            }

            @Override
            public int getCheckedIndex() {
                return checkedIndex;
            }

            @Override
            public int getOrientation() {
                return detector.getOrientation();
            }

            @Override
            public void setAngleListener(AngleProvider.AngleListener listener) {
                detector.setAngleListener(listener);
            }
        };
    }
}
