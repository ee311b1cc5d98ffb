/*
 * Event carrying a video url string and an Activity, both null until the sender assigns them.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareVideoToWeiboEvent extends BaseEvent{

    public String videoUrl;
    public Activity activity;

    public ShareVideoToWeiboEvent() {
        id = "ShareVideoToWeiboEvent";
    }
}
