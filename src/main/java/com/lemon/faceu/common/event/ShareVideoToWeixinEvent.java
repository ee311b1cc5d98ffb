/*
 * Event carrying a Bitmap, an integer type, a cover path and an Activity; the constructor sets
 * only the id, leaving the payload fields at their defaults.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareVideoToWeixinEvent extends BaseEvent {
    public Bitmap bitmap;
    public int type;
    public String coverPath;
    public Activity activity;

    public ShareVideoToWeixinEvent() {
        id = "ShareVideoToWeixinEvent";
    }
}
