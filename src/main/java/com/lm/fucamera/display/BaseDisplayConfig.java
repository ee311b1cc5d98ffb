package com.lm.fucamera.display;

/**
 * Whether the display optimisation is on, and whether it keeps its default setting.
 */
public abstract class BaseDisplayConfig {
    public abstract boolean isEnabled();

    /**
     * FuCameraCore only stores this config; nothing there reads these flags.
     */
    public abstract boolean isDefaultSetting();
}
