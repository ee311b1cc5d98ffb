package com.lemon.faceu.common.deform;

import com.lemon.faceu.common.core.AppContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeformConfigLoaderTest {

    @Before
    public void setUp() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedLevelsLoadAsScalesOfTheirParameter() {
        // Entries are "id:level" pairs joined by commas, and level / 100 gives the scale: 50
        // becomes 0.5 and -20 becomes -0.2.
        AppContainer.getInstance().getKeyValueStore().setString("face_model_config_7", "90004:50,90014:-20");

        DeformConfigLoader.DeformConfig config = DeformConfigLoader.load(7);
        assertEquals(0.5f, config.eyeScale, 0f);
        assertEquals(-0.2f, config.movMouthScale, 1e-6f);
        // faceScale also comes out as 0.5 from the single 90004 entry.
        assertEquals(0.5f, config.faceScale, 0f);
        // With no stored key for 8, every scale stays 0.
        assertEquals(0f, DeformConfigLoader.load(8).eyeScale, 0f);
    }
}
