package com.lemon.faceu.openglfilter.config;

/**
 * Switches for GL behaviour that differs between devices.
 */
public class GlConfig {

    /**
     * When true, a texture is deleted without first unbinding it from the extra texture units
     * (GpuImageFilter.preReleaseTexture).
     */
    public static boolean skipPreRelease = false;

    /**
     * Whether the filters' parameters are being tuned by hand (the camera page's debug bars).
     */
    public static volatile boolean debugMode = false;

    /**
     * The phone's measured rotation in degrees, -1 while not measured.
     */
    public static volatile int phoneDegree = -1;

    /**
     * Both fields are volatile, so a value set here is seen at once by whichever thread draws.
     */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * -1 means not measured; any other value is in degrees.
     */
    public static void setPhoneDegree(int degree) {
        phoneDegree = degree;
    }
}
