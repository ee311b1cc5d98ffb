package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Event carrying a changed flag, false until set, and whether the new ratio is full screen.
 */
public class CameraRatioChangeEvent extends BaseEvent {

    public boolean changed;

    public boolean fullScreen;

    public CameraRatioChangeEvent() {
        id = "CameraRatioChangeEvent";
    }

}
