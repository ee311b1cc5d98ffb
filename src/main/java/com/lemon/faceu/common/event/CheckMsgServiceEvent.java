/*
 * Event carrying a needCheck flag, false unless the sender sets it, plus a fixed id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class CheckMsgServiceEvent extends BaseEvent {

    public boolean needCheck = false;

    public CheckMsgServiceEvent() {
        id = "CheckMsgServiceEvent";
    }
}
