/*
 * Places a text bitmap through BaseTouchView's matrices and handles one-finger drag and two-finger
 * pinch-scale-rotate, reporting each tap as onClick(0). centerImage, setLocation and
 * setStartLocation each set the on-screen position. setStartLocation also records how far it moved
 * the bitmap so the caller can read the move back through getDistanceX and getDistanceY. Gestures
 * rebuild currentMatrix from the savedMatrix snapshot taken at each down event and copy it into
 * drawMatrix for drawing.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;

public class TextTouchView extends BaseTouchView {

    /**
     * Old translation minus the new start position, recorded by setStartLocation, so translating
     * by (distanceX, distanceY) afterwards returns to the old place.
     */
    float distanceX = 0.0f;
    float distanceY = 0.0f;

    public TextTouchView(Context context) {
        super(context);
        init();
    }

    public TextTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        scaleRatio = 0.6f;
    }

    public float getDistanceX() {
        return distanceX;
    }

    public float getDistanceY() {
        return distanceY;
    }

    public void setUpLayoutHeight(int upLayoutHeight) {
        this.upLayoutHeight = upLayoutHeight;
    }

    /**
     * Centres the bitmap horizontally and puts its centre at 75% of upLayoutHeight when that
     * equals defaultUpLayoutHeight, and at 61.8% otherwise. For example, upLayoutHeight 1000 (not
     * the default) and bitmap height 200 give py2 = 618 - 100 = 518. Without a bitmap, x is 16dp
     * and the top edge goes at that fraction.
     */
    public void centerImage() {
        int px = ScreenUtils.dpToPx(16);
        float defaultYDivide = upLayoutHeight == defaultUpLayoutHeight ? 0.75f : 0.618f;
        int py = 0;
        if (mBitmap != null) {
            px = (ScreenUtils.getScreenWidth() - mBitmap.getWidth()) / 2;
            py = mBitmap.getHeight() / 2;
        }
        int py2 = (int) (upLayoutHeight * defaultYDivide - py);
        // drawMatrix is replaced by a new instance before being set from currentMatrix.
        drawMatrix = new Matrix();
        currentMatrix.setTranslate(px, py2);
        drawMatrix.set(currentMatrix);
        invalidate();
    }

    public void setStartLocation(int gravity) {
        float x = ScreenUtils.dpToPx(16);
        // Puts the bitmap's bottom above the screen bottom by the config integer under key 20003
        // (default 0) plus gravity, with the left edge at 16dp.
        float y = ScreenUtils.getScreenHeight() - AppContainer.getInstance().getStorage().getConfig().getInt(20003, 0) - getBitmapHeight() - gravity;
        float[] values = new float[9];
        currentMatrix.getValues(values);
        // Reads only the translation entries, so any scale or rotation is ignored when measuring
        // the move.
        float transX = values[0] * 0 + values[1] * 0 + values[2];
        float transY = values[3] * 0 + values[4] * 0 + values[5];
        distanceX = transX - x;
        distanceY = transY - y;
        // postTranslate shifts the bitmap without discarding its current scale or rotation.
        currentMatrix.postTranslate(x - transX, y - transY);
        drawMatrix.set(currentMatrix);
        invalidate();
    }

    public void setLocation(float y) {
        // Resets the matrix to a pure translation, dropping any scale or rotation, and needs
        // mBitmap to be set. The absolute value keeps x non-negative: layout 1080 with bitmap 1200
        // gives 60.
        float x = Math.abs(layoutWidth - mBitmap.getWidth()) / 2.0f;
        currentMatrix.setTranslate(x, y);
        drawMatrix.set(currentMatrix);
        invalidate();
    }

    /**
     * Handles touch like a drag-and-pinch sticker without any editing state. A down outside
     * returns false, pinch transforms about the first pointer, and a tap under 2dp that ends
     * inside reports onClick(0).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(drawMatrix);
                if (isTouchInside(event.getX(), event.getY())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = 2;
                downX = event.getX(0);
                downY = event.getY(0);
                startDistance = getSpacing(event);
                startAngle = getAngle(event);
                savedMatrix.set(drawMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoveIgnored(downX, downY, event.getX(0), event.getY(0))) {
                    return false;
                }
                if (mode == 2) {
                    pivotPoint.set(event.getX(0), event.getY(0));
                    currentMatrix.set(savedMatrix);
                    float scaleAngle = getAngle(event) - startAngle;
                    float scale = getSpacing(event) / startDistance;
                    currentMatrix.postTranslate(event.getX(0) - downX, event.getY(0) - downY);
                    currentMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
                    currentMatrix.postRotate(scaleAngle, pivotPoint.x, pivotPoint.y);
                    drawMatrix.set(currentMatrix);
                    invalidate();
                } else if (mode == 1) {
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    matrixChecked = checkMatrix();
                    drawMatrix.set(currentMatrix);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (null != touchListener) {
                    touchListener.onTouchUp();
                }
                if (mode == 1
                        && (Math.abs(event.getX() - downX) < ScreenUtils.dpToPx(2))
                        && (Math.abs(event.getY() - downY) < ScreenUtils.dpToPx(2))
                        && isTouchInside(event.getX(), event.getY())
                        && (touchListener != null)) {
                    touchListener.onClick(0);
                }
                // Mode resets on every up so that the next gesture starts fresh.
                mode = 0;
                break;
        }
        return true;
    }
}
