/*
 * SeekBar whose touch handling can be switched off with setSeekable. When it is off, or when the
 * base handling throws, onTouchEvent returns false so the event is not consumed; drawing is
 * unchanged.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class FuSeekbar extends SeekBar {

    boolean seekable = true;

    public FuSeekbar(Context context) {
        super(context);
    }
    
    public FuSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Exceptions from the base touch handling are swallowed and reported as an unhandled
		// event.
		if (seekable) {
			try {
				return super.onTouchEvent(event);
			} catch (Exception e) {}
		}
		return false;
    }
    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }
}
