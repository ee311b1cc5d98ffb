/*
 * RelativeLayout that classifies each touch at release as a swipe left, swipe down, swipe right or
 * click, and reports it to GestureEventListener. ACTION_DOWN stores the start point and time;
 * ACTION_UP checks distance against dp thresholds and direction against a 45 degree cone. The
 * checks run in a fixed order and the first match wins. Every event still goes to RelativeLayout,
 * whose return value decides whether later events arrive.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.sdk.utils.Logger;

public class GestureRelativeLayout extends RelativeLayout {
    PointF downPoint;
    GestureEventListener gestureListener;
    long downTime;
    /**
     * Minimum travel is 20 dp sideways for a left or right swipe and 90 dp downward for a swipe
     * down; a click must move less than clickSlop (10 dp) on each axis.
     */
    int minSwipeX;
    int minSwipeY;
    int clickSlop;
    /**
     * Largest allowed deviation, in degrees, from the ideal swipe direction.
     */
    int angleThreshold;

    public GestureRelativeLayout(Context context) {
        this(context, null);
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        downPoint = new PointF();
        minSwipeX = ScreenUtils.dpToPx(20);
        minSwipeY = ScreenUtils.dpToPx(90);
        clickSlop = ScreenUtils.dpToPx(10);
        angleThreshold = 45;
    }

    public void setOnGestureEventListener(GestureEventListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                // Wall-clock time, compared at release against the 500 ms and 300 ms limits.
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                // A hold of 500 ms or longer produces no gesture.
                if (System.currentTimeMillis() - downTime >= 500) {
                    return super.onTouchEvent(event);
                }

                // Angles come from atan2 of the vector from the release point back to the down
                // point: a pure leftward swipe gives 0 degrees, a downward one -90, and a
                // rightward one plus or minus 180, which angleRight folds to 0.
                float angleLeft = angleDiff(downPoint, event, 0);
                float angleDown = angleDiff(downPoint, event, -90);
                float angleRight = 180 - angleFromHorizontal(downPoint, event);
                // Left is tested first, so a diagonal that fits two cones reports left; moving 100
                // dp left and 30 dp down gives atan2(-30, 100), about -17 degrees, inside the
                // cone.
                if (downPoint.x - event.getX() > minSwipeX && angleLeft < angleThreshold) {
                    if (gestureListener != null) {
                        gestureListener.onSwipeLeft();
                    }
                } else if (event.getY() - downPoint.y > minSwipeY && angleDown < angleThreshold) {
                    if (gestureListener != null) {
                        gestureListener.onSwipeDown();
                    }
                } else if (event.getX() - downPoint.x > minSwipeX && angleRight < angleThreshold) {
                    if (gestureListener != null) {
                        gestureListener.onSwipeRight();
                    }
                } else if (System.currentTimeMillis() - downTime < 300 &&
                        Math.abs(downPoint.x - event.getX()) < clickSlop &&
                        Math.abs(downPoint.y - event.getY()) < clickSlop) {
                    if (gestureListener != null) {
                        gestureListener.onClick();
                    }
                }

                break;

            default:
                break;
        }

        // If the base handling returns false for ACTION_DOWN, the framework sends this view no
        // ACTION_UP, so gestures need the layout to accept touches, for example by being
        // clickable.
        return super.onTouchEvent(event);
    }

    /**
     * Absolute difference in degrees between direction and the angle of the vector from the
     * release point to the down point; it logs and returns 0 when either input is null.
     */
    float angleDiff(PointF touchDown, MotionEvent upEvent, float direction) {
        if (touchDown == null) {
            Logger.e("GestureRelativeLayout", "Touch point is null");
            return 0.0f;
        }

        if (upEvent == null) {
            Logger.e("GestureRelativeLayout", "MotionEvent is null");
            return 0.0f;
        }

        return Math.abs(direction - (float) Math.toDegrees(Math.atan2(touchDown.y - upEvent.getY(0), touchDown.x - upEvent.getX(0))));
    }

    /**
     * Absolute atan2 angle of the same vector, from 0 to 180 degrees; on null input it logs and
     * returns 0, which angleRight turns into 180 and so fails the right cone.
     */
    float angleFromHorizontal(PointF touchDown, MotionEvent upEvent) {
        if (touchDown == null) {
            Logger.e("GestureRelativeLayout", "Touch point is null");
            return 0.0f;
        }

        if (upEvent == null) {
            Logger.e("GestureRelativeLayout", "MotionEvent is null");
            return 0.0f;
        }

        return Math.abs((float) Math.toDegrees(Math.atan2(touchDown.y - upEvent.getY(0), touchDown.x - upEvent.getX(0))));
    }

    /**
     * Each callback comes at ACTION_UP, at most one per gesture.
     */
    public interface GestureEventListener {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeDown();

        void onClick();
    }
}
