package com.lemon.faceu.common.compatibility;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DeviceCompatTest {

    @Before
    public void setUp() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        // deviceInfo is static, so it is reset to stop earlier tests deciding the outcome.
        DeviceCompat.deviceInfo.cameraLevel = 0;
        DeviceCompat.deviceInfo.hdPreview = false;
    }

    @Test
    public void theServersWordOnTheModelWinsOverTheHardware() {
        // A server flag of 0 must give camera level 1 and no HD preview on any hardware. The flag
        // is read by refreshCompat, so that call comes before initDevice.
        AppContainer.getInstance().getSystemConfig().setInt("sys_is_high_model", 0);
        CompatUtil.refreshCompat();
        CompatibilityHelper.initDevice();
        assertEquals(1, DeviceCompat.deviceInfo.cameraLevel);
        assertFalse(DeviceCompat.deviceInfo.hdPreview);
    }
}
