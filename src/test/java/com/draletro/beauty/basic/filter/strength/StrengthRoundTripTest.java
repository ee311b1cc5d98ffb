package com.draletro.beauty.basic.filter.strength;

import android.widget.RadioButton;

import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.strength.StrengthManager;
import com.moru.cdfe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A looks strength set on the style panel's bar reaches the looks filter, is saved in the one
 * strength store, and comes back when the tabs are switched away and back.
 */
@RunWith(RobolectricTestRunner.class)
public class StrengthRoundTripTest {

    @Before
    public void setUp() throws Exception {
        StyleStripFixture.seed();
    }

    /**
     * Reads a private field by reflection, so the named fields must keep these names.
     */
    private static Object field(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void barStrengthIsAppliedSavedAndRestoredByTheTabs() throws Exception {
        StyleStripFixture.Host host = new StyleStripFixture.Host();
        // The recording filter is registered under type 15, the same type the strength store is
        // read with below.
        StyleStripFixture.RecordingPiFilter looksFilter = new StyleStripFixture.RecordingPiFilter(
                (int) StyleStripFixture.LOOKS_B, 15, "looks/b");
        host.filters.put(15, looksFilter);
        StyleFilterFragment fragment = StyleStripFixture.start(host);
        fragment.refreshFilters();
        StyleStripFixture.tapLooks(fragment, host, 4, StyleStripFixture.LOOKS_B);
        assertTrue(host.calls.toString(), host.calls.contains("applyStyle " + StyleStripFixture.LOOKS_B + " false"));

        FaceModeLevelAdjustBar bar = (FaceModeLevelAdjustBar) fragment.getView().findViewById(R.id.lv_face_model_adjustor_bar);
        FaceModeLevelAdjustBar.LevelChangeListener barListener = (FaceModeLevelAdjustBar.LevelChangeListener)
                field(bar, FaceModeLevelAdjustBar.class, "levelChangeListener");
        // Calls the bar's listener as a drag ending at 42 would: a level change, then the touch
        // end.
        barListener.onLevelChanged(42);
        barListener.onTouchEnd(42);

        String styleKey = fragment.getStyleKey();
        // The key is the tab prefix followed by the looks id; both stores below are keyed on it.
        assertEquals("Sytle_Filter" + StyleStripFixture.LOOKS_B, styleKey);
        assertEquals(42, looksFilter.lastStrength());
        assertEquals(42, StrengthManager.getInstance().get(styleKey, 15));
        assertEquals(42, AppContainer.getInstance().getKeyValueStore().getInt("strength_" + styleKey, -1));

        // The makeup tab has nothing saved: the looks default (70).
        ((RadioButton) fragment.getView().findViewById(R.id.radio_beauty)).performClick();
        assertEquals("Sytle_Makeup", looksFilter.getKey());
        assertEquals(70, looksFilter.lastStrength());
        assertEquals(70, field(bar, FaceModeLevelAdjustBar.class, "level"));
        // The last tab is stored as 1 for the makeup tab and 0 for the filter tab.
        assertEquals(1, AppContainer.getInstance().getKeyValueStore().getInt("sys_last_style_slide_type", -1));

        ((RadioButton) fragment.getView().findViewById(R.id.radio_filter)).performClick();
        assertEquals("Sytle_Filter", looksFilter.getKey());
        assertEquals(42, looksFilter.lastStrength());
        assertEquals(42, field(bar, FaceModeLevelAdjustBar.class, "level"));
        assertEquals(0, AppContainer.getInstance().getKeyValueStore().getInt("sys_last_style_slide_type", -1));
    }
}
