package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round save button: a circle in its normal colour with the image of its state, start,
 * processing, success or error. finishWithResult shows the result image, and once the result has
 * been shown (RESULT_DURATION_MS) the listener's end gets the result.
 */
public class StatusCircleView extends View {
    private static final long RESULT_DURATION_MS = 800L;
    private static final int STATE_START = 0;
    private static final int STATE_PROCESSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_ERROR = 3;

    /**
     * Told when a result has been shown: true for success.
     */
    public interface OnStatusListener {
        void end(boolean enable);
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] images = new int[4];
    private int state = STATE_START;
    private boolean running;
    private OnStatusListener listener;

    public StatusCircleView(Context context) {
        super(context);
    }

    public StatusCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalBgColor(int colorRes) {
        bgPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setStartImage(int resId) {
        images[STATE_START] = resId;
        invalidate();
    }

    public void setProcessingImage(int resId) {
        images[STATE_PROCESSING] = resId;
        invalidate();
    }

    public void setSuccessImage(int resId) {
        images[STATE_SUCCESS] = resId;
        invalidate();
    }

    public void setEndErrImage(int resId) {
        images[STATE_ERROR] = resId;
        invalidate();
    }

    public void setStatusListener(OnStatusListener listener) {
        this.listener = listener;
    }

    /** True once the button has left its start state (processing or showing a result). */
    public boolean isRunningState() {
        return state != STATE_START;
    }

    /** True while a result is being shown, before the listener is told. */
    public boolean isRunning() {
        return running;
    }

    public void reset() {
        running = false;
        state = STATE_START;
        invalidate();
    }

    public void finishWithResult(final boolean success) {
        state = success ? STATE_SUCCESS : STATE_ERROR;
        running = true;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                running = false;
                if (listener != null) {
                    listener.end(success);
                }
            }
        }, RESULT_DURATION_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, bgPaint);
        if (images[state] != 0) {
            Drawable image = ContextCompat.getDrawable(getContext(), images[state]);
            if (image != null) {
                image.setBounds(0, 0, w, h);
                image.draw(canvas);
            }
        }
    }
}
