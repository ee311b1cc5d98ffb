package com.lemon.faceu.plugin.camera.misc;

import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;

/**
 * Gives the filter config an effect is built from. Nothing in the app keeps per-effect changes to
 * a loaded config, so the loaded config is the one used.
 */
public class EffectResolver {

    private static final EffectResolver INSTANCE = new EffectResolver();

    public static EffectResolver getInstance() {
        return INSTANCE;
    }

    public FilterConfig resolve(long effectId, FilterConfig config) {
        // Returns the very object passed in, so changes made to it reach every holder of that
        // config.
        return config;
    }
}
