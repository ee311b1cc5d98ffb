/*
 * Payload-free event; its constructor only sets the inherited id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class HideSettingContentEvent extends BaseEvent{

    public HideSettingContentEvent(){
        id = "HideSettingContentEvent";
    }

}
