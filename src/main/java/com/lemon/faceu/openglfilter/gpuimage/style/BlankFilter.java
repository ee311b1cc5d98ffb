package com.lemon.faceu.openglfilter.gpuimage.style;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * The empty style (FilterLoader kind 6): no change to the image.
 */
public class BlankFilter extends GpuImageFilter {
}
