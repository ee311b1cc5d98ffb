package com.lemon.faceu.common.compatibility;

/**
 * The device's camera settings: which camera option the front and back lenses open with, and a
 * rotation the device forces on its camera (-1: none).
 */
public class CameraCompat {
    /**
     * The settings are one static, mutable object, separate from INSTANCE, and shared by every
     * caller.
     */
    public static final Settings settings = new Settings();
    private static final CameraCompat INSTANCE = new CameraCompat();

    public static class Settings {
        public int frontCameraOption;
        public int backCameraOption;
        /**
         * -1 means no forced rotation. Any value of 0 or more, including 0, overrides the
         * rotation.
         */
        public int cameraRotation = -1;
        /** The camera library's mode for this device (CameraConfig.cameraMode); 0 by default. */
        public int cameraMode;

        public int getFrontCameraOption() {
            return frontCameraOption;
        }

        public int getBackCameraOption() {
            return backCameraOption;
        }
    }

    public static CameraCompat getInstance() {
        return INSTANCE;
    }

    /**
     * The camera's rotation in degrees: the device's forced one if it has one, else rotation.
     */
    public int getCameraRotation(int rotation) {
        // For example, a forced 0 with rotation 90 gives 0. A forced -1 gives 90.
        return settings.cameraRotation >= 0 ? settings.cameraRotation : rotation;
    }
}
