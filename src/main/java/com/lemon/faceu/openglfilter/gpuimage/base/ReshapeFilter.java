package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * Stand-in for the renderer's GPU compatibility pass (native, not here) the device config asks
 * for, enabled with a value from the config: the image goes through unchanged while it is
 * enabled, and the filter is left out of its group while it is not.
 */
public class ReshapeFilter extends GpuImageFilter {
    private float value;

    /**
     * Only the active flag changes, so a disabled filter is skipped by its group rather than
     * drawn.
     */
    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public void setValue(float value) {
        this.value = value;
    }
}
