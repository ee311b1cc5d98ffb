package com.lemon.faceu.openglfilter.gpuimage.style;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Stand-in for the renderer's style pass (native, not here): the style effect in folder path
 * (FilterLoader kind 3) passes the image through unchanged and ignores its config.
 */
public class StyleFilter extends GpuImageFilter {

    public StyleFilter(String path, StyleFilterConfig config) {
        // Both shaders are the pass-through pair, so output equals input; config is not read.
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
