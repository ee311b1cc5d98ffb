package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * The empty layer over the camera preview that turns touches into gestures for its listener:
 * single taps, one-finger slides, two-finger pinches, and the final finger going up. onScale gets
 * the total scale of all pinches so far (1 is none, never below 1), which is the camera's zoom
 * level. A double tap's second touch is told as onTouchStart, then onDoubleTap; flings (left,
 * right or vertical) are told too. Without a listener, or while it is told not to intercept, it
 * takes no touches.
 */
public class GestureBgLayout extends RelativeLayout {

    public interface GestureListener {
        boolean onSingleTap(MotionEvent event);

        default void onTouchStart() {
        }

        void onScale(float factor);

        default void onSlideStart() {
        }

        default void onSlideEnd() {
        }

        default void onActionUp() {
        }

        void onPinchBegin();

        void onPinchEnd();

        default void onDoubleTap() {
        }

        default void onFlingLeft() {
        }

        default void onFlingRight() {
        }

        default void onFlingVertical() {
        }
    }

    private GestureListener listener;
    /**
     * True by default. While false, onTouchEvent declines every touch, so nothing reaches the
     * detectors or the listener.
     */
    private boolean interceptEvent = true;
    private boolean sliding;
    private boolean pinching;
    /**
     * Total zoom over all pinches. Nothing in this class resets it, so a new pinch continues from
     * the last level.
     */
    private float scale = 1f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureBgLayout(Context context) {
        this(context, null);
    }

    public GestureBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Android also calls this on the first tap of a double tap, so a single tap is
                // reported before onDoubleTap.
                return listener != null && listener.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onTouchStart();
                    listener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener == null) {
                    return false;
                }
                // Equal speeds count as vertical, and a negative x speed is a swipe to the left.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        listener.onFlingLeft();
                    } else {
                        listener.onFlingRight();
                    }
                } else {
                    listener.onFlingVertical();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A scroll during a pinch starts no slide, and the flag makes onSlideStart fire
                // once per gesture.
                if (!sliding && !pinching && listener != null) {
                    sliding = true;
                    listener.onSlideStart();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinching = true;
                if (listener != null) {
                    listener.onPinchBegin();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: level 1.2 and a pinch factor of 0.5 give 0.6, which is kept at 1; a
                // factor of 1.5 then gives 1.5.
                scale = Math.max(1f, scale * detector.getScaleFactor());
                if (listener != null) {
                    listener.onScale(scale);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                pinching = false;
                if (listener != null) {
                    listener.onPinchEnd();
                }
            }
        });
    }

    public void setGestureLsn(GestureListener listener) {
        this.listener = listener;
    }

    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !interceptEvent) {
            return false;
        }
        // The scale detector runs first so that pinching is already set when the gesture detector
        // reports a scroll for the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Cancel ends the gesture like an up, so an open slide is always closed before onActionUp.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (sliding) {
                sliding = false;
                listener.onSlideEnd();
            }
            listener.onActionUp();
        }
        // Taking the down event is what lets the layout receive the rest of the gesture.
        return true;
    }
}
