package com.lemon.faceu.plugin.camera;

import com.lemon.faceu.common.core.AppContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RenderScriptManagerTest {

    @Test
    public void availableOnlyOnceInitHasCreatedTheContext() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        RenderScriptManager manager = new RenderScriptManager();
        assertFalse(manager.isAvailable());
        assertNull(manager.getRenderScript());
        manager.init();
        assertTrue(manager.isAvailable());
        assertNotNull(manager.getRenderScript());
    }
}
