package com.lemon.faceu.sdk;

import android.os.Looper;

import com.lemon.faceu.common.event.GoForegroundEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<String> received = new ArrayList<>();

    private EventListener recorder(final String name, final boolean consume) {
        return new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                received.add(name + ":" + event.getId());
                return consume;
            }
        };
    }

    @Test
    public void postReachesOnlyListenersOfTheEventNameUntilUnregistered() {
        // A fresh bus per test, so listeners on the shared instance cannot add entries.
        EventBus bus = new EventBus();
        EventListener foreground = recorder("fg", false);
        bus.register("GoForegroundEvent", foreground);
        // Registered under another name, this listener must stay silent. The event id is the name
        // the listener is registered under.
        bus.addListener("GoBackgroundEvent", recorder("bg", false));

        bus.post(new GoForegroundEvent());
        // Delivery happens inside post.
        assertEquals(1, received.size());
        assertEquals("fg:GoForegroundEvent", received.get(0));

        bus.unregister("GoForegroundEvent", foreground);
        bus.post(new GoForegroundEvent());
        // After unregistering, the same post reaches no one.
        assertEquals(1, received.size());
    }

    @Test
    public void listenerReturningTrueConsumesTheEvent() {
        EventBus bus = new EventBus();
        bus.register("GoForegroundEvent", recorder("first", true));
        // Listeners run in registration order. The first one returning true stops delivery, so
        // this one is never called.
        bus.register("GoForegroundEvent", recorder("second", false));

        bus.post(new GoForegroundEvent());
        assertEquals(1, received.size());
        assertEquals("first:GoForegroundEvent", received.get(0));
    }

    @Test
    public void postOnLooperDeliversWhenTheLooperRuns() {
        EventBus bus = new EventBus();
        bus.register("GoForegroundEvent", recorder("fg", false));
        bus.postOnLooper(new GoForegroundEvent(), Looper.getMainLooper());
        // postOnLooper only queues. Nothing is delivered until the looper runs.
        assertTrue(received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
