/*
 * Event carrying an integer type, a picture path, a Bitmap and an Activity; the constructor sets
 * only the id, leaving every payload field at its default.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.BaseEvent;

public class SharePicToWeixinEvent extends BaseEvent {
    public int type;
    public String picPath;
    public Bitmap bitmap;
    public Activity activity;

    public SharePicToWeixinEvent() {
        id = "SharePicToWeixinEvent";
    }
}
