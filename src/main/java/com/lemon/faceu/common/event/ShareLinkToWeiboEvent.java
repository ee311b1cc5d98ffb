/*
 * Event carrying a link string and an Activity, both assigned by the sender after construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareLinkToWeiboEvent extends BaseEvent {
    public String link;
    public Activity activity;

    public ShareLinkToWeiboEvent() {
        id = "ShareLinkToWeiboEvent";
    }
}
