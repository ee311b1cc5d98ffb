package com.lm.camerabase.base;

/**
 * Library-wide camera settings given by the app at start.
 */
public class CameraConfig {

    /**
     * Not volatile: set it before other threads start reading it.
     */
    public static int cameraMode;
}
