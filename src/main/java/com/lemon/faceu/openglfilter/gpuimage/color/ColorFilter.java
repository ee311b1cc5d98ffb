package com.lemon.faceu.openglfilter.gpuimage.color;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * The colour effect in folder path (FilterLoader kind 1). Its colour pass is not among the
 * effect's files here, so the image goes through unchanged.
 */
public class ColorFilter extends GpuImageFilter {

    public ColorFilter(String path, ColorFilterConfig config) {
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
