package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter whose strength is kept per filter id and type (the strength caches read getId and
 * getType, then hand the saved value back through setStrength).
 */
public interface Filter {

    /**
     * Strength in percent, 0..100.
     */
    void setStrength(int strength);

    /**
     * The effect id as text, or null when the filter has none.
     */
    String getId();

    /**
     * Together with getId, the key a saved strength is kept under.
     */
    int getType();
}
