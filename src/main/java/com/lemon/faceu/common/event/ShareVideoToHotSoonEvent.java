/*
 * Event carrying a Bitmap, a file path and an Activity; only the id is set at construction, and
 * the sender fills in the rest.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareVideoToHotSoonEvent extends BaseEvent {
    public Bitmap bitmap;
    public String filePath;
    public Activity activity;

    public ShareVideoToHotSoonEvent() {
        id = "ShareVideoToHotSoonEvent";
    }
}
