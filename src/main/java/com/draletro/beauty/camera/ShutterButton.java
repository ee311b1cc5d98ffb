package com.draletro.beauty.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.moru.cdfe.R;

/**
 * The shutter. A tap takes a picture; holding it records a video (or, with long press enabled,
 * takes a send picture on release). While recording a ring fills over the record duration and the
 * recording ends by itself when it is full.
 */
public class ShutterButton extends View {
    /**
     * About one frame at 60 fps.
     */
    private static final long FRAME_INTERVAL = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ShutterListener listener;
    private boolean pressedDown = false;
    private boolean longPressed = false;
    private boolean longPressRefused = false;
    private boolean recording = false;
    private boolean lightStyle = true;
    private boolean busy = false;
    /**
     * 10 s until setRecordDuration is called.
     */
    private float recordDuration = 10000f;
    private long recordStart;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // A release or reset removes this runnable, but a run already queued still finds the
            // shutter let go.
            if (!pressedDown || listener == null) {
                return;
            }
            longPressed = true;
            if (listener.isLongPressEnabled()) {
                // The answer decides whether onShutterLongPressEnd follows on release.
                longPressRefused = listener.onShutterLongPressed();
            } else {
                recording = true;
                recordStart = SystemClock.uptimeMillis();
                listener.onShutterPressed();
                // The ring starts filling on the next frame.
                post(progressRunnable);
            }
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            invalidate();
            if (SystemClock.uptimeMillis() - recordStart >= recordDuration) {
                // Ends the recording itself; pressedDown is cleared, so the finger's later
                // ACTION_UP does nothing.
                release();
            } else {
                postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public ShutterButton(Context context) {
        super(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShutterListener(ShutterListener listener) {
        this.listener = listener;
    }

    /**
     * The longest recording in ms.
     */
    public void setRecordDuration(float duration) {
        recordDuration = duration;
    }

    /**
     * true draws the light ring used over a full-screen preview, false the dark one.
     */
    public void setLightStyle(boolean light) {
        lightStyle = light;
        invalidate();
    }

    /**
     * A busy shutter (a compose is running) ignores presses.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        invalidate();
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // press() may ignore the touch (busy or disabled), yet true keeps the rest of the
                // gesture coming here.
                press();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            // Moves are ignored: sliding off the button does not cancel the press.
            default:
                return true;
        }
    }

    /**
     * Presses the shutter as a touch would; the volume keys use it.
     */
    public void press() {
        // A repeated press while held, such as a held volume key, is dropped.
        if (pressedDown || busy || !isEnabled()) {
            return;
        }
        pressedDown = true;
        longPressed = false;
        longPressRefused = false;
        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    public void release() {
        if (!pressedDown) {
            return;
        }
        pressedDown = false;
        // A release before the long-press timeout cancels it, so the touch counts as a click.
        removeCallbacks(longPressRunnable);
        if (listener == null) {
            return;
        }
        // Recording wins over long press, long press over click.
        if (recording) {
            recording = false;
            removeCallbacks(progressRunnable);
            invalidate();
            listener.onShutterReleased();
        } else if (longPressed) {
            if (!longPressRefused) {
                listener.onShutterLongPressEnd();
            }
        } else {
            listener.onShutterClick();
        }
    }

    /**
     * Back to idle without telling the listener.
     */
    public void reset() {
        // longPressed is left as is; press() clears it.
        pressedDown = false;
        recording = false;
        removeCallbacks(longPressRunnable);
        removeCallbacks(progressRunnable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float stroke = radius * 0.12f;
        int ringColor = getResources().getColor(lightStyle ? R.color.shutter_ring_light : R.color.shutter_ring_dark);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ringColor);
        if (busy || !isEnabled()) {
            // After setColor, which also sets the alpha, or the dimming would be lost.
            paint.setAlpha(128);
        }
        canvas.drawCircle(cx, cy, radius - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(recording ? R.color.shutter_record : R.color.shutter_ring_light));
        // The inner disc shrinks from 0.75 to 0.5 of the radius while recording.
        canvas.drawCircle(cx, cy, radius * (recording ? 0.5f : 0.75f), paint);
        if (recording) {
            // Capped at 1; e.g. 5000 ms into a 10000 ms limit gives 0.5, a 180° arc clockwise from
            // the top.
            float progress = Math.min(1f, (SystemClock.uptimeMillis() - recordStart) / recordDuration);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.shutter_record));
            arcRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
            canvas.drawArc(arcRect, -90f, 360f * progress, false, paint);
        }
    }

    public interface ShutterListener {
        /**
         * Held: a recording starts.
         */
        void onShutterPressed();

        /**
         * Let go, or the record duration ran out: the recording ends.
         */
        void onShutterReleased();

        void onShutterClick();

        /**
         * Held with long press enabled; true refuses it, and no onShutterLongPressEnd follows.
         */
        boolean onShutterLongPressed();

        boolean isLongPressEnabled();

        void onShutterLongPressEnd();
    }
}
