/*
 * Display configuration for the camera. It is enabled only when device settings allow display, the
 * display level is non-zero and the static enabled flag is set. The default-setting check reads a
 * user config value.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.AppContainer;
import com.lm.fucamera.display.BaseDisplayConfig;

public class DisplayConfig extends BaseDisplayConfig {
    /**
     * This flag is static, so setting it affects every DisplayConfig instance.
     */
    public static boolean enabled = false;

    @Override
    public boolean isEnabled() {
        return DeviceCompat.cameraSettings.displayEnabled && DeviceCompat.cameraSettings.displayLevel != 0 && enabled;
    }

    @Override
    public boolean isDefaultSetting() {
        // true when config key 20153 is unset or zero
        return AppContainer.getInstance().getUserStorage().getConfig().getInt(20153, 0) == 0;
    }
}
