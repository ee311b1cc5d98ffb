package com.lemon.faceu.openglfilter.gpuimage.distortion;

import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * A face-shape filter driven by numbered parameters (the deform ids 90001..90014), each a value
 * in percent.
 */
public class DistortionFilter extends GpuImageFilter {
    protected final SparseIntArray params = new SparseIntArray();

    public void setParams(int id, int value) {
        params.put(id, value);
    }
}
