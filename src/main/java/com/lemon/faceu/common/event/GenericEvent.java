/*
 * Payload-free event whose id is the class's simple name, computed once into the static final ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class GenericEvent extends BaseEvent {

    public static final String ID = GenericEvent.class.getSimpleName();

    public GenericEvent() {
        this.id = ID;
    }
}
