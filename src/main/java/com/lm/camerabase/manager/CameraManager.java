package com.lm.camerabase.manager;

import com.lm.camerabase.sensor.AngleProvider;

/**
 * Follows the device while the camera is in use; made by the camera library's factory.
 */
public interface CameraManager {

    /**
     * Paired with stop(); the direction and angle getters follow the device between the two.
     */
    void start();

    void stop();

    /**
     * The direction the device is held in, 0-3.
     */
    int getDirection();

    /** The direction checked when the camera started following the device, 0-3. */
    int getCheckedIndex();

    /** The angle the device is turned by, in degrees, or -1 when it cannot be told. */
    int getOrientation();

    void setAngleListener(AngleProvider.AngleListener listener);
}
