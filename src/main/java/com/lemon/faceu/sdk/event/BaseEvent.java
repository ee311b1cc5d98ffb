package com.lemon.faceu.sdk.event;

/**
 * Base of the app's events: each subclass sets {@link #id} to the name its listeners register
 * under, or overrides {@link #getId()}.
 */
public class BaseEvent implements Event {

    protected String id;

    @Override
    public String getId() {
        // Null when a subclass sets no id, and EventBus.post then delivers the event to nobody.
        return id;
    }
}
