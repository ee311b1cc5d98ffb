package com.lm.fucamera.controller;

/**
 * The camera that opened: which lens, and whether it can meter on a point.
 */
public class CameraInfo {
    /**
     * Both fields are final, set once when the camera opens.
     */
    public final boolean frontCamera;
    public final boolean metering;

    public CameraInfo(boolean frontCamera, boolean metering) {
        this.frontCamera = frontCamera;
        this.metering = metering;
    }
}
