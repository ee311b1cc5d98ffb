/*
 * Event carrying an org.json JSONObject of update info, null until the sender assigns it.
 */
package com.lemon.faceu.common.event;

import org.json.JSONObject;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ForceUpdateEvent extends BaseEvent {

    public JSONObject updateInfo;

    public ForceUpdateEvent() {
        id = "ForceUpdateEvent";
    }
}
