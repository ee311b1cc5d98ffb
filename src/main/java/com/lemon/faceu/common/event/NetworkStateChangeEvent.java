/*
 * Event carrying an integer progress value that starts at zero, with a fixed id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class NetworkStateChangeEvent extends BaseEvent  {
    public int				progress			= 0;

    public NetworkStateChangeEvent() {
        id = "NetworkStateChangeEvent";
    }

}
