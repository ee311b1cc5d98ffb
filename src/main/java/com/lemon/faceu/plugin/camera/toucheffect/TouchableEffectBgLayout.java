package com.lemon.faceu.plugin.camera.toucheffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;

/**
 * The touch layer of an effect that reacts to touches. It is shown only while such an effect is
 * on and is sized to the part of the preview the effect covers; a touch offset moves its touches
 * into the coordinates the effect uses.
 */
public class TouchableEffectBgLayout extends GestureBgLayout {
    private int offsetX;
    private int offsetY;

    public TouchableEffectBgLayout(Context context) {
        super(context);
    }

    public TouchableEffectBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Added to every touch's x and y before the gesture detectors see it.
     */
    public void setTouchOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same event object goes on through dispatch, so the offset is undone after handling.
        event.offsetLocation(offsetX, offsetY);
        boolean handled = super.onTouchEvent(event);
        event.offsetLocation(-offsetX, -offsetY);
        return handled;
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params, the size is not applied.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
