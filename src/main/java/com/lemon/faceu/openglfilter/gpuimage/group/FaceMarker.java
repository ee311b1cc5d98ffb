package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * The face-marker step of an effect group, which the camera may take out of a group it builds.
 */
public class FaceMarker extends GpuImageFilter {
}
