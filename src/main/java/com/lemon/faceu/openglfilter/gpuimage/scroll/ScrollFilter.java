package com.lemon.faceu.openglfilter.gpuimage.scroll;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Stand-in for the renderer's scroll pass (native, not here): the scroll effect in folder path
 * (FilterLoader kind 5) passes the image through unchanged and ignores its config.
 */
public class ScrollFilter extends GpuImageFilter {

    public ScrollFilter(String path, ScrollFilterConfig config) {
        // Both shaders are the pass-through pair, so output equals input; config is not read.
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
