package com.draletro.beauty.decorate;

import android.os.Bundle;
import android.view.View;

import com.draletro.beauty.uimodule.base.BaseFragment;
import com.lm.fucamera.display.CaptureAnimation;
import com.moru.cdfe.R;

/**
 * The page that opens on a taken photo (its arguments come from the camera page). When it is
 * handed to the camera's capture animation first, its content fades in with that animation.
 */
public class DecorateInfo extends BaseFragment implements CaptureAnimation.AnimationCallback {

    private View contentView;

    private volatile float contentAlpha = 1f;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_decorate_info;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        contentView = view.findViewById(R.id.fl_decorate_content);
        contentView.setAlpha(contentAlpha);
        view.findViewById(R.id.btn_decorate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onAnimationStart() {
        applyAlpha(0f);
    }

    @Override
    public void onAnimationProgress(float percentage) {
        applyAlpha(percentage);
    }

    @Override
    public void onAnimationEnd() {
        applyAlpha(1f);
    }

    private void applyAlpha(final float alpha) {
        contentAlpha = alpha;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentView != null) {
                    contentView.setAlpha(contentAlpha);
                }
            }
        });
    }
}
