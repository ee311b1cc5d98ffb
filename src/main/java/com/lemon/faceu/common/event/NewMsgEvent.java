/*
 * Event carrying a message string, explicitly null until set, with a fixed id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class NewMsgEvent extends BaseEvent {

	public String message = null;

	public NewMsgEvent() {
		id = "NewMsgEvent";
	}
}
