/*
 * Event carrying a picture path and an Activity, both null until the sender assigns them.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class SharePicToWeiboEvent extends BaseEvent {
    public String picPath;
    public Activity activity;

    public SharePicToWeiboEvent() {
        id = "SharePicToWeiboEvent";
    }
}
