package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus ring of the camera page: drawn around the point the camera focuses on, it fades out
 * shortly after.
 */
public class CameraFocusView extends View {
    private static final long SHOW_TIME = 800L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the ring at a touch point of this view.
     */
    public void showAt(float x, float y) {
        centerX = x;
        centerY = y;
        showing = true;
        // A new focus restarts the 800 ms hide, so an earlier tap can't hide this ring early.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIME);
        invalidate();
    }

    /**
     * Shows the ring at a point the camera chose, such as a detected face.
     */
    public void showFocus(int x, int y) {
        // The point is used as given, so it must already be in this view's coordinates.
        showAt(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            // 36 dp radius, e.g. 108 px at density 3.
            float radius = 36 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
