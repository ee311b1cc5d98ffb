/*
 * Event carrying an array of float landmark points and one integer face point; its id is the
 * class's simple name, held once in ID.
 */
package com.lemon.faceu.common.event;

import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.sdk.event.BaseEvent;

public class LandmarkPointsEvent extends BaseEvent {

	public static final String ID = LandmarkPointsEvent.class.getSimpleName();

	public PointF[] landmarkPoints;
	public Point facePoint;

	public LandmarkPointsEvent() {
		this.id = ID;
	}
}
