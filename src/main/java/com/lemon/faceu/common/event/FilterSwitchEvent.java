/*
 * Event carrying a filter id, switch time and direction; direction defaults to DIRECTION_NEXT, and
 * both direction constants are non-final static strings.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class FilterSwitchEvent extends BaseEvent {

    public static String DIRECTION_NEXT = "next";
    public static String DIRECTION_PRE = "pre";

    public String filterId;
    public long switchTime;
    public String direction = DIRECTION_NEXT;

    public FilterSwitchEvent() {
        this.id = "FilterSwitchEvent";
    }
}
