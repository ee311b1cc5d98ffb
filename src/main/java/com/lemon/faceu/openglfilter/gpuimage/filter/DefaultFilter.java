package com.lemon.faceu.openglfilter.gpuimage.filter;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Draws a texture to the screen unchanged.
 */
public class DefaultFilter extends GpuImageFilter {
    /**
     * The name of the screen the filters draw for (e.g. "album").
     */
    public static String filterName;
}
