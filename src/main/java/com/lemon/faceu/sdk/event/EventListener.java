package com.lemon.faceu.sdk.event;

/**
 * Receives the events posted under the name it is registered with. A listener overrides one of
 * the two forms; returning true consumes the event, so the listeners after it don't get it.
 */
public abstract class EventListener {

    public boolean onEvent(Event event) {
        // Unless this form is overridden, an event that is not a BaseEvent throws
        // ClassCastException here.
        return onEvent((BaseEvent) event);
    }

    public boolean onEvent(BaseEvent event) {
        return false;
    }
}
