package com.lemon.faceu.openglfilter.gpuimage.shape;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * The face-shape slot of the camera chain. Its shaping pass is not part of the Java filters, so
 * the image goes through unchanged.
 */
public class FaceShapeFilter extends GpuImageFilter {
}
