/*
 * Event holding an immutable boolean set at construction and read through getOriginalStyle; its id
 * comes from an overridden getId, not the id field.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class OriginalStyleEvent extends BaseEvent {

    private boolean originalStyle;

    public OriginalStyleEvent(boolean value){
        originalStyle = value;
    }

    public boolean getOriginalStyle(){
        return originalStyle;
    }

    @Override
    public String getId() {
        return "OriginalStyleEvent";
    }
}
