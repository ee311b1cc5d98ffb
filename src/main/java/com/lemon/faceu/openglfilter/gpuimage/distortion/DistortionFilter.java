package com.lemon.faceu.openglfilter.gpuimage.distortion;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Stand-in for the renderer's reshape pass (native, not here): a face-shape filter driven by
 * numbered parameters (the deform ids 90001..90014), each a value in percent. One loaded from an
 * effect folder (path, config) also takes a scale per face part (setLevel). It keeps these values
 * and passes the image through unchanged, ignoring its config.
 */
public class DistortionFilter extends GpuImageFilter {
    /**
     * Keyed by deform id. Setting an id again replaces its earlier value.
     */
    protected final SparseIntArray params = new SparseIntArray();
    /**
     * Keyed by part number. A part set twice keeps only its last level.
     */
    private final SparseArray<Float> levels = new SparseArray<>();

    /**
     * This form uses the pass-through shaders with a null name, which then appears as "null" in
     * shader error logs.
     */
    public DistortionFilter() {
    }

    public DistortionFilter(String path, DistortionConfig config) {
        super(path, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /**
     * The scale of one face part: 0 chin, 1 face, 2 cheek, 3 eye, 4 forehead, 6 nose.
     */
    public void setLevel(int part, float level) {
        levels.put(part, level);
    }

    public void setParams(int id, int value) {
        params.put(id, value);
    }
}
