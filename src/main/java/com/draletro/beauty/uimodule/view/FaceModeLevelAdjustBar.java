/*
 * Horizontal level slider drawn on a canvas: a track, a filled progress line, a round thumb, an
 * optional marker at defaultValue, an optional dot on the thumb and a fading value label above it.
 * Attributes are read in the constructors, but geometry and paints are built only at the first
 * size change, so onDraw draws nothing until then. A touch jumps the thumb to the finger, a drag
 * moves it relative to the down point, and changes are reported through LevelChangeListener. A
 * short tap away from the thumb animates to the tapped level. Levels run from minLevel to maxLevel
 * and snap to step when step exceeds one.
 */
package com.draletro.beauty.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.moru.cdfe.R;

public class FaceModeLevelAdjustBar extends View {
    /**
     * Every constructor sets the range to 0..100; unitWidth divides the usable width by maxLevel.
     */
    int maxLevel;
    int minLevel;
    /**
     * Stroke width of the inactive track and the fallback for the lineWidth attribute; thumbRadius
     * is the fallback sliderRadius and also sizes the touch box in isTouchOnThumb.
     */
    int trackWidth;
    int thumbRadius;
    int markerRadius;
    /**
     * Horizontal pixel where level 0 puts the thumb centre: thumbRadius plus 3 dp.
     */
    int paddingLeft;

    int thumbColor;
    int inactiveColor;
    int shadowColor;

    /**
     * Captured once in onSizeChanged; both being zero means the geometry has not been built yet.
     */
    int viewWidth;
    int viewHeight;

    /**
     * Pixels per level, (viewWidth - 2 * paddingLeft) / maxLevel; a 1080 px view with paddingLeft
     * of 39 px gives 10.02.
     */
    float unitWidth;
    /**
     * Vertical centre of the track, two thirds of the way down the view; lineTop and lineBottom
     * sit 3 dp above and below it.
     */
    int lineY;
    int lineTop;
    int lineBottom;
    /**
     * Fallback for the step attribute; step stays 0 without attributes, which clampLevel treats
     * like 1 because it only rounds when step is above 1.
     */
    int stepSize;

    /**
     * Cleared while animateToLevel runs and by disableFaceModel; while it is false, onTouchEvent
     * still consumes events but ignores them.
     */
    boolean touchEnabled;
    /**
     * Set by initPaints; until then onDraw returns early because the paints are still null.
     */
    boolean initialized;
    /**
     * Recorded at ACTION_DOWN; only a touch that began away from the thumb can count as a tap at
     * ACTION_UP.
     */
    boolean touchOutsideThumb;
    Paint progressPaint;
    Paint trackPaint;
    Paint thumbPaint;
    Paint markerPaint;
    Paint textPaint;
    Paint dotPaint;
    /**
     * 文字可见性
     */
    private boolean textVisible;
    /**
     * 文字前缀
     */
    private String textPrefix;
    /**
     * 进度文字及数字颜色
     */
    private int textColor;
    /**
     * 圆点颜色,0表示没有圆点
     */
    private int dotColor;
    /**
     * 进度文字及数字大小
     */
    private float textSize;
    /**
     * Radius of the dot drawn over the thumb when dotColor is not 0; it is set, together with
     * dotPaint, only when attributes are given.
     */
    private int dotRadius;
    /**
     * 文字和滑动销中心点的距离
     */
    private float textSpacing;
    /**
     * Drawn thumb radius from the sliderRadius attribute; it stays 0 when the view is built
     * without attributes.
     */
    private float sliderRadius;
    private float lineWidth;
    /**
     * When true, onDraw draws a small marker at defaultValue if that value lies within the level
     * range.
     */
    private boolean showFlag;
    /**
     * Level the marker points at and, in two-way mode, the start of the progress line.
     */
    private int defaultValue;
    private int step;
    /**
     * Shifts the label this many pixels left of its centred position.
     */
    private float textRightMargin;

    /**
     * Current level; onDraw reads it, and touches, animations and setFaceModelLevel write it.
     */
    int level;
    /**
     * Base for dragging: the level after the ACTION_DOWN jump, to which ACTION_MOVE adds the
     * finger's offset in levels.
     */
    int levelAtDown;
    float downX;
    /**
     * Prefix, a space and the display value, rebuilt on every draw.
     */
    String displayText;

    /**
     * Reused when measuring the label so each frame does not allocate a new Rect.
     */
    Rect textBounds;

    Context mContext;

    private LevelChangeListener levelChangeListener;
    /**
     * Level that initPaints resets to, replacing any level set before the first size change.
     */
    private final int centerValue = 50;
    /**
     * Half of paddingLeft; the track and the one-way progress line start here.
     */
    private final int leftOffset;
    /**
     * The label baseline sits this far above the track.
     */
    private final int textOffsetY = ScreenUtils.dpToPx(20);
    private boolean twoWayMode = false;
    /**
     * Level treated as zero in two-way mode when measuring how far the progress line extends.
     */
    private final int twoWayCenter = 50;
    /**
     * While false, setVisibility drops requests to become VISIBLE.
     */
    private boolean canShow = true;

    /**
     * Built from code: initFromAttributes receives no attribute set, so the text, slider and line
     * sizes keep their zero values.
     */
    public FaceModeLevelAdjustBar(Context context) {
        super(context);
        maxLevel = 100;
        minLevel = 0;
        trackWidth = ScreenUtils.dpToPx(2);
        thumbRadius = ScreenUtils.dpToPx(10);
        markerRadius = ScreenUtils.dpToPx(2);
        paddingLeft = thumbRadius + ScreenUtils.dpToPx(3);
        leftOffset = paddingLeft / 2;

        stepSize = 1;

        touchEnabled = true;
        initialized = false;

        textBounds = new Rect();

        /**
         * 文字可见性
         */
        textVisible = false;
        /**
         * 文字前缀
         */
        textPrefix = null;
        /**
         * 进度文字及数字颜色
         */
        textColor = 0;
        /**
         * 圆点颜色
         */
        dotColor = 0;
        /**
         * 进度文字及数字大小
         */
        textSize = 0;
        /**
         * 文字和滑动销中心点的距离
         */
        textSpacing = 0;
        sliderRadius = 0;
        lineWidth = 0;

        showFlag = false;
        defaultValue = 80;
        textRightMargin = 0;
        initFromAttributes(context, null);
        this.mContext = context;
    }

    public FaceModeLevelAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        maxLevel = 100;
        minLevel = 0;
        trackWidth = ScreenUtils.dpToPx(2);
        thumbRadius = ScreenUtils.dpToPx(10);
        markerRadius = ScreenUtils.dpToPx(2);
        paddingLeft = thumbRadius + ScreenUtils.dpToPx(3);
        leftOffset = paddingLeft / 2;

        stepSize = 1;

        touchEnabled = true;
        initialized = false;

        textBounds = new Rect();

        /**
         * 文字可见性
         */
        textVisible = false;
        /**
         * 文字前缀
         */
        textPrefix = null;
        /**
         * 进度文字及数字颜色
         */
        textColor = 0;
        /**
         * 圆点颜色
         */
        dotColor = 0;
        /**
         * 进度文字及数字大小
         */
        textSize = 0;
        /**
         * 文字和滑动销中心点的距离
         */
        textSpacing = 0;
        sliderRadius = 0;
        lineWidth = 0;

        showFlag = false;
        defaultValue = 80;
        textRightMargin = 0;

        initFromAttributes(context, attrs);
        this.mContext = context;
    }

    public FaceModeLevelAdjustBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        maxLevel = 100;
        minLevel = 0;
        trackWidth = ScreenUtils.dpToPx(2);
        thumbRadius = ScreenUtils.dpToPx(10);
        markerRadius = ScreenUtils.dpToPx(2);
        paddingLeft = thumbRadius + ScreenUtils.dpToPx(3);
        leftOffset = paddingLeft / 2;

        stepSize = 1;

        touchEnabled = true;
        initialized = false;

        textBounds = new Rect();

        /**
         * 文字可见性
         */
        textVisible = false;
        /**
         * 文字前缀
         */
        textPrefix = null;
        /**
         * 进度文字及数字颜色
         */
        textColor = 0;
        /**
         * 圆点颜色
         */
        dotColor = 0;
        /**
         * 进度文字及数字大小
         */
        textSize = 0;
        /**
         * 文字和滑动销中心点的距离
         */
        textSpacing = 0;
        sliderRadius = 0;
        lineWidth = 0;

        showFlag = false;
        defaultValue = 80;
        textRightMargin = 0;


        initFromAttributes(context, attrs);
        this.mContext = context;

    }

    /**
     * 获取自定义属性
     *
     * @param context 上下文
     * @param attrs   自定义属性集合
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Without an attribute set none of this runs, and dotPaint and dotRadius are never set up.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaceModeLevelAdjustBar);
            textPrefix = typedArray.getString(R.styleable.FaceModeLevelAdjustBar_text);
            // getString returns null for an unset attribute; the empty fallback keeps the label
            // from starting with the word null when the prefix is concatenated.
            if (null == textPrefix) {
                textPrefix = "";
            }

            textColor = typedArray.getColor(R.styleable.FaceModeLevelAdjustBar_textColor, Color.WHITE);
            dotColor = typedArray.getColor(R.styleable.FaceModeLevelAdjustBar_textColor, 0);
            textSize = typedArray.getDimension(R.styleable.FaceModeLevelAdjustBar_textSize, ScreenUtils.dpToPx(15f));
            // The spacing fallback here and the textRightMargin fallback are raw pixels, because
            // getDimension returns pixels.
            textSpacing = typedArray.getDimension(R.styleable.FaceModeLevelAdjustBar_spacing, 10);
            sliderRadius = typedArray.getDimension(R.styleable.FaceModeLevelAdjustBar_sliderRadius, thumbRadius);
            lineWidth = typedArray.getDimension(R.styleable.FaceModeLevelAdjustBar_lineWidth, trackWidth);
            showFlag = typedArray.getBoolean(R.styleable.FaceModeLevelAdjustBar_showFlag, false);
            textRightMargin = typedArray.getDimension(R.styleable.FaceModeLevelAdjustBar_textRightMargin, 0);
            // Step defaults to stepSize (1), which leaves clampLevel without rounding.
            step = typedArray.getInt(R.styleable.FaceModeLevelAdjustBar_step, stepSize);
            dotRadius = ScreenUtils.dpToPx(2.5f);
            dotPaint = new Paint();
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setAntiAlias(true);
        }
    }

    /**
     * Builds geometry from the captured size and creates every paint except dotPaint.
     * onSizeChanged calls it once; it then resets level to centerValue and marks the view ready.
     */
    void initPaints() {
        lineY = viewHeight * 2 / 3;
        lineTop = lineY - ScreenUtils.dpToPx(3);
        lineBottom = lineY + ScreenUtils.dpToPx(3);
        unitWidth = (float) (viewWidth - 2 * paddingLeft) / maxLevel;


        thumbColor = ContextCompat.getColor(mContext, R.color.white);
        inactiveColor = ContextCompat.getColor(mContext, R.color.white_forty_percent);
        shadowColor = 0x40000000;

        // On hardware-accelerated devices before API 28, setShadowLayer on lines and circles is
        // drawn only by the software pipeline, so the view uses a software layer for its shadows.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        progressPaint = new Paint();
        progressPaint.setColor(thumbColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(lineWidth);
        // The progress stroke uses the lineWidth attribute, while the track below uses trackWidth.
        progressPaint.setShadowLayer(ScreenUtils.dpToPx(1), 0, 0, 0x40000000);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(inactiveColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setShadowLayer(ScreenUtils.dpToPx(1), 0, 0, 0x40000000);
        trackPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setShadowLayer(ScreenUtils.dpToPx(3), 0, 0, shadowColor);
        thumbPaint.setAntiAlias(true);

        markerPaint = new Paint();
        markerPaint.setColor(thumbColor);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setShadowLayer(ScreenUtils.dpToPx(3), 0, 0, shadowColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        level = centerValue;
        initialized = true;
        invalidate();
    }

    /**
     * A nonzero colour turns on the dot over the thumb and 0 turns it off; dotPaint is created in
     * initFromAttributes only when an attribute set was given.
     */
    public void setCircleDotColor(int dotColor) {
        this.dotColor = dotColor;
        dotPaint.setColor(dotColor);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!initialized) {
            return;
        }

        // x is the thumb's offset from its level-0 position, and the thumb is drawn at paddingLeft
        // + x; level 30 with unitWidth 10 gives x = 300.
        float x = level * unitWidth;
        canvas.drawLine(leftOffset, lineY, viewWidth - leftOffset, lineY, trackPaint);
        // Two-way mode draws from the defaultValue position by (level - 50) units: with
        // defaultValue 50, level 70 runs 20 units right of that point and level 30 runs 20 units
        // left.
        if (twoWayMode) {
            canvas.drawLine(
                    paddingLeft + defaultValue * unitWidth, lineY,
                    paddingLeft + defaultValue * unitWidth + (x - twoWayCenter * unitWidth), lineY, progressPaint);
        } else {
            canvas.drawLine(leftOffset, lineY, leftOffset + x, lineY, progressPaint);
        }

        canvas.drawCircle(paddingLeft + x, lineY, sliderRadius, thumbPaint);

        if (showFlag && defaultValue >= minLevel && defaultValue <= maxLevel) {
            // At minLevel the marker is drawn at thumbRadius minus 3 dp rather than at the level-0
            // thumb position, paddingLeft.
            if (defaultValue == minLevel) {
                canvas.drawCircle(
                        thumbRadius - ScreenUtils.dpToPx(3), lineY,
                        markerRadius, markerPaint);
            } else {
                canvas.drawCircle(
                        paddingLeft + defaultValue * unitWidth, lineY,
                        markerRadius, markerPaint);
            }
        }

        // The dot shares the thumb's centre and is drawn after it, so it sits on top.
        if (dotColor != 0) {
            canvas.drawCircle(paddingLeft + x, lineY, dotRadius, dotPaint);
        }

        // The label is centred over leftOffset + x by subtracting half its measured width, then
        // shifted left by textRightMargin.
        displayText = textPrefix + " " + toDisplayValue(level);
        if (textVisible) {
            textPaint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            canvas.drawText(displayText, leftOffset + x -
                    (textBounds.width() / 2) - textRightMargin,
                    lineY - textOffsetY, textPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, the method still returns true and so consumes the event, but it changes
        // no level and calls no listener.
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    levelAtDown = level;
                    touchOutsideThumb = !isTouchOnThumb(event.getX(), event.getY());
                    downX = event.getX();

                    // Down jumps straight to the finger: (downX - paddingLeft) / unitWidth is
                    // truncated, snapped and clamped, so with paddingLeft 39 and unitWidth 10, a
                    // touch at x 300 gives level 26.
                    int lvl = clampLevel((int) ((downX - paddingLeft) / unitWidth));
                    if (level != lvl) {
                        level = lvl;
                        // Resetting the base here makes the following moves measure from the
                        // jumped level, not the old one.
                        levelAtDown = level;
                        if (levelChangeListener != null) {
                            levelChangeListener.onLevelChanged(level);
                        }
                        invalidate();
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // The drag is relative to the down point: moving 25 px right with unitWidth 10
                    // adds 2 levels to levelAtDown, and the int cast truncates toward zero, so a 9
                    // px drift adds nothing.
                    int diff = (int) ((event.getX() - downX) / unitWidth);
                    int newLevel = clampLevel(levelAtDown + diff);

                    // The level changes here only when a listener is set and the new value
                    // differs.
                    if (levelChangeListener != null && level != newLevel) {
                        level = newLevel;
                        levelChangeListener.onLevelChanged(level);
                    }

                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    // The label fade runs on every release, whether the gesture was a tap or a
                    // drag.
                    startTextFadeAnimation();

                    float upX = event.getX();
                    // A release counts as a tap only if the touch began outside the thumb box and
                    // the finger moved at most 3 dp horizontally; otherwise it just ends the drag.
                    if (touchOutsideThumb && Math.abs(upX - downX) <= ScreenUtils.dpToPx(3)) {
                        if (levelChangeListener != null) {
                            int clickLevel = clampLevel((int) ((upX - paddingLeft) / unitWidth));
                            level = clickLevel;
                            levelChangeListener.onLevelChanged(clickLevel);
                            levelChangeListener.onTouchEnd(clickLevel);
                        }
                        // With a listener, level already holds the tapped value, so start and end
                        // match and the call mainly blocks touch for 50 ms; without a listener,
                        // the thumb animates from its current level to the tapped one.
                        animateToLevel(level, clampLevel((int) ((upX - paddingLeft) / unitWidth)));
                    } else {
                        if (levelChangeListener != null) {
                            levelChangeListener.onTouchEnd(level);
                        }
                    }
                    break;


                // Cancel reports the current level as final and starts no fade.
                case MotionEvent.ACTION_CANCEL:
                    if (levelChangeListener != null) {
                        levelChangeListener.onTouchEnd(level);
                    }
                    break;
            }
            // Runs after every event handled while touch is enabled, including actions the switch
            // ignores.
            if (levelChangeListener != null) {
                levelChangeListener.onEventHandled();
            }
        }
        return true;
    }

    /**
     * Fades the label over 500 ms by animating textPaint alpha from 255 to 0. It then hides the
     * label and restores full alpha, so a later setTextVisible(VISIBLE) shows the label opaque.
     */
    private void startTextFadeAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0);
        animator.setDuration(500L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                textPaint.setAlpha((int) (alpha * 255));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel does the same cleanup as end, so the label never stays partly
                // transparent.
                setTextVisible(INVISIBLE);
                textPaint.setAlpha(255);
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setTextVisible(INVISIBLE);
                textPaint.setAlpha(255);
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Geometry is built only the first time; later size changes keep the original width,
        // height and unitWidth.
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            initPaints();
        }
    }

    /**
     * Moves level from startLevel to endLevel over 50 ms with ease-in-out, clamping each frame,
     * and blocks touch until the end. The listener hears none of these steps, and ValueAnimator
     * calls onAnimationEnd after a cancel too, so touch comes back either way.
     */
    void animateToLevel(final int startLevel, final int endLevel) {
        touchEnabled = false;
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setTarget(this);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // Example: from 20 to 60, the halfway frame gives 20 + 0.5 * 40 = 40.
                level = clampLevel((int) (startLevel + val * (endLevel - startLevel)));
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touchEnabled = true;
                super.onAnimationEnd(animation);
            }
        });

        va.setDuration(50L);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.start();
    }

    /**
     * Snaps to the nearest step first, then bounds the value to [minLevel, maxLevel]. With step
     * 30, 98 rounds to 90, and 110 rounds to 120, which is then clamped to 100.
     */
    int clampLevel(int lvl) {
        if (step > 1) {
            lvl = roundToStep(lvl);
        }

        if (lvl > maxLevel) {
            lvl = maxLevel;
        } else if (lvl < minLevel) {
            lvl = minLevel;
        }
        return lvl;
    }

    /**
     * In two-way mode the label shows level minus 50, so level 70 reads 20 and level 20 reads -30.
     */
    int toDisplayValue(int value) {
        if (twoWayMode) {
            return value - 50;
        } else {
            return value;
        }
    }

    /**
     * The hit box is a square reaching 2.5 thumb radii (25 dp for the 10 dp radius) from the thumb
     * centre on each axis, measured against the track's y.
     */
    boolean isTouchOnThumb(float x, float y) {
        float thumbX = paddingLeft + level * unitWidth;
        float horizontalThumbTouchDiff = Math.abs(x - thumbX);
        float verticalThumbTouchDiff = Math.abs(y - lineY);
        if (horizontalThumbTouchDiff <= thumbRadius * 2.5 && verticalThumbTouchDiff <= thumbRadius * 2.5) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Rounds half up to a multiple of step: with step 5, 12 becomes 10 and 13 becomes 15. For
     * negative input the remainder is negative, so -7 becomes -5 and clampLevel then lifts it to
     * minLevel.
     */
    int roundToStep(int level) {
        level = level % step >= step / 2.0f ? (level / step + 1) * step : level / step * step;

        return level;
    }

    /**
     * onLevelChanged fires when a touch changes the level, onTouchEnd fires at release or cancel
     * with the final level, and onEventHandled follows every event handled while touch is enabled.
     */
    public interface LevelChangeListener {

        void onTouchEnd(int level);

        void onEventHandled();

        void onLevelChanged(int value);
    }


    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setShowFlagAndValue(boolean showFlag, int value) {
        this.showFlag = showFlag;
        defaultValue = value;
        postInvalidate();
    }

    /**
     * Stores the raw value, then runs an animation between equal levels whose frames clamp and
     * snap it; touch is blocked for 50 ms and the listener is not called. Before the first size
     * change, initPaints will replace this value with 50.
     */
    public void setFaceModelLevel(int level) {
        this.level = level;
        animateToLevel(this.level, this.level);
    }

    public void setOnLevelChangeListener(LevelChangeListener levelChangeListener) {
        this.levelChangeListener = levelChangeListener;
    }

    /**
     * Any value other than VISIBLE, including GONE, hides the label.
     */
    public void setTextVisible(int visible) {
        if (visible == View.VISIBLE) {
            textVisible = true;
        } else {
            textVisible = false;
        }
        invalidate();
    }

    /**
     * Starts a 200 ms alpha fade from the current alpha to 0 and sets INVISIBLE at once.
     */
    public void hideWithFade() {
        if (getVisibility() != View.INVISIBLE) {
            clearAnimation();
            ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0.0f).setDuration(200).start();
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when the view is hidden or partly transparent. While canShow is false, the alpha still
     * animates to 1 but the overridden setVisibility drops VISIBLE.
     */
    public void showWithFade() {
        if (getVisibility() != View.VISIBLE || getAlpha() != 1.0f) {
            clearAnimation();
            ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1.0f).setDuration(200).start();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        postInvalidate();
    }

    /**
     * Below Android M, skips the cache when a 4-byte-per-pixel bitmap of the view would reach 800
     * MiB; a 1080 by 2000 view needs about 8.2 MiB and is still cached.
     */
    @Override
    public void buildDrawingCache(boolean autoScale) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long size = 4L * 1L * getWidth() * getHeight();
            if (size >= 800L * 1024L * 1024L) {
                return;
            }
        }

        super.buildDrawingCache(autoScale);
    }

    /**
     * Same size check for the overload without an argument.
     */
    @Override
    public void buildDrawingCache() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long size = 4L * 1L * getWidth() * getHeight();
            if (size >= 800L * 1024L * 1024L) {
                return;
            }
        }

        super.buildDrawingCache();
    }

    /**
     * Changes how onDraw places the progress line and what the label shows; it does not
     * invalidate, so the change appears on the next draw.
     */
    public void setIsTwoWayMode(boolean twoWayMode) {
        this.twoWayMode = twoWayMode;
    }

    /**
     * Affects only later setVisibility calls; the current visibility is left as it is.
     */
    public void setCanShow(boolean flag) {
        this.canShow = flag;
    }

    /**
     * Lets the bar show and take touches again, and fades it in.
     */
    public void enableFaceModel() {
        // canShow must be true before showWithFade runs, or its setVisibility(VISIBLE) would be
        // dropped.
        setCanShow(true);
        touchEnabled = true;
        showWithFade();
    }

    /**
     * Fades the bar out and keeps it hidden and untouched until enableFaceModel.
     */
    public void disableFaceModel() {
        hideWithFade();
        touchEnabled = false;
        setCanShow(false);
    }

    /**
     * Blocks only VISIBLE while canShow is false; INVISIBLE and GONE always pass through, whoever
     * calls.
     */
    @Override
    public void setVisibility(int visibility) {
        if (canShow || visibility != VISIBLE) {
            super.setVisibility(visibility);
        }
    }
}
