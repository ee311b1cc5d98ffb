/*
 * Event holding a read-only open flag set at construction; it reports its id by overriding getId
 * instead of assigning the id field.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class CompositionEvent extends BaseEvent {

    private boolean open;

    public CompositionEvent(boolean value) {
        open = value;
    }

    @Override
    public String getId() {
        return "CompositionEvent";
    }

    public boolean isOpen(){
        return open;
    }
}
