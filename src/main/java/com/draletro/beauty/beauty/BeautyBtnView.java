package com.draletro.beauty.beauty;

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
 * Beauty button with a label (StyleBtnView is the same button with its own label and icons).
 * Showing is posted to the main looper, and hiding cancels any show still pending.
 */
public class BeautyBtnView extends FrameLayout {

    EffectsButton beautyButton;
    TextView labelText;
    Handler uiHandler;
    View.OnClickListener clickListener;

    public BeautyBtnView(Context context) {
        this(context, null);
    }

    public BeautyBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_effect_btn, this);
        beautyButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        labelText = (TextView) rootView.findViewById(R.id.tv_switch_face);
        labelText.setText(context.getString(getLabelRes()));
        rootView.findViewById(R.id.iv_new_effect_tip).setVisibility(GONE);
        beautyButton.setBackgroundResource(getIconRes(true));
        beautyButton.setOnClickEffectButtonListener(effectClickListener);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    protected int getLabelRes() {
        return R.string.str_beauty;
    }

    /** The white icon for full screen, the black one on the light bars. */
    protected int getIconRes(boolean isFullScreen) {
        return isFullScreen ? R.drawable.ic_choose_beauty : R.drawable.ic_choose_beauty_black;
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
                clickListener.onClick(beautyButton);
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
        beautyButton.setBackgroundResource(getIconRes(isFullScreen));
        int labelTextColor = ContextCompat.getColor(getContext(), isFullScreen ? R.color.white : R.color.main_not_fullscreen_color);
        float labelShadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
        int labelShadowColor = ContextCompat.getColor(AppContainer.getInstance().getContext(), isFullScreen ? R.color.black_thirty_percent : R.color.transparent);
        labelText.setTextColor(labelTextColor);
        labelText.setShadowLayer(labelShadowRadius, 0, 0, labelShadowColor);
    }

    public void setBtnClickable(boolean clickable) {
        beautyButton.setClickable(clickable);
    }

    /**
     * A disabled button ignores clicks and shows its disabled state, label included.
     */
    public void setBtnEnabled(boolean enabled) {
        beautyButton.setEnabled(enabled);
        labelText.setEnabled(enabled);
    }
}
