/*
 * Event listener whose onEvent casts every incoming event to NetworkStateChangeEvent and returns
 * false without acting on it.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;

/**
 * used for handling event and filter
 */
public class EventFilter extends EventListener {
    public EventFilter() {
    }

    @Override
    public boolean onEvent(Event event) {
        NetworkStateChangeEvent e = (NetworkStateChangeEvent) event;
        return false;
    }
}
