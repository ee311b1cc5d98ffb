package com.lemon.faceu.sdk.event;

/**
 * Something posted on the {@link EventBus}; it reaches the listeners registered under its id.
 */
public interface Event {

    /**
     * The name that routes the event; a null id reaches no listener.
     */
    String getId();
}
