package com.lemon.faceu.plugin.camera.misc;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

/**
 * The front camera's fill light: a white view over the screen at full brightness.
 */
public class ViewAnimHelper {

    private static final long FADE_MS = 200L;

    public static void showFillLight(final View lightView, final Activity activity, Handler handler) {
        // Brightness is set at once but the fade-in is posted, so the handler must run on the
        // thread that owns lightView.
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(FADE_MS);
                lightView.setVisibility(View.VISIBLE);
                lightView.startAnimation(fadeIn);
            }
        });
    }

    public static void hideFillLight(View lightView, Activity activity) {
        // Stops a fade-in still running before the view is hidden.
        lightView.clearAnimation();
        lightView.setVisibility(View.GONE);
        // NONE hands the brightness back to the user's setting.
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
