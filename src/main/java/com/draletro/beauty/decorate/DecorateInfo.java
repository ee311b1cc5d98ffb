package com.draletro.beauty.decorate;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draletro.beauty.uimodule.base.BaseFragment;
import com.lemon.faceu.plugin.camera.frame.PreviewFrameHolder;
import com.lm.fucamera.display.CaptureAnimation;
import com.lm.fucamera.display.FrameBitmapSource;
import com.moru.cdfe.R;

/**
 * The page that opens on a taken photo (its arguments come from the camera page): it shows the
 * frame the camera page left in PreviewFrameHolder. When it is handed to the camera's capture
 * animation first, its content fades in with that animation.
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
        FrameBitmapSource shot = PreviewFrameHolder.getInstance().getFrame();
        if (shot != null) {
            ImageView photo = new ImageView(view.getContext());
            photo.setImageBitmap(shot.getBitmap());
            ((ViewGroup) contentView).addView(photo);
        }
        view.findViewById(R.id.btn_decorate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
