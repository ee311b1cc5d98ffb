/*
 * Event carrying title, content, url, an Activity and an integer share type; the no-argument
 * constructor delegates with type 1, so shareType is 1 unless one is given.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareToQQEvent extends BaseEvent{

    public String title;
    public String content;
    public String url;
    public int shareType;

    public Activity activity;

    public ShareToQQEvent() {
        this(1);
    }

    public ShareToQQEvent(int type) {
        id = "ShareToQQEvent";
        shareType = type;
    }
}
