package com.lemon.faceu.common.core;

import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerNetworkTest {

    /**
     * The listener treats progress 1 as available and 0 as unavailable.
     */
    private static NetworkStateChangeEvent event(int progress) {
        NetworkStateChangeEvent event = new NetworkStateChangeEvent();
        event.progress = progress;
        return event;
    }

    @Test
    public void networkEventsReachRegisteredListenersUntilUnregistered() {
        final List<String> heard = new ArrayList<>();
        ForegroundTracker.Listener listener = new ForegroundTracker.Listener() {
            @Override
            public void onNetworkAvailable() {
                heard.add("available");
            }

            @Override
            public void onNetworkUnavailable() {
                heard.add("unavailable");
            }
        };
        ForegroundTracker.getInstance().register(listener);
        // Nothing idles the looper between these posts, so delivery must happen within post.
        EventBus.getInstance().post(event(1));
        EventBus.getInstance().post(event(0));
        ForegroundTracker.getInstance().unregister(listener);
        // After unregister, this event must not reach the listener.
        EventBus.getInstance().post(event(1));
        assertEquals(Arrays.asList("available", "unavailable"), heard);
    }
}
