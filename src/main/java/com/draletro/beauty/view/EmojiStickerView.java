/*
 * Draws a sticker, either a bitmap or a Picture, through a transform matrix and lets the user drag
 * it with one finger or pinch-scale-rotate it with two, using state kept in BaseTouchView
 * (currentMatrix, drawMatrix, savedMatrix, mode, touchEnabled). Each gesture rebuilds
 * currentMatrix from the savedMatrix snapshot taken at the down event and copies it into
 * drawMatrix, which onDraw renders. animateToCenter strips the user's rotation and scale and
 * slides the sticker to a fixed anchor for editing. animateToOrigin is meant to follow it, because
 * it replays the offsets, rotation and scale that animateToCenter stored. Taps and editing changes
 * are reported through touchListener, TouchMoveListener and DownMoveListener.
 */
package com.draletro.beauty.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.cache.BitmapUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.moru.cdfe.R;

public class EmojiStickerView extends BaseTouchView {
    public static final int STICKER_SIZE = ScreenUtils.dpToPx(140);
    public static final int STICKER_MARGIN_BOTTOM = ScreenUtils.dpToPx(380);
    /**
     * Vertical anchor for the sticker centre, fixed in the constructor and used by
     * setFirstLocation and animateToCenter.
     */
    int baseTop;
    /**
     * Per-gesture state: 0 is a plain gesture, 1 means a drag ended editing during this gesture,
     * and 2 means the finger went down while editing; it is reset to 0 on every up.
     */
    int touchState;
    boolean editing;
    //缩放变量，用于编辑完成后恢复
    float savedRotation;
    /**
     * Scale that animateToCenter removed, reapplied by applyListener and reset to 1 when that
     * animation ends.
     */
    float savedScale;
    /**
     * Offset of the sticker centre from the anchor (horizontal middle, baseTop), measured by
     * animateToCenter and replayed by animateToOrigin.
     */
    float centerOffsetX;
    float centerOffsetY;
    /**
     * Stays -1 until setListIndex is called, and is passed to onClick and onSelectionChanged.
     */
    int listIndex;
    /**
     * Destination rectangle for drawPicture when contentType is 1.
     */
    Rect picRect;

    //View内容类型，0：图片内容，1：picture内容
    int contentType;
    long emojiId;

    TouchMoveListener touchMoveListener;
    DownMoveListener downMoveListener;

    public EmojiStickerView(Context context, int heightOffset, int upLayoutHeight) {
        super(context);
        this.upLayoutHeight = upLayoutHeight;
        this.centerOffsetX = 0.0f;
        this.centerOffsetY = 0.0f;
        this.listIndex = -1;
        this.savedScale = 1.0f;
        this.savedRotation = 0.0f;
        this.editing = false;
        this.touchState = 0;
        // Worked example: with a screen height of 1920, margin 1140, size 420 and heightOffset 0,
        // baseTop is 1920 - 1140 - 210 = 570.
        baseTop = ScreenUtils.getScreenHeight() - STICKER_MARGIN_BOTTOM - STICKER_SIZE / 2 - heightOffset;
        scaleRatio = 0.75f;
    }

    public void setTouchMoveLsn(TouchMoveListener l) {
        this.touchMoveListener = l;
    }

    public void setDownMoveLsn(DownMoveListener dl) {
        this.downMoveListener = dl;
    }

    public void setEmojiId(long id) {
        this.emojiId = id;
    }

    /**
     * Returns the id as a decimal string, for example 42 becomes "42".
     */
    public String getEmojiId() {
        return String.valueOf(this.emojiId);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setListIndex(int index) {
        this.listIndex = index;
    }

    public int getListIndex() {
        return this.listIndex;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        // Fits the longer side to STICKER_SIZE and keeps the aspect ratio. With STICKER_SIZE 420,
        // a 200x100 bitmap becomes 420x210 and a 100x200 bitmap becomes 210x420.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            mWidth = STICKER_SIZE;
            mHeight = (int) ((float) STICKER_SIZE / bitmap.getWidth() * bitmap.getHeight());
        } else {
            mHeight = STICKER_SIZE;
            mWidth = (int) ((float) (STICKER_SIZE * bitmap.getWidth())/(float)bitmap.getHeight());
        }

        // The scaled copy replaces the original, so drawing it with an identity matrix already
        // gives the fitted size, and getScale measures against mWidth.
        mBitmap = BitmapUtils.scaleBitmap(bitmap, mWidth, mHeight);
        setLayerType(View.LAYER_TYPE_NONE, null);
        // Clearing the picture and setting contentType to 0 makes onDraw take the bitmap branch.
        mPicture = null;
        contentType = 0;
        invalidate();
    }

    public void setFirstLocation(Bitmap bitmap) {
        // Centres the sticker horizontally and puts its vertical centre on baseTop. For example,
        // layoutWidth 1080 and mWidth 420 give x = 330.
        float x =(layoutWidth - mWidth) / 2.0f;
        currentMatrix.setTranslate(x, baseTop - (mHeight / 2));
        drawMatrix.set(currentMatrix);
        invalidate();
    }

    public void setFirstLocation(Picture pic) {
        float x =(layoutWidth - mWidth) / 2.0f;
        currentMatrix.setTranslate(x, baseTop - (mHeight / 2));
        drawMatrix.set(currentMatrix);
        invalidate();
    }
    //改大小，变位置
    public void animateToCenter() {
        // Both values are captured before any matrix change, because restoreListener undoes them
        // when the animation starts.
        this.savedScale = getScale();
        this.savedRotation = getRotation();
        final float centreX = this.getCentrePointX();
        final float centreY = this.getCentrePointY();
        this.centerOffsetX = centreX - layoutWidth / 2.0f;
        this.centerOffsetY = centreY - (float)baseTop;

        final float deltaX = -this.centerOffsetX;
        final float deltaY = -this.centerOffsetY;
        ValueAnimator ani = ValueAnimator.ofFloat(0.0F ,1.0F);
        ani.setTarget(this);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float moveRatio = ((Float)animation.getAnimatedValue()).floatValue();
                // Each frame computes the target centre for this fraction and moves by its
                // difference from the current centre, so moveBy is incremental. For example,
                // centreX 700, deltaX -160 and ratio 0.5 give a target of 620; if the centre is
                // now at 650, the move is -30.
                float destX = centreX + deltaX * moveRatio - EmojiStickerView.this.getCentrePointX();
                float destY = centreY + deltaY * moveRatio - EmojiStickerView.this.getCentrePointY();
                EmojiStickerView.this.moveBy(destX, destY);
            }
        });
        // At animation start, restoreListener removes the saved rotation and scale about the
        // current centre and blocks touch until the end.
        ani.addListener(this.restoreListener);
        ani.setDuration(300L).start();
    }

    /**
     * Moves the sticker back by the offsets that animateToCenter stored; without that earlier call
     * the offsets are 0 and the sticker stays in place.
     */
    public void animateToOrigin() {
        final float centreX = this.getCentrePointX();
        final float centreY = this.getCentrePointY();
        final float deltaX = this.centerOffsetX;
        final float deltaY = this.centerOffsetY;
        ValueAnimator ani = ValueAnimator.ofFloat(0.0F ,1.0F);
        ani.setTarget(this);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float moveRatio = ((Float)animation.getAnimatedValue()).floatValue();
                float destX = centreX + deltaX * moveRatio - EmojiStickerView.this.getCentrePointX();
                float destY = centreY + deltaY * moveRatio - EmojiStickerView.this.getCentrePointY();
                EmojiStickerView.this.moveBy(destX, destY);
            }
        });
        // applyListener reapplies the saved rotation and scale at the start, then resets them to 0
        // and 1 at the end so that the next animateToCenter captures fresh values.
        ani.addListener(this.applyListener);
        ani.setDuration(300L).start();
    }

    Animator.AnimatorListener restoreListener = new Animator.AnimatorListener() {
        public void onAnimationStart(Animator animation) {
            touchEnabled = false;
            // Rotation is undone by the negative angle, and scale by its reciprocal, both about
            // the sticker centre so the centre does not move.
            currentMatrix.postRotate(-EmojiStickerView.this.savedRotation, EmojiStickerView.this.getCentrePointX(), EmojiStickerView.this.getCentrePointY());
            currentMatrix.postScale(1/EmojiStickerView.this.savedScale, 1/EmojiStickerView.this.savedScale, EmojiStickerView.this.getCentrePointX(), EmojiStickerView.this.getCentrePointY());
            drawMatrix.set(currentMatrix);
            invalidate();
        }

        public void onAnimationEnd(Animator animation) {
            touchEnabled = true;
        }
        public void onAnimationCancel(Animator animation) {}
        public void onAnimationRepeat(Animator animation) {}
    };

    Animator.AnimatorListener applyListener = new Animator.AnimatorListener() {
        public void onAnimationStart(Animator animation) {
            touchEnabled = false;
            float centreX = EmojiStickerView.this.getCentrePointX();
            float centreY = EmojiStickerView.this.getCentrePointY();
            currentMatrix.postRotate(EmojiStickerView.this.savedRotation, centreX, centreY);
            currentMatrix.postScale(EmojiStickerView.this.savedScale, EmojiStickerView.this.savedScale, centreX, centreY);
            drawMatrix.set(currentMatrix);
            invalidate();
        }

        public void onAnimationEnd(Animator animation) {
            touchEnabled = true;
            EmojiStickerView.this.savedRotation = 0.0f;
            EmojiStickerView.this.savedScale = 1.0f;
        }

        public void onAnimationCancel(Animator animation) {}
        public void onAnimationRepeat(Animator animation) {}
    };

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Type 0 draws the bitmap through drawMatrix. Type 1 replaces the canvas matrix before
        // drawing the picture, and save and restore bracket that change. In both cases editing
        // first fills the whole view with the editing colour.
        if(contentType == 0){
            if (editing) {
                canvas.drawColor(getResources().getColor(R.color.editing_background));
            }
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, drawMatrix, null);
            }
        }else if(contentType == 1){
            if (editing) {
                canvas.drawColor(getResources().getColor(R.color.editing_background));
            }
            if (mPicture != null) {
                canvas.setMatrix(drawMatrix);
                canvas.drawPicture(mPicture, picRect);
            }
        }
        canvas.restore();
    }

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
                // Snapshot that every later move rebuilds from, so the offsets stay relative to
                // the down point and do not accumulate.
                savedMatrix.set(drawMatrix);
                if (editing) {
                    touchState = 2; // 正处于编辑态,事件消费
                } else {
                    touchState = 0;
                }
                // A down outside the sticker returns false so this view does not get the rest of
                // the gesture. A down inside stops the parent from taking the gesture.
                if (isTouchInside(event.getX(), event.getY())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode and records the first pointer, the span
                // and the angle as the baseline.
                mode = 2;
                downX = event.getX(0);
                downY = event.getY(0);
                startDistance = getSpacing(event);
                startAngle = getAngle(event);
                savedMatrix.set(drawMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that isMoveIgnored rejects return false and leave the matrix unchanged.
                if(isMoveIgnored(downX, downY, event.getX(0), event.getY(0))){
                    return false;
                }
                // The first accepted move while editing ends editing, notifies the listener once
                // and marks the gesture as state 1. This only happens when a TouchMoveListener is
                // set.
                if (editing && touchMoveListener != null) {
                    editing = false;
                    touchMoveListener.onEditingCancelled();
                    touchState = 1;
                }

                // Pinch applies, in order, the first pointer's translation, then the span ratio as
                // scale and the angle change as rotation, both about the first pointer. For
                // example, a span going from 200 to 300 scales by 1.5, and an angle going from 10
                // to 40 rotates by 30 degrees.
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
                // A tap is single-finger, moves less than 2dp on each axis and ends inside the
                // sticker. It only counts as a click when the gesture did not start in editing.
                if (mode == 1
                        && Math.abs(event.getX() - downX) < ScreenUtils.dpToPx(2)
                        && Math.abs(event.getY() - downY) < ScreenUtils.dpToPx(2)
                        && isTouchInside(event.getX(), event.getY())
                        && touchListener != null) {
                    if (touchState == 0) {
                        touchListener.onClick(getListIndex());
                    }
                }
                // Any gesture that began while editing ends with a selection of -1.
                if (touchState == 2) {
                    downMoveListener.onSelectionChanged(-1);
                } else if (touchState == 1) {
                    // If a drag ended editing but the finger came back within 2dp of the down
                    // point, the small offset is undone and this sticker's index is reported as
                    // selected.
                    if (Math.abs(event.getX() - downX) < ScreenUtils.dpToPx(2)
                        && (Math.abs(event.getY() - downY) < ScreenUtils.dpToPx(2))) {
                        float x = -(event.getX() - downX);
                        float y = -(event.getY() - downY);
                        currentMatrix.postTranslate(x, y);
                        drawMatrix.set(currentMatrix);
                        invalidate();
                        downMoveListener.onSelectionChanged(listIndex);
                    }
                }
                touchState = 0;
                mode = 0;
                break;
        }

        return true;
    }

    @Override
    public float getRotation() {
        // Maps the local points (0,0) and (mWidth,0) through currentMatrix and takes the angle of
        // that top edge. An identity matrix gives atan2(0,-w) = 180, which becomes 0. A 90-degree
        // rotation gives -90, which becomes 90. The result is always in [0,360).
        float[] values = new float[9];
        currentMatrix.getValues(values);
        float 	x0 = values[0] * 0 + values[1] * 0 + values[2];
        float y0 = values[3] * 0 + values[4] * 0 + values[5];
        float x1 = values[0] * mWidth + values[1] * 0 + values[2];
        float y1 = values[3] * mWidth + values[4] * 0 + values[5];
        float angle = (float) Math.toDegrees(Math.atan2(y0 - y1, x0 - x1));
        return (angle + 180) % 360;
    }

    /**
     * Length of the mapped top edge divided by mWidth. For example, an edge of 630 with mWidth 420
     * gives 1.5.
     */
    public float getScale() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        float 	x0 = values[0] * 0 + values[1] * 0 + values[2];
        float y0 = values[3] * 0 + values[4] * 0 + values[5];
        float x1 = values[0] * mWidth + values[1] * 0 + values[2];
        float y1 = values[3] * mWidth + values[4] * 0 + values[5];
        return (float) Math.sqrt((y0 - y1) * (y0 - y1) + (x0 - x1) * (x0 - x1)) / mWidth;
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        super.buildDrawingCache(autoScale);
    }

    @Override
    public void buildDrawingCache() {
        super.buildDrawingCache();
    }

    /**
     * Called once when a drag ends the editing state.
     */
    public interface TouchMoveListener {
        void onEditingCancelled();
    }

    /**
     * Receives -1 after a gesture that started in editing, or listIndex after an
     * editing-cancelling touch that returned to its start.
     */
    public interface DownMoveListener {
        void onSelectionChanged(int index);
    }
}
