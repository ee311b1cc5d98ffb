/*
 * Event carrying a shoot type and a timestamp that both start at -1, and an enabled flag that
 * starts true.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShootActionEvent extends BaseEvent {

    public int shootType = -1;

    public boolean enabled = true;

    public long timestamp = -1;

    public ShootActionEvent() {
        id = "ShootActionEvent";
    }
}
