package com.draletro.beauty.effect;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lemon.faceu.common.core.AppContainer;
import com.moru.cdfe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter tab's button opens the group filter panel into fl_filter_fragment and hides itself;
 * closing the panel hides it and shows the button again.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    @Before
    public void setUp() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        AppContainer.getInstance().loadLastLoginInfo();
    }

    @Test
    public void buttonOpensThePanelAndClosingShowsItAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilterFragment tab = new FilterFragment();
        // commitNow adds the tab at once, so its view and child manager exist before the button is
        // read.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tab).commitNow();
        FilterBtnView button = tab.getFilterBtnView();

        button.getBtnSwitchFilter().performClick();
        // Child transactions run and the looper idles so the panel is added and the button hidden
        // before asserting.
        tab.getChildFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tab.isFilterShowing());
        Fragment panel = tab.getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment);
        // The fragment in fl_filter_fragment is the same instance getFilterView returns.
        assertSame(tab.getFilterView(), panel);
        // Named in full because this package's own FilterFragment is the tab, not the panel.
        assertTrue(panel instanceof com.draletro.beauty.basic.filter.group.FilterFragment);
        assertFalse(panel.isHidden());
        assertEquals(View.INVISIBLE, button.getVisibility());

        // Closing hides the panel rather than removing it, so the same instance is still found
        // below.
        tab.hideFilterBar();
        tab.getChildFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tab.isFilterShowing());
        assertTrue(panel.isHidden());
        // The button is back once the panel is hidden.
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
