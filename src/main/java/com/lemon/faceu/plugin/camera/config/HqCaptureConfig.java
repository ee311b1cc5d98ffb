package com.lemon.faceu.plugin.camera.config;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Which high-quality capture size the user chose: the "x" level caps pictures at 1920, the "3x"
 * level at 3999 (user string-key config "user_high_quality_with_x_type" and
 * "user_high_quality_with_3x_type", 1 = chosen). A 1920 status of 1 means the camera had no
 * picture size under 1920, and the 1920 level is then passed over.
 */
public class HqCaptureConfig {

    /**
     * Volatile; only a value of 1 has an effect, turning the 1920 level off whatever the user
     * chose.
     */
    private static volatile int hq1920Status = 0;

    public static boolean isHqWith3X() {
        // Read from the config on every call; the 1920 status does not affect it.
        return AppContainer.getInstance().getLoginInfo().getStringKeyConfig()
                .getInt("user_high_quality_with_3x_type", 0) == 1;
    }

    public static boolean isHqWith1920() {
        return hq1920Status != 1 && AppContainer.getInstance().getLoginInfo().getStringKeyConfig()
                .getInt("user_high_quality_with_x_type", 0) == 1;
    }

    public static void setHq1920Status(int status) {
        hq1920Status = status;
    }
}
