package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Event carrying a changed flag, false until set.
 */
public class CameraRatioChangeEvent extends BaseEvent {

    public boolean changed;

    public CameraRatioChangeEvent() {
        id = "CameraRatioChangeEvent";
    }

}
