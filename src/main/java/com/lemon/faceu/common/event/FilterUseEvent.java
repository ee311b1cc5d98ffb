/*
 * Event carrying a filter path and index, both set by the sender after construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class FilterUseEvent extends BaseEvent {

    public String filterPath;

    public int filterIndex;

    public FilterUseEvent() {
        id = "FilterUseEvent";
    }
}
