package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the preview of the current grid: while a composition runs it dims the preview; it
 * draws nothing while inactive (another page is on top).
 */
public class GridStatusView extends View {

    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Starts active, so the cover shows as soon as composing is set.
     */
    private boolean active = true;

    private boolean composing;

    private int cameraRatio;

    public GridStatusView(Context context) {
        this(context, null);
    }

    public GridStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half-transparent black over the whole view.
        coverPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
        invalidate();
    }

    public void update(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active && composing) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
        }
    }
}
