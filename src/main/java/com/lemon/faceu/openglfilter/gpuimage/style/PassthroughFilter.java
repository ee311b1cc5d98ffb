package com.lemon.faceu.openglfilter.gpuimage.style;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Hands the image on unchanged (FilterLoader kind 7).
 */
public class PassthroughFilter extends GpuImageFilter {
}
