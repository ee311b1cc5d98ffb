/*
 * Draws freehand strokes and dots with the finger onto an offscreen bitmap, and keeps each
 * finished stroke so the newest can be undone. A touch goes DOWN, MOVE, UP: DOWN creates a new
 * Path, Paint and StrokePath in the current color, MOVE adds smoothed curve segments, and UP
 * either stamps a dot or draws the path into the bitmap and stores the stroke. onDraw shows the
 * bitmap with the unfinished path on top. undo clears the bitmap and replays the remaining
 * strokes. Listeners hear when drawing starts, when a stroke ends, and which color is now last.
 */
package com.draletro.beauty.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.cache.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {

    int paintColor = Color.parseColor("#ffffff");
    /**
     * Minimum movement, 1dp, needed to add a new curve point; it is also the limit below which a
     * touch counts as a dot.
     */
    static final float touchSlop = ScreenUtils.dpToPx(1);

    float downX, downY;
    float upX, upY;
    boolean touchEnabled = false;

    /**
     * While true, the start listener fires on the next long enough drag; this view only clears it.
     */
    public boolean drawStartPending = true;

    int screenWidth;
    int screenHeight;
    /**
     * Screen-sized bitmap holding all finished strokes; bitmapCanvas draws into it.
     */
    Bitmap mBitmap;

    Canvas bitmapCanvas;
    Paint bitmapPaint;
    Paint mPaint;
    Path path;
    float lastX;
    float lastY;

    float dotRadius;
    int strokeWidth;

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            // When the context is an Activity, its screen height replaces the display-metrics
            // height.
            screenHeight = ScreenUtils.getScreenHeight(activity);
        }
        mBitmap = createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(mBitmap);
        dotRadius = ScreenUtils.dpToPx(4);
        strokeWidth = ScreenUtils.dpToPx(6);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        // Placeholder paint; each DOWN replaces it with a new one in the chosen color.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF000000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);

        strokes = new ArrayList<>();
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setTouchAble(boolean able) {
        touchEnabled = able;
    }

    /**
     * Finished strokes in order. undo removes from the end, and getDrawPath returns this list
     * object itself.
     */
    List<StrokePath> strokes;
    public List<StrokePath> getDrawPath() {
        return strokes;
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
        // path is null between strokes, so only the bitmap is shown then.
        if (path != null)
            canvas.drawPath(path, mPaint);
    }

    /**
     * Records the down point as the path start, as the reference for the dot test, and as the
     * stroke's position for dot replay.
     */
    private void moveStart(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        downX = x;
        downY = y;

        currentStroke.x = x;
        currentStroke.y = y;
    }

    /**
     * Adds a quadratic segment only when the finger has moved at least touchSlop on some axis. The
     * control point is the previous accepted point and the end is the midpoint: from (0,0) to
     * (10,4) the segment ends at (5,2), which rounds off corners.
     */
    private void extendPath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= touchSlop || dy >= touchSlop) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * If the last accepted point is within touchSlop of the down point on both axes, the stroke
     * becomes a filled dot of dotRadius at the down point (type 1). Otherwise it is closed with a
     * line to the last point and drawn (type 0). The style is set on the stroke's own paint, so
     * undo replays it the same way. Clearing mPaint and path ends the live preview until the next
     * DOWN.
     */
    private void finishStroke() {
        upX = lastX;
        upY = lastY;
        if (Math.abs(downX - upX) < touchSlop && Math.abs(downY - upY) < touchSlop) {
            currentStroke.type = 1;
            mPaint.setStyle(Paint.Style.FILL);
            bitmapCanvas.drawCircle(downX, downY, dotRadius, mPaint);
        } else {
            currentStroke.type = 0;
            mPaint.setStyle(Paint.Style.STROKE);
            path.lineTo(lastX, lastY);
            bitmapCanvas.drawPath(path, mPaint);
        }
        strokes.add(currentStroke);
        mPaint = null;
        path = null;
    }

    /**
     * Swaps in a blank bitmap, drops the newest stroke, reports the color of the stroke that is
     * now last (0 when none remain), and redraws the rest in order. undoColorListener must be set
     * whenever a stroke exists.
     */
    public void undo() {
        mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
                Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(mBitmap);
        if (strokes != null && strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            if (strokes != null && strokes.size() > 0) {
                undoColorListener.onUndoColor(strokes.get(strokes.size() - 1).color);
            } else {
                undoColorListener.onUndoColor(0);
            }

            for (StrokePath strokePath : strokes) {
                if (strokePath.type == 0)
                    bitmapCanvas.drawPath(strokePath.path, strokePath.paint);
                else if (strokePath.type == 1)
                    bitmapCanvas.drawCircle(strokePath.x, strokePath.y, dotRadius, strokePath.paint);
            }
            invalidate();
        }
    }

    /**
     * Needs at least one stored stroke, since it reads the list from its end.
     */
    public int getLastColor() {
        return strokes.get(strokes.size() - 1).color;
    }

    OnDrawStartListener drawStartListener;
    OnStrokeFinishListener strokeFinishListener;
    OnUndoColorListener undoColorListener;

    StrokePath currentStroke;

    /**
     * One finished mark: type 0 replays path with paint, and type 1 draws a dot at (x, y). color
     * is the paint color at DOWN.
     */
    private class StrokePath {
        public Path path;
        public Paint paint;
        public int type = 0;
        public int color;
        public float x;
        public float y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch go to views beneath.
        if (!touchEnabled) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();

                currentStroke = new StrokePath();
                currentStroke.path = path;

                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(paintColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(strokeWidth);

                currentStroke.paint = mPaint;
                currentStroke.color = paintColor;
                moveStart(x, y);
                invalidate();

                // Stops parent views from taking over the gesture once a stroke begins.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
                //判断当前长按时间
                if (drawStartPending &&
                        (event.getEventTime() - event.getDownTime() >= 200)) {
                    // Fires on the first move at least 200 ms after the down, and only while
                    // drawStartPending is true; the listener must be set by then.
                    drawStartListener.onDrawStart();
                    drawStartPending = false;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                // Reports the color of the stroke just stored, when a finish listener is set.
                if (strokeFinishListener == null) break;
                if (strokes.size() == 0)
                    strokeFinishListener.onStrokeFinished(0);
                else
                    strokeFinishListener.onStrokeFinished(strokes.get(strokes.size() - 1).color);
                break;
        }

        // Consuming DOWN is what makes the MOVE and UP events of the same gesture arrive here.
        return true;
    }

    /**
     * On an out-of-memory error it runs garbage collection and finalization and tries again, with
     * no retry limit, so it returns only once an allocation succeeds.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e){
            while (result == null) {
                System.gc();
                System.runFinalization();
                try {
                    result = Bitmap.createBitmap(width, height, config);
                } catch (OutOfMemoryError retryError) {
                    // Try again after the next collection.
                }
            }
        }
        return result;
    }

    /**
     * Start and undo listeners are called without a null check, so they must be passed here before
     * drawing or undoing.
     */
    public void setListeners(OnDrawStartListener drawListener, OnStrokeFinishListener finishListener, OnUndoColorListener undoColorLsn) {
        drawStartListener = drawListener;
        strokeFinishListener = finishListener;
        undoColorListener = undoColorLsn;
    }

    public interface OnDrawStartListener {
        void onDrawStart();
    }

    public interface OnStrokeFinishListener {
        void onStrokeFinished(int color);
    }

    public interface OnUndoColorListener {
        void onUndoColor(int color);
    }
}
