package com.lemon.faceu.plugin.camera.misc;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GestureBgLayoutTest {

    /**
     * Callbacks are recorded in the order they arrive, so the asserts check order as well as
     * presence.
     */
    private final List<String> heard = new ArrayList<>();

    private final GestureBgLayout.GestureListener listener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(MotionEvent event) {
            heard.add("tap");
            return true;
        }

        @Override
        public void onTouchStart() {
            heard.add("start");
        }

        @Override
        public void onScale(float factor) {
            heard.add("scale");
        }

        @Override
        public void onSlideStart() {
            heard.add("slideStart");
        }

        @Override
        public void onSlideEnd() {
            heard.add("slideEnd");
        }

        @Override
        public void onActionUp() {
            heard.add("up");
        }

        @Override
        public void onPinchBegin() {
            heard.add("pinchBegin");
        }

        @Override
        public void onPinchEnd() {
            heard.add("pinchEnd");
        }
    };

    /**
     * Down time and event time are uptime milliseconds; metaState is 0.
     */
    private static MotionEvent touch(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    @Test
    public void tapAndSlideReachTheListenerAndNothingWithoutOne() {
        GestureBgLayout layout = new GestureBgLayout(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // With no listener set, the down is not consumed.
        assertFalse(layout.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 10, 10)));

        layout.setGestureLsn(listener);
        layout.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 10, 10));
        layout.onTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 10, 10));
        // Runs whatever the touch left queued on the main looper, so anything delivered through it
        // is in heard before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("tap", "up"), heard);

        heard.clear();
        // A fresh gesture with its own down time, 1000 ms after the first, so it is not read as
        // part of the tap.
        layout.onTouchEvent(touch(t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 10, 10));
        // A 290-pixel vertical move (y 10 to 300) with x fixed counts as a slide.
        layout.onTouchEvent(touch(t + 1000, t + 1100, MotionEvent.ACTION_MOVE, 10, 300));
        layout.onTouchEvent(touch(t + 1000, t + 1200, MotionEvent.ACTION_UP, 10, 300));
        // A slide gives no tap, and in neither gesture is onTouchStart heard.
        assertEquals(Arrays.asList("slideStart", "slideEnd", "up"), heard);
    }
}
