package com.draletro.beauty.effect;

import android.os.Looper;
import android.view.View;

import com.lemon.faceu.common.core.AppContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter button forwards its press, hides at once and shows again on the next looper pass.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterBtnViewTest {

    @Before
    public void setUp() {
        // AppContainer is set up before the view is built.
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        AppContainer.getInstance().loadLastLoginInfo();
    }

    @Test
    public void forwardsThePressAndHidesAndShows() {
        // Built on the application context; clicking and visibility need no activity.
        FilterBtnView button = new FilterBtnView(RuntimeEnvironment.getApplication());
        final List<View> clicked = new ArrayList<>();
        button.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });

        button.getBtnSwitchFilter().performClick();
        assertEquals(1, clicked.size());
        // The listener gets the inner switch button, not the FilterBtnView itself.
        assertEquals(button.getBtnSwitchFilter(), clicked.get(0));

        button.hide();
        assertEquals(View.INVISIBLE, button.getVisibility());
        button.show();
        // show() does not change visibility at once; it takes effect when the looper runs the
        // posted work.
        assertEquals(View.INVISIBLE, button.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
