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
}
