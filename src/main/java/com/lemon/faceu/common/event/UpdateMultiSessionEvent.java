/*
 * Event carrying a list of session id strings, null until assigned; the constructor sets the id.
 */
package com.lemon.faceu.common.event;

import java.util.List;

import com.lemon.faceu.sdk.event.BaseEvent;

public class UpdateMultiSessionEvent extends BaseEvent {

    public List<String> sessionIds;

    public UpdateMultiSessionEvent() {
        id = "UpdateMultiSessionEvent";
    }
}
