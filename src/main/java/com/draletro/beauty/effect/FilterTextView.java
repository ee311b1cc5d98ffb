/*
 * Overlays the filter's name after a switch: it slides in from the side given by the direction,
 * stays for 800 ms, then runs a 200 ms fade and goes GONE. A new call restarts that timer, so
 * quick switches keep the text up.
 */
package com.draletro.beauty.effect;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.moru.cdfe.R;

/**
 * 展示滤镜名称
 */

public class FilterTextView extends TextView {

    /**
     * Loaded once and reused for every hide.
     */
    private Animation fadeOutAnimation;

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setShadowLayer(ScreenUtils.dpToPx(3), 0, 0, ContextCompat.getColor(getContext(), R.color.black_twenty_percent));
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        // The duration is fixed at 200 ms, whatever the resource sets.
        fadeOutAnimation.setDuration(200);
    }

    public void showText(String filterName, String direction) {
        setText(filterName);
        Animation animation = null;
        // A direction that matches neither constant leaves animation null, so the text appears
        // without an entrance.
        if (FilterSwitchEvent.DIRECTION_PRE.equals(direction)) {//往左边切换
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        } else if (FilterSwitchEvent.DIRECTION_NEXT.equals(direction)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
        }
        // Stops a running fade or slide so the new text starts clean.
        clearAnimation();
        setVisibility(VISIBLE);
        if (animation != null) startAnimation(animation);
        // Cancels the pending hide and re-arms it, so each call gets a full 800 ms.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    /**
     * Shows the display name of the filter with that id (from the filter panels' effect set);
     * nothing when the set doesn't know it.
     */
    public void showFilterSwitch(String filterId, String direction) {
        // The id must parse as a long; a non-numeric string throws NumberFormatException here.
        EffectInfo info = AppContainer.getInstance().getEffectSetDb().findById(Long.parseLong(filterId));
        if (info != null) {
            showText(info.getDisplayName(), direction);
        }
    }

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeOutAnimation);
            setVisibility(GONE);
        }
    };

    /**
     * Hides at once and cancels the pending hide, so that runnable cannot run later.
     */
    public void dismiss() {
        removeCallbacks(hideRunnable);
        clearAnimation();
        setVisibility(GONE);
    }

}
