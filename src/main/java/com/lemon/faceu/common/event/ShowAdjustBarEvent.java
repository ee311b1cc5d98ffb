/*
 * Event carrying a visible flag and an integer progress, exposed both as public fields and through
 * plain getters, with a fixed id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class ShowAdjustBarEvent extends BaseEvent {

	public boolean	visible;
	public int		progress;

	public ShowAdjustBarEvent() {
		id = "ShowAdjustBarEvent";
	}

	public boolean isVisible() {
		return visible;
	}

	public int getProgress() {
		return progress;
	}

}
