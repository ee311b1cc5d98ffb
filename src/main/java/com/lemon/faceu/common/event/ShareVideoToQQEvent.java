/*
 * Event carrying video and cover paths, an Activity and an integer type, with only the id set at
 * construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareVideoToQQEvent extends BaseEvent {
    public String videoPath;
    public String coverPath;

    public Activity activity;

    public int type;

    public ShareVideoToQQEvent() {
        id = "ShareVideoToQQEvent";
    }
}
