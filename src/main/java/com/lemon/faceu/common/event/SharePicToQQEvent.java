/*
 * Event carrying a picture path, an Activity, an integer type and a title, all left at their
 * defaults until assigned.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class SharePicToQQEvent extends BaseEvent {
    public String picPath;
    public Activity activity;

    public int type;

    public String title;

    public SharePicToQQEvent() {
        id = "SharePicToQQEvent";
    }
}
