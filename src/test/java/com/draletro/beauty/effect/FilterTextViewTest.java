package com.draletro.beauty.effect;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.FilterSwitchEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter name label shows the switched-to name, then hides itself 800 ms later.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTextViewTest {

    @Before
    public void setUp() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheNameThenHidesAfter800ms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterTextView label = new FilterTextView(activity);
        activity.setContentView(label);
        // Starts hidden so showText's switch to VISIBLE can be seen.
        label.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();

        label.showText("Vivid", FilterSwitchEvent.DIRECTION_NEXT);
        assertEquals("Vivid", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());

        // At 700 ms the label is still shown; by 900 ms the 800 ms hide has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, label.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, label.getVisibility());

        // A direction other than the known ones still shows the text.
        label.showText("Mono", "unknown");
        assertEquals(View.VISIBLE, label.getVisibility());
        // dismiss hides at once, without waiting the 800 ms.
        label.dismiss();
        assertEquals(View.GONE, label.getVisibility());
    }
}
