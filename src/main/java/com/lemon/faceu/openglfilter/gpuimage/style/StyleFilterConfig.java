package com.lemon.faceu.openglfilter.gpuimage.style;

/**
 * A style effect's settings, read by FilterLoader.loadStyleFilter.
 */
public class StyleFilterConfig {
    private final String tipText;
    private final int intensity;

    public StyleFilterConfig(String tipText, int intensity) {
        this.tipText = tipText;
        this.intensity = intensity;
    }

    public String getTipText() {
        return tipText;
    }

    public int getIntensity() {
        return intensity;
    }
}
