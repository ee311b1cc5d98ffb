package com.lemon.faceu.openglfilter.gpuimage.effect;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;

/**
 * Stand-in for the renderer's editor-effect passes (native, not here): an effect made in the
 * editor (folder path), a group whose resource is set with setUri; it draws the image unchanged
 * and ignores its config.
 */
public class EffectFilter extends FilterGroup {

    /**
     * Neither path nor config is kept. Only the FilterGroup base constructor runs.
     */
    public EffectFilter(String path, EffectConfig config) {
    }
}
