package com.draletro.beauty.basic.filter.strength;

import android.view.View;

import com.draletro.beauty.filter.FilterSwitcher;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.OriginalStyleEvent;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The style strip hosted like the camera hosts it: a style tap and a looks tap reach the host,
 * the stored pick, the original-style event, the highlight and the looks switcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleFilterFragmentTest {
    /**
     * Collects the original-style flag of every OriginalStyleEvent posted during a test.
     */
    private final List<Boolean> originalStyleEvents = new ArrayList<>();
    private final EventListener styleEvents = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            originalStyleEvents.add(((OriginalStyleEvent) event).getOriginalStyle());
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        StyleStripFixture.seed();
        // The bus outlives each test, so the listener is unregistered in tearDown. Otherwise it
        // would keep collecting another test's events.
        EventBus.getInstance().register("OriginalStyleEvent", styleEvents);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister("OriginalStyleEvent", styleEvents);
    }

    @Test
    public void tappingAStyleAppliesItStoresItAndSelectsItsRow() {
        StyleStripFixture.Host host = new StyleStripFixture.Host();
        StyleFilterFragment fragment = StyleStripFixture.start(host);

        // Row 1 is style 500001.
        StyleStripFixture.row(fragment, 1, R.id.iv_filter_item_icon).performClick();
        StyleStripFixture.idle();

        assertTrue(host.calls.toString(), host.calls.contains("applyStyle 500001 false"));
        // The pick is stored as the id in string form.
        assertEquals("500001", AppContainer.getInstance().getKeyValueStore().getString("user_style_select_id", null));
        assertEquals(1, originalStyleEvents.size());
        // A style tap posts exactly one event, with the original-style flag true.
        assertTrue(originalStyleEvents.get(0));
        // The rebind marks the tapped style, and only it.
        assertTrue(StyleStripFixture.row(fragment, 1, R.id.iv_filter_item_icon).isSelected());
        assertFalse(StyleStripFixture.row(fragment, 0, R.id.iv_filter_item_icon).isSelected());
    }

    @Test
    public void tappingALooksAppliesItHighlightsItAndMovesTheLooksSwitcher() throws Exception {
        StyleStripFixture.Host host = new StyleStripFixture.Host();
        StyleFilterFragment fragment = StyleStripFixture.start(host);
        // The host refreshes the panel when it shows it.
        fragment.refreshFilters();

        // Rows: the three styles, then the looks of group 10.
        StyleStripFixture.tapLooks(fragment, host, 4, StyleStripFixture.LOOKS_B);

        assertTrue(host.calls.toString(), host.calls.contains("applyStyle " + StyleStripFixture.LOOKS_B + " false"));
        assertEquals(String.valueOf(StyleStripFixture.LOOKS_B),
                AppContainer.getInstance().getKeyValueStore().getString("user_style_select_id", null));
        // The effect switch is off: the highlight follows the tap all the same.
        View tapped = StyleStripFixture.row(fragment, 4, R.id.rl_filter_item_content);
        View other = StyleStripFixture.row(fragment, 3, R.id.rl_filter_item_content);
        assertTrue(tapped.isSelected());
        assertFalse(other.isSelected());
        // A switcher built afresh from stored group 10 reports LOOKS_B, so the tap's pick was
        // stored where the switcher reads it.
        FilterSwitcher switcher = new FilterSwitcher(StyleStripFixture.storedGroup(10L), true);
        assertEquals(Long.valueOf(StyleStripFixture.LOOKS_B), switcher.getCurrentFilter().getId());
    }
}
