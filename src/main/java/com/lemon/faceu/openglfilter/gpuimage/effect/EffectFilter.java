package com.lemon.faceu.openglfilter.gpuimage.effect;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;

/**
 * An effect made in the editor (folder path): a group whose resource is set with setUri. Its
 * passes are not among the effect's files here, so it draws the image unchanged.
 */
public class EffectFilter extends FilterGroup {

    public EffectFilter(String path, EffectConfig config) {
    }
}
