package com.lemon.faceu.common.strength;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StrengthManagerTest {

    @Before
    public void setUp() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void strengthsComeFromTheStoreByTypeOrByIdWithTypeDefaults() {
        // With nothing stored the type supplies the strength: 60 for type 3, 80 for type 5,
        // whatever the id.
        StrengthManager manager = StrengthManager.getInstance();
        assertEquals(60, manager.get("11", 3));
        assertEquals(80, manager.get("11", 5));

        PreferenceStore store = AppContainer.getInstance().getKeyValueStore();
        store.setInt("strength_3", 45);
        store.setInt("strength_11", 25);
        // Type 3 is one value for every id; type 5 is kept per filter id.
        assertEquals(45, manager.get("12", 3));
        assertEquals(25, manager.get("11", 5));
        // Id 12 has no key of its own, so type 5 falls back to its default of 80.
        assertEquals(80, manager.get("12", 5));
    }
}
