package com.lemon.faceu.openglfilter.gpuimage.render;

/**
 * Whether GPU rendering is on; the main page turns it on each time it resumes.
 */
public class GpuRenderState {
    /**
     * Static, so one flag for the whole process.
     */
    public static boolean enabled;
}
