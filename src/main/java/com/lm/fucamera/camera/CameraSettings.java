package com.lm.fucamera.camera;

/**
 * The settings the controller last applied to the camera.
 */
public class CameraSettings {
    /**
     * CameraController writes each field after the camera accepts the change; 1.0 means no zoom.
     */
    public float zoomLevel = 1.0f;
    public boolean continuousFocus = false;
    public boolean exposureLocked = false;
    public boolean flashEnabled = false;
}
