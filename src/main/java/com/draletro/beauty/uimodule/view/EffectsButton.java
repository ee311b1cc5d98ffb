package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image button that reports its clicks to an OnEffectClickListener.
 */
public class EffectsButton extends ImageView {
    private OnEffectClickListener effectClickListener;

    public EffectsButton(Context context) {
        super(context);
    }

    public EffectsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickEffectButtonListener(OnEffectClickListener listener) {
        effectClickListener = listener;
        // This replaces any click listener set earlier, and a later setOnClickListener replaces
        // this one, so the effect listener would no longer fire.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the view is still clickable, but clicks do nothing.
                if (effectClickListener != null) {
                    effectClickListener.onEffectClick();
                }
            }
        });
    }

    public interface OnEffectClickListener {
        void onEffectClick();
    }
}
