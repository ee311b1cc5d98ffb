/*
 * Event carrying a Context and a tab name that defaults to an empty string rather than null.
 */
package com.lemon.faceu.common.event;

import android.content.Context;

import com.lemon.faceu.sdk.event.BaseEvent;

public class StartMainActivityEvent extends BaseEvent {

    public String tabName = "";
    public Context context;

    public StartMainActivityEvent() {
        id = "StartMainActivityEvent";
    }
}
