/*
 * Event carrying one long time value; its constructor leaves the inherited id untouched.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class TimeEvent extends BaseEvent {

	public TimeEvent() {
	}

	public long	time;
}
