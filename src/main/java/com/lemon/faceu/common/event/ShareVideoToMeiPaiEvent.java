/*
 * Event carrying a video path and an Activity, both null until the sender assigns them.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareVideoToMeiPaiEvent extends BaseEvent {
    public String videoPath;
    public Activity activity;

    public ShareVideoToMeiPaiEvent() {
        id = "ShareVideoToMeiPaiEvent";
    }
}
