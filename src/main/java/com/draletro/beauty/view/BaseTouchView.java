package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.cache.ScreenUtils;

/**
 * A bitmap drawn through a matrix that subclasses drag, pinch-scale and rotate. Holds the gesture
 * state and the matrix maths they share.
 */
public class BaseTouchView extends View {

    /** Height of the area above the bottom panel, and its height with nothing raised. */
    int upLayoutHeight;
    int defaultUpLayoutHeight;
    /** Size of the content before the matrix. */
    int mWidth;
    int mHeight;
    int layoutWidth;
    /** 0 idle, 1 one finger dragging, 2 two fingers scaling and rotating. */
    int mode;

    /** How much of the content may be dragged past the layout's edges, as a part of its size. */
    float scaleRatio = 0.75f;
    float downX;
    float downY;
    float startDistance;
    float startAngle;

    Bitmap mBitmap;
    Picture mPicture;

    /**
     * Gestures change currentMatrix, while onDraw and isTouchInside use drawMatrix, so a change
     * shows only once it is copied over, as moveBy does.
     */
    Matrix currentMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF pivotPoint = new PointF();

    boolean touchEnabled = true;
    boolean matrixChecked;

    TouchListener touchListener;

    public BaseTouchView(Context context) {
        super(context);
        init();
    }

    public BaseTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        layoutWidth = ScreenUtils.getScreenWidth();
        defaultUpLayoutHeight = ScreenUtils.getScreenHeight();
        upLayoutHeight = defaultUpLayoutHeight;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A null bitmap throws here; the null check in onDraw only covers the time before the
        // first call.
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        invalidate();
    }

    public int getBitmapHeight() {
        return mHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, drawMatrix, null);
        }
    }

    public float getCentrePointX() {
        return mapCentre()[0];
    }

    public float getCentrePointY() {
        return mapCentre()[1];
    }

    private float[] mapCentre() {
        // Centre of the content in view coordinates, e.g. a 200x100 bitmap translated by (50, 0)
        // gives (150, 50).
        float[] point = {mWidth / 2.0f, mHeight / 2.0f};
        currentMatrix.mapPoints(point);
        return point;
    }

    public void moveBy(float dx, float dy) {
        currentMatrix.postTranslate(dx, dy);
        drawMatrix.set(currentMatrix);
        invalidate();
    }

    /**
     * True when the point, mapped back through the drawn matrix, falls on the content.
     */
    public boolean isTouchInside(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, so then no point counts as inside.
        if (!drawMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mWidth && point[1] >= 0 && point[1] <= mHeight;
    }

    /** Distance between the first two fingers. */
    public float getSpacing(MotionEvent event) {
        // Needs at least two pointers down; getX(1) throws when only one finger is down.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Angle in degrees of the line from the first finger to the second, clockwise on screen. */
    public float getAngle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        // atan2 gives -180 to 180, e.g. 90 when the second finger is straight below the first,
        // since screen y grows downward.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * A one-finger move still within 2 dp of its down point is jitter, not a drag.
     */
    public boolean isMoveIgnored(float startX, float startY, float x, float y) {
        // 2 dp in pixels, e.g. 6 px at density 3.
        int slop = ScreenUtils.dpToPx(2);
        // Moves in mode 2 are never ignored.
        return mode != 2 && Math.abs(x - startX) < slop && Math.abs(y - startY) < slop;
    }

    /**
     * Pulls currentMatrix back so no more than scaleRatio of the content lies past the edges of
     * the layout (layoutWidth wide, the screen high). True when it had to move.
     */
    public boolean checkMatrix() {
        RectF rect = new RectF(0, 0, mWidth, mHeight);
        currentMatrix.mapRect(rect);
        // Measured on the mapped bounds, so the allowance grows with scale and rotation.
        float overX = rect.width() * scaleRatio;
        float overY = rect.height() * scaleRatio;
        float dx = 0;
        float dy = 0;
        // Example: content 400 wide at left -350 with ratio 0.75 is allowed down to -300, so dx is
        // 50.
        if (rect.left < -overX) {
            dx = -overX - rect.left;
        } else if (rect.right > layoutWidth + overX) {
            dx = layoutWidth + overX - rect.right;
        }
        // The vertical bound is the screen height, not upLayoutHeight.
        int height = ScreenUtils.getScreenHeight();
        if (rect.top < -overY) {
            dy = -overY - rect.top;
        } else if (rect.bottom > height + overY) {
            dy = height + overY - rect.bottom;
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        // Only currentMatrix moves; drawMatrix keeps the old position until it is copied.
        currentMatrix.postTranslate(dx, dy);
        return true;
    }

    public interface TouchListener {
        void onTouchUp();

        void onClick(int index);
    }
}
