package com.lemon.faceu.openglfilter.gpuimage.shape;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Stand-in for the renderer's face-shaping pass (native, not here): the face-shape slot of the
 * camera chain passes the image through unchanged.
 */
public class FaceShapeFilter extends GpuImageFilter {
}
