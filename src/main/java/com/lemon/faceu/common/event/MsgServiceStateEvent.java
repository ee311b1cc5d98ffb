/*
 * Event carrying an integer progress value, zero unless set, with a fixed id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class MsgServiceStateEvent extends BaseEvent {

    public int progress = 0;

    public MsgServiceStateEvent() {
        id = "MsgServiceStateEvent";
    }
}
