/*
 * Builds a camera tab button: a FrameLayout that inflates layout_effect_btn with an EffectsButton,
 * a label and a "new" badge. Clicks on the inner button go to the single listener set through
 * setOnBtnClickListener. show posts its visibility change to the main thread, and hide cancels a
 * pending show, so a hide right after a show wins. The badge state is read from setting 20053 at
 * creation and persisted as cleared by hideNewTip.
 */
package com.draletro.beauty.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppContainer;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.moru.cdfe.R;

public class FilterBtnView extends FrameLayout {

    EffectsButton switchFaceButton;
    TextView labelText;
    ImageView newTipView;
    Context mContext;
    View rootView;
    private boolean tipShown = false;
    private boolean featureEnabled;
    Handler uiHandler;
    View.OnClickListener clickListener;

    public FilterBtnView(Context context) {
        this(context, null);
    }

    public FilterBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout_effect_btn, this);

        switchFaceButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        labelText = (TextView) rootView.findViewById(R.id.tv_switch_face);
        labelText.setText(mContext.getString(R.string.str_filter));
        newTipView = (ImageView) rootView.findViewById(R.id.iv_new_effect_tip);
        switchFaceButton.setOnClickEffectButtonListener(effectClickListener);
        // The badge starts visible only when the stored setting equals 1.
        tipShown = AppContainer.getInstance().getLoginInfo().getSettings().getInt(20053, 0) == 1;
        newTipView.setVisibility(tipShown ? VISIBLE : GONE);
        uiHandler = new Handler(Looper.getMainLooper());
        // Read once; later show calls display the badge only for a new user whose badge is still
        // pending.
        featureEnabled = AppContainer.getInstance().isNewUser();
    }

    /**
     * Replaces any earlier listener; with none set, clicks are dropped.
     */
    public void setOnBtnClickListener(View.OnClickListener listener) {
        clickListener = listener;

    }

    public void setBtnTextVisible(boolean visible) {
        if (null != labelText) {
            labelText.setVisibility(visible? VISIBLE : GONE);
        }
    }

    EffectsButton.OnEffectClickListener effectClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            if (clickListener != null) {
                // The listener gets the inner button as its view, not this FrameLayout.
                clickListener.onClick(switchFaceButton);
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
        // Returns early when already visible, so the badge is not re-evaluated then.
        if (getVisibility() == VISIBLE) {
            return;
        }
        uiHandler.post(showRunnable);
        if (newTipView != null) {
            // Visible only when both featureEnabled and tipShown hold; either one false hides it.
            newTipView.setVisibility(featureEnabled ? (tipShown ? View.VISIBLE : View.GONE) : View.GONE);
        }
    }

    public void hide() {
        // Drops a show still queued on the handler, so it cannot undo this hide.
        uiHandler.removeCallbacks(showRunnable);
        if (getVisibility() == VISIBLE) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            setVisibility(INVISIBLE);
        }
    }

    public void hideNewTip() {
        // Acts only once: it clears the flag, hides the badge and stores 0 so later instances
        // start without it.
        if (tipShown) {
            newTipView.setVisibility(GONE);
            tipShown = false;
            AppContainer.getInstance().getLoginInfo().getSettings().setInt(20053, 0);
        }
    }

    /**
     * Full screen gives a white label with a 30% black shadow; otherwise the label takes the
     * non-full-screen color with a transparent shadow.
     */
    public void updateSelectedStyle(boolean isFullScreen) {
        if (switchFaceButton != null) {
            switchFaceButton.setBackgroundResource(isFullScreen ? R.drawable.ic_choose_filter : R.drawable.ic_choose_filter_black);
            int labelTextColor = isFullScreen ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
            float labelShadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int labelShadowColor = isFullScreen ? ContextCompat.getColor(AppContainer.getInstance().getContext(), R.color.black_thirty_percent) : ContextCompat.getColor(AppContainer.getInstance().getContext(), R.color.transparent);
            labelText.setTextColor(labelTextColor);
            labelText.setShadowLayer(labelShadowRadius, 0, 0, labelShadowColor);
        }
    }

    public void setBtnClickable(boolean clickable) {
        // Only stops clicks; unlike setBtnEnabled the look and the label stay as they are.
        switchFaceButton.setClickable(clickable);
    }

    /**
     * A disabled button ignores clicks and shows its disabled state, label included.
     */
    public void setBtnEnabled(boolean enabled) {
        switchFaceButton.setEnabled(enabled);
        labelText.setEnabled(enabled);
    }

    public ImageView getIvFilterTip() {
        return newTipView;
    }

    public EffectsButton getBtnSwitchFilter() {
        return switchFaceButton;
    }
}
