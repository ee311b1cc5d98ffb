/*
 * Event storing a private integer action given at construction, plus a fixed inherited id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class UserPresenceEvent extends BaseEvent {

    private int action;

    public UserPresenceEvent(int action){
        this.action = action;
        id = "UserPresenceEvent";
    }
}
