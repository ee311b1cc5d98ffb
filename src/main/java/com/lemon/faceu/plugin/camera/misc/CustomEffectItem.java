package com.lemon.faceu.plugin.camera.misc;

/**
 * A skin item that may carry its own six shader parameters and a blend level.
 */
public class CustomEffectItem extends EffectItem {
    public float paramA;
    public float paramB;
    public float paramC;
    public float paramD;
    public float paramE;
    public float paramF;
    public float blend;

    /**
     * True when any of the six parameters was set.
     */
    public boolean hasCustomParams() {
        // blend is not checked, so a blend alone gives false.
        return paramA != 0 || paramB != 0 || paramC != 0 || paramD != 0 || paramE != 0 || paramF != 0;
    }
}
