package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Event carrying an effect id, path and name, and a time.
 */
public class EffectChangeEvent extends BaseEvent {

	public EffectChangeEvent() {
		id = "EffectChangeEvent";
	}

	public long		effectId;
	public String	effectPath;
	public String	effectName;
	public long		time;
}
