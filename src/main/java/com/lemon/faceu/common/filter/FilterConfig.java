package com.lemon.faceu.common.filter;

/**
 * What a video composer needs of the camera when it redraws a recording: the camera ratio it was
 * taken at (the user setting 20080, e.g. "default") and the phone's direction then.
 */
public class FilterConfig {
    public final String cameraRatio;
    public final int phoneDirection;

    /**
     * Both fields are final, so a config cannot change once built. Nothing checks cameraRatio for
     * null.
     */
    public FilterConfig(String cameraRatio, int phoneDirection) {
        this.cameraRatio = cameraRatio;
        this.phoneDirection = phoneDirection;
    }
}
