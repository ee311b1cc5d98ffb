package com.draletro.beauty.webjs.event;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Posted when the H5 entrance data is ready, so the camera page refreshes its H5 button.
 */
public class EntranceEvent extends BaseEvent {

    public EntranceEvent() {
        // This event is identified by this id string.
        id = "H5EntranceDataOkEvent";
    }
}
