package com.lemon.faceu.openglfilter.gpuimage.style;

import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilterConfig;

/**
 * A style effect's settings, read by FilterLoader.loadStyleFilter: a ColorFilterConfig.
 */
public class StyleFilterConfig extends ColorFilterConfig {

    public StyleFilterConfig(String tipText, int intensity) {
        // tipText and intensity are kept by ColorFilterConfig; nothing style-specific is added.
        super(tipText, intensity);
    }
}
