/*
 * Event carrying one message string; the constructor sets the inherited id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class BroadCastMsgEvent extends BaseEvent {

	public String message;

	public BroadCastMsgEvent() {
		id = "BroadCastMsgEvent";
	}
}
