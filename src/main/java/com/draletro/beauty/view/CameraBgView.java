package com.draletro.beauty.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.cache.ScreenUtils;

/**
 * The light bars above and below the camera preview (outside full screen the page switches to its
 * black icons and dark labels, which sit on them). Ratio 0 is full screen (no bars), 1 is 3:4
 * and 2 is square; for 1 and 2 the preview starts below the top bar (64 dp) and the bottom bar
 * takes the rest of the height. A ratio change slides the bars to their new heights.
 */
public class CameraBgView extends View {
    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint();
    private int cameraRatio;
    private int topRectHeight;
    private int bottomRectHeight;
    private ValueAnimator animator;
    private CameraBgAnimListener animListener;
    private NegativeBarListener negativeBarListener;

    public CameraBgView(Context context) {
        this(context, null);
    }

    public CameraBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void setCameraBgAnimLsn(CameraBgAnimListener listener) {
        animListener = listener;
    }

    public void setOnNegativeBarListener(NegativeBarListener listener) {
        negativeBarListener = listener;
    }

    /**
     * Puts the bars of this ratio in place at once.
     */
    public void setCameraRatio(int ratio) {
        // Cancelling first keeps a running slide's end handler from overwriting the heights set
        // here.
        if (animator != null) {
            animator.cancel();
        }
        // Must be set before the target heights are read, since both depend on it.
        cameraRatio = ratio;
        topRectHeight = getTargetRectTopHeight();
        bottomRectHeight = getTargetRectBottomHeight();
        invalidate();
        if (animListener != null) {
            animListener.onBgAnimated();
        }
    }

    /**
     * Slides the bars to this ratio; at the end the listener is told, and the bottom bar's change
     * in height is reported (positive when it grew).
     */
    public void applyCameraRatio(int ratio) {
        if (animator != null) {
            animator.cancel();
        }
        cameraRatio = ratio;
        // Starts from the heights as drawn, so a slide that was cut short continues from where it
        // stopped.
        final int fromTop = topRectHeight;
        final int fromBottom = bottomRectHeight;
        final int toTop = getTargetRectTopHeight();
        final int toBottom = getTargetRectBottomHeight();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                topRectHeight = (int) (fromTop + (toTop - fromTop) * fraction);
                bottomRectHeight = (int) (fromBottom + (toBottom - fromBottom) * fraction);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() still calls onAnimationEnd; this flag keeps a cancelled slide from snapping
            // to its targets or reporting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Set exactly, because the int truncation in the updates can stop a pixel short.
                topRectHeight = toTop;
                bottomRectHeight = toBottom;
                invalidate();
                if (animListener != null) {
                    animListener.onBgAnimated();
                }
                if (negativeBarListener != null && toBottom != fromBottom) {
                    // Example: from full screen (0) to 3:4 on a 1080x2340 view at density 3
                    // reports 708.
                    negativeBarListener.onNegativeBarScroll(toBottom - fromBottom);
                }
            }
        });
        animator.start();
    }

    public int getCurCameraRatio() {
        return cameraRatio;
    }

    /**
     * The top bar's height once the current ratio is in place.
     */
    public int getTargetRectTopHeight() {
        return cameraRatio == 0 ? 0 : ScreenUtils.dpToPx(64);
    }

    /**
     * The bottom bar's height once the current ratio is in place.
     */
    public int getTargetRectBottomHeight() {
        if (cameraRatio == 0) {
            return 0;
        }
        // Clamped at 0 when the top bar and preview need more than the view, e.g. 1080x2340 at
        // density 3 with ratio 1 gives 2340 - 192 - 1440 = 708.
        return Math.max(0, getViewHeight() - getTargetRectTopHeight() - getContentViewHeight());
    }

    /**
     * The bottom bar's height as now drawn.
     */
    public int getBottomRectHeight() {
        return bottomRectHeight;
    }

    /**
     * The preview's height for the current ratio.
     */
    public int getContentViewHeight() {
        if (cameraRatio == 0) {
            return getViewHeight();
        }
        int width = getViewWidth();
        // Integer maths: width*1080/810 is width*4/3, e.g. 1080 gives 1440; ratio 2 is square.
        return cameraRatio == 1 ? width * 1080 / 810 : width;
    }

    /**
     * The view's width, or the screen's before the view is laid out.
     */
    public int getViewWidth() {
        return getWidth() > 0 ? getWidth() : ScreenUtils.getScreenWidth();
    }

    public int getViewHeight() {
        // Before layout getHeight() is 0, so the screen height stands in.
        return getHeight() > 0 ? getHeight() : ScreenUtils.getScreenHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A running slide keeps its heights; otherwise they follow the new size.
        if (animator == null || !animator.isRunning()) {
            topRectHeight = getTargetRectTopHeight();
            bottomRectHeight = getTargetRectBottomHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (topRectHeight > 0) {
            canvas.drawRect(0, 0, width, topRectHeight, paint);
        }
        if (bottomRectHeight > 0) {
            canvas.drawRect(0, getHeight() - bottomRectHeight, width, getHeight(), paint);
        }
    }

    public interface CameraBgAnimListener {
        void onBgAnimated();
    }

    public interface NegativeBarListener {
        void onNegativeBarScroll(int offset);
    }
}
