/*
 * Event carrying an immutable resume flag; the no-argument constructor delegates with false, so
 * both construction paths set the same id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ReqResumeCameraEvent extends BaseEvent{

    public final boolean resume;

    public ReqResumeCameraEvent(){
        this(false);
    }

    public ReqResumeCameraEvent(boolean resume){
        this.id = "ReqResumeCameraEvent";
        this.resume = resume;
    }
}
