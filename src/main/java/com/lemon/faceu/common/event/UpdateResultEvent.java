/*
 * Event carrying one result string, null until assigned, with a fixed id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class UpdateResultEvent extends BaseEvent {

    public String result;

    public UpdateResultEvent() {
        id = "UpdateResultEvent";
    }
}
