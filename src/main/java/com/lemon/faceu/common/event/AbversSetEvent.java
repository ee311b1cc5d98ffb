/*
 * Event carrying one string value from its constructor; the constructor also sets the inherited
 * id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class AbversSetEvent extends BaseEvent {

    public String abversValue;

    public AbversSetEvent(String abversValue){
        this.abversValue = abversValue;
        id = "AbversSetEventextends";
    }
}
