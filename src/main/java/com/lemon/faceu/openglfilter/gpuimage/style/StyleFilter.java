package com.lemon.faceu.openglfilter.gpuimage.style;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * The style effect in folder path (FilterLoader kind 3). Its style pass is not among the
 * effect's files here, so the image goes through unchanged.
 */
public class StyleFilter extends GpuImageFilter {

    public StyleFilter(String path, StyleFilterConfig config) {
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
