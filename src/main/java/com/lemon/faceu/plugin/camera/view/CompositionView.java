package com.lemon.faceu.plugin.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The composition guide over the preview: lines cutting it into thirds both ways.
 */
public class CompositionView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompositionView(Context context) {
        this(context, null);
    }

    public CompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White at alpha 102 of 255, which is about 40 percent opaque.
        linePaint.setColor(Color.argb(102, 255, 255, 255));
        linePaint.setStrokeWidth(1f);
    }

    public void setShowing(boolean showing) {
        setVisibility(showing ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (int i = 1; i < 3; i++) {
            // Float division keeps the lines at exact thirds: on a 1000-pixel width they fall at
            // 333.3 and 666.7.
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, linePaint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, linePaint);
        }
    }
}
