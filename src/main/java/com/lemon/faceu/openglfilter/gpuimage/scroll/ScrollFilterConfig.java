package com.lemon.faceu.openglfilter.gpuimage.scroll;

import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilterConfig;

/**
 * A scroll effect's settings, read by FilterLoader.loadScrollFilter: a ColorFilterConfig.
 */
public class ScrollFilterConfig extends ColorFilterConfig {

    public ScrollFilterConfig(String tipText, int intensity) {
        // tipText and intensity are kept by ColorFilterConfig; nothing scroll-specific is added.
        super(tipText, intensity);
    }
}
