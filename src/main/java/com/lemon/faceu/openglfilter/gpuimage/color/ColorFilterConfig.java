package com.lemon.faceu.openglfilter.gpuimage.color;

/**
 * A colour effect's settings, read by FilterLoader.loadBasicFilter: its tip text and intensity.
 * StyleFilterConfig and ScrollFilterConfig are the same settings of the style and scroll effects.
 */
public class ColorFilterConfig {
    /**
     * Both are final, so a config cannot change after it is built. The intensity is stored as
     * given, with no range check.
     */
    private final String tipText;
    private final int intensity;

    public ColorFilterConfig(String tipText, int intensity) {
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
