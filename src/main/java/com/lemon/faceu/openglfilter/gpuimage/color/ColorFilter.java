package com.lemon.faceu.openglfilter.gpuimage.color;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Stand-in for the renderer's colour pass (native, not here): the colour effect in folder path
 * (FilterLoader kind 1) passes the image through unchanged and ignores its config.
 */
public class ColorFilter extends GpuImageFilter {

    /**
     * path becomes the filter's name, which appears in shader error logs. The config is never
     * read.
     */
    public ColorFilter(String path, ColorFilterConfig config) {
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
