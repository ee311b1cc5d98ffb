/*
 * Event carrying an Activity and a Uri field that is null by default, alongside a shared constant
 * Uri parsed once when the class loads.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.net.Uri;

import com.lemon.faceu.sdk.event.BaseEvent;

public class PayAttentionToWeiboEvent extends BaseEvent{

    public static final Uri WEIBO_URI =  Uri.parse("sinaweibo://userinfo?uid=1000000001");

    public Uri weiboUri = null;
    public Activity activity;

    public PayAttentionToWeiboEvent() {
        id = "PayAttentionToWeiboEvent";
    }
}
