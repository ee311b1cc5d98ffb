package com.lemon.faceu.openglfilter.gpuimage.resource;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.sdk.utils.CommonUtil;

/**
 * A downloaded effect's own shader pair, from its folder dir. Empty sources draw the image
 * unchanged. The strength reaches the shader as the "uniAlpha" uniform (0..1).
 */
public class ResourceFilter extends GpuImageFilter implements Filter {
    /**
     * The filter's role in a chain: 1 the main filter, 2 the beauty filter.
     */
    public int mType;
    private final int resId;
    private float strength = 1.0f;
    /**
     * Stays -1 when the shader has no "uniAlpha"; GL ignores a uniform set at -1.
     */
    private int alphaLocation = -1;

    public ResourceFilter(int resId, int type, String dir, String vertexSrc, String fragmentSrc, String extra) {
        // An empty source is swapped for the pass-through shader, so a filter with only a fragment
        // shader still links.
        super(dir, CommonUtil.isEmpty(vertexSrc) ? NO_FILTER_VERTEX_SHADER : vertexSrc,
                CommonUtil.isEmpty(fragmentSrc) ? NO_FILTER_FRAGMENT_SHADER : fragmentSrc);
        this.resId = resId;
        setType(type);
    }

    @Override
    public void onInit() {
        super.onInit();
        // After super.onInit, so the program exists to look the uniform up in.
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "uniAlpha");
    }

    @Override
    protected void beforeDraw(int textureId) {
        // Set on every draw, so a strength change shows on the next frame.
        GLES20.glUniform1f(alphaLocation, strength);
    }

    @Override
    public void setStrength(int strength) {
        // Percent to 0..1, e.g. 80 gives 0.8; the default 1.0 is full strength.
        this.strength = strength / 100f;
    }

    @Override
    public String getId() {
        return resId > 0 ? String.valueOf(resId) : null;
    }
}
