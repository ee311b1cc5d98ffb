/*
 * Event carrying title, content and url strings, all null until the sender assigns them.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShareToCircleEvent extends BaseEvent {

    public String title;
    public String content;
    public String url;

    public ShareToCircleEvent() {
        id = "ShareToCircleEvent";
    }
}
