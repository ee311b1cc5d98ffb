package com.lm.fucamera.camera;

/**
 * The opened camera as the image provider sees it.
 */
public interface CameraDevice {
    boolean isFacingFront();

    /**
     * Degrees that turn the camera's frames and pictures upright.
     */
    int getRotation();

    /**
     * Camera1Device reports an empty picture through onError, never as empty data.
     */
    interface PictureCallback {
        /**
         * data is the JPEG, width the picture width, device the camera that took it.
         */
        void onPictureTaken(byte[] data, int width, CameraDevice device);

        void onError(Exception e);
    }
}
