/*
 * Payload-free event; its constructor only sets the inherited id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class GoBackgroundEvent extends BaseEvent {

    public GoBackgroundEvent() {
        id = "GoBackgroundEvent";
    }
}
