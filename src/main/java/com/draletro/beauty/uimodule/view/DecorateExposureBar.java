package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An upright exposure slider: a line with a sun-like thumb. The level runs from 0 at the top to
 * 100 at the bottom and starts in the middle.
 */
public class DecorateExposureBar extends View {
    public static final int MAX_LEVEL = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level = MAX_LEVEL / 2;
    private OnLevelChangeListener listener;

    public DecorateExposureBar(Context context) {
        super(context);
    }

    public DecorateExposureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // The level is clamped to 0..100, and the listener is not told.
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouched();
                }
                updateLevel(event.getY());
                // Every event returns true, including down, so the view keeps receiving the moves
                // and the up of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateLevel(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before onLevelChangeEnd, so the end level includes
                // it.
                updateLevel(event.getY());
                if (listener != null) {
                    listener.onLevelChangeEnd(level);
                }
                return true;
            default:
                return true;
        }
    }

    private void updateLevel(float y) {
        float thumb = getThumbRadius();
        float track = getHeight() - 2 * thumb;
        // The track runs between one thumb radius from each end. With width 30 (thumb 10) and
        // height 220 (track 200), y=110 gives 100/200*100 = 50. A view too short for a track
        // leaves the level as it is.
        int newLevel = track <= 0 ? level : Math.round((y - thumb) / track * MAX_LEVEL);
        // Touches beyond either end clamp to 0 or 100.
        newLevel = Math.max(0, Math.min(MAX_LEVEL, newLevel));
        // Repeated positions at the same level don't reach onLevelChanged.
        if (newLevel != level) {
            level = newLevel;
            invalidate();
            if (listener != null) {
                listener.onLevelChanged(level);
            }
        }
    }

    private float getThumbRadius() {
        return getWidth() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float thumb = getThumbRadius();
        // This is the inverse of updateLevel: level 0 puts the thumb centre one radius below the
        // top, and 100 puts it one radius above the bottom.
        float cy = thumb + (getHeight() - 2 * thumb) * level / MAX_LEVEL;
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2f);
        // Both lines stop one thumb radius from the centre, leaving a gap around the circles.
        canvas.drawLine(cx, 0, cx, cy - thumb, paint);
        canvas.drawLine(cx, cy + thumb, cx, getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, thumb * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, thumb * 0.45f, paint);
    }

    public interface OnLevelChangeListener {
        void onLevelChanged(int level);

        void onLevelChangeEnd(int level);

        /**
         * The bar was touched; it should stay on screen.
         */
        void onTouched();
    }
}
