package com.lemon.faceu.openglfilter.gpuimage.skin;

import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

/**
 * Stand-in for the renderer's skin-smoothing pass (native, not here): a beauty item that keeps
 * its six tuning values, blend level and strength and passes the image through unchanged.
 */
public class SkinFilter extends GpuImageFilter implements Filter {
    /**
     * The filter's role in a chain: 2 the beauty filter.
     */
    public int mType;
    private final int resId;
    private final float[] params;
    private float level;
    private int strength;

    public SkinFilter(int resId, int type) {
        // No tuning values: params is an empty array, not null.
        this(resId, type, new float[0]);
    }

    public SkinFilter(int resId, int type, float a, float b, float c, float d, float e, float f) {
        // The six values are kept in the order given, a to f.
        this(resId, type, new float[]{a, b, c, d, e, f});
    }

    private SkinFilter(int resId, int type, float[] params) {
        this.resId = resId;
        this.params = params;
        setType(type);
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    public void setStrength(int strength) {
        // Kept as the raw percent, not scaled to 0..1.
        this.strength = strength;
    }

    @Override
    public String getId() {
        // Ids at or below 0 give no id.
        return resId > 0 ? String.valueOf(resId) : null;
    }
}
