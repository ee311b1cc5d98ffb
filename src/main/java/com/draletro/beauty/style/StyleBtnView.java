package com.draletro.beauty.style;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppContainer;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.moru.cdfe.R;

/**
 * Style (looks) button with a label. Showing is posted to the main looper, and hiding cancels any show
 * still pending.
 */
public class StyleBtnView extends FrameLayout {

    EffectsButton styleButton;
    TextView labelText;
    Handler uiHandler;
    View.OnClickListener clickListener;

    public StyleBtnView(Context context) {
        this(context, null);
    }

    public StyleBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);
        styleButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        labelText = (TextView) rootView.findViewById(R.id.tv_switch_face);
        labelText.setText(context.getString(R.string.str_style));
        rootView.findViewById(R.id.iv_new_effect_tip).setVisibility(GONE);
        styleButton.setBackgroundResource(R.drawable.ic_choose_style);
        styleButton.setOnClickEffectButtonListener(effectClickListener);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setBtnTextVisible(boolean visible) {
        if (null != labelText) {
            labelText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    EffectsButton.OnEffectClickListener effectClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if (clickListener != null) {
                clickListener.onClick(styleButton);
            }
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    public void show() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        uiHandler.post(showRunnable);
    }

    /**
     * INVISIBLE keeps the button's layout space.
     */
    public void hide() {
        uiHandler.removeCallbacks(showRunnable);
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Full screen gives a white label with a shadow, otherwise the dark label without one.
     */
    public void updateSelectedStyle(boolean isFullScreen) {
        styleButton.setBackgroundResource(isFullScreen ? R.drawable.ic_choose_style : R.drawable.ic_choose_style_black);
        int labelTextColor = ContextCompat.getColor(getContext(), isFullScreen ? R.color.white : R.color.main_not_fullscreen_color);
        float labelShadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
        int labelShadowColor = ContextCompat.getColor(AppContainer.getInstance().getContext(), isFullScreen ? R.color.black_thirty_percent : R.color.transparent);
        labelText.setTextColor(labelTextColor);
        labelText.setShadowLayer(labelShadowRadius, 0, 0, labelShadowColor);
    }

    public void setBtnClickable(boolean clickable) {
        styleButton.setClickable(clickable);
    }

    /**
     * A disabled button ignores clicks and shows its disabled state, label included.
     */
    public void setBtnEnabled(boolean enabled) {
        styleButton.setEnabled(enabled);
        labelText.setEnabled(enabled);
    }
}
