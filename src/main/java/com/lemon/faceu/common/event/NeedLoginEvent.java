/*
 * Payload-free event; its constructor only sets the inherited id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class NeedLoginEvent extends BaseEvent {

	public NeedLoginEvent() {
		id = "NeedLoginEvent";
	}
}
