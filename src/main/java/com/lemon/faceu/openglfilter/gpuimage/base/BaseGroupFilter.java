package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * The camera's base filter slot: a group kept across effect changes, drawing its filters (the
 * image unchanged while it has none).
 */
public class BaseGroupFilter extends FilterGroup {
    /** The exposure the camera page's bar asks for and its bar level; its GL pass is the host's. */
    private float exposure;
    private int exposureLevel;

    /**
     * The value and its bar level are stored together so they stay in step.
     */
    public void setExposure(float exposure, int level) {
        this.exposure = exposure;
        this.exposureLevel = level;
    }
}
