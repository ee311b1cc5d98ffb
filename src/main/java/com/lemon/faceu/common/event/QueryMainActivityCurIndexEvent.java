/*
 * Event with an integer curIndex field that starts at -1 until some code assigns it, plus a fixed
 * id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class QueryMainActivityCurIndexEvent extends BaseEvent {

    public int curIndex = -1;

    public QueryMainActivityCurIndexEvent() {
        id = "QueryMainActivityCurIndexEvent";
    }
}
