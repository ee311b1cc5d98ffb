package com.lemon.faceu.openglfilter.gpuimage.effect;

/**
 * An editor effect's settings: its resource file in the effect folder, whether it stays on by
 * itself, its tip and its level.
 */
public class EffectConfig {
    public String resName;
    public boolean isSticky;
    public String tipLabel;
    /**
     * Stored as given. No range is enforced here.
     */
    public int levelValue;
}
