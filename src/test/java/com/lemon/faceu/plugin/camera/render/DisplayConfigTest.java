package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.AppContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DisplayConfigTest {

    /**
     * The switch and device settings are static, so later tests must start from disabled.
     */
    @After
    public void tearDown() {
        DisplayConfig.enabled = false;
        DeviceCompat.cameraSettings.displayEnabled = false;
        DeviceCompat.cameraSettings.displayLevel = 0;
    }

    @Test
    public void enabledNeedsTheDeviceFlagALevelAndTheSwitchAndDefaultFollowsKey20153() {
        // isDefaultSetting reads the user storage config, which needs the container and login info
        // loaded.
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        AppContainer.getInstance().loadLastLoginInfo();
        DisplayConfig config = new DisplayConfig();
        DeviceCompat.cameraSettings.displayEnabled = true;
        DeviceCompat.cameraSettings.displayLevel = 2;
        // The device flag and a non-zero level are not enough without the static switch.
        assertFalse(config.isEnabled());
        DisplayConfig.enabled = true;
        assertTrue(config.isEnabled());
        DeviceCompat.cameraSettings.displayLevel = 0;
        // A level of 0 disables it even with the flag and the switch on.
        assertFalse(config.isEnabled());
        DeviceCompat.cameraSettings.displayLevel = 2;
        DeviceCompat.cameraSettings.displayEnabled = false;
        assertFalse(config.isEnabled());

        // Default holds until the user config stores 1 under 20153.
        assertTrue(config.isDefaultSetting());
        AppContainer.getInstance().getUserStorage().getConfig().setInt(20153, 1);
        assertFalse(config.isDefaultSetting());
    }
}
