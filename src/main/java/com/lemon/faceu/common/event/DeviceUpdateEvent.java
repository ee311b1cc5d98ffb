/*
 * Payload-free event that copies the public static ID into its inherited id; ID is not final, so
 * reassigning it changes the id of later instances.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class DeviceUpdateEvent extends BaseEvent {

    public static String ID = "event_device_update";
    public DeviceUpdateEvent() {
        id = ID;
    }
}
