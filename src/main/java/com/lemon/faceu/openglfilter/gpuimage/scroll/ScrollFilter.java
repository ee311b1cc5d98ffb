package com.lemon.faceu.openglfilter.gpuimage.scroll;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * The scroll effect in folder path (FilterLoader kind 5). Its pass is not among the effect's
 * files here, so the image goes through unchanged.
 */
public class ScrollFilter extends GpuImageFilter {

    public ScrollFilter(String path, ScrollFilterConfig config) {
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
