package com.draletro.beauty.camera.controller.main.exposure;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.draletro.beauty.uimodule.view.DecorateExposureBar;
import com.moru.cdfe.R;

/**
 * The exposure bar of the camera page (layout_camera_exposure, included in the page): shown on a
 * tap, hidden again after HIDE_DELAY ms without use. Its level becomes an exposure value for the
 * callback.
 */
public class ExposureController {
    private static final long HIDE_DELAY = 3000L;

    private final DecorateExposureBar exposureBar;
    private final ExposureCallback callback;
    /**
     * Main looper, so hideRunnable changes the view on the UI thread whichever thread schedules
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            exposureBar.setVisibility(View.GONE);
        }
    };

    private final DecorateExposureBar.OnLevelChangeListener levelListener = new DecorateExposureBar.OnLevelChangeListener() {
        @Override
        public void onLevelChanged(int level) {
            refreshHideTimer();
            // The raw level goes along with the exposure value.
            callback.onExposureChanged(toExposureValue(level), level);
        }

        @Override
        public void onLevelChangeEnd(int level) {
            refreshHideTimer();
        }

        @Override
        public void onTouched() {
            refreshHideTimer();
        }
    };

    public ExposureController(View rootView, int halfScreenOffset, ExposureCallback callback) {
        this.callback = callback;
        exposureBar = (DecorateExposureBar) rootView.findViewById(R.id.exposure_bar);
        exposureBar.setOnLevelChangeListener(levelListener);
    }

    public void showExposureBar() {
        exposureBar.setVisibility(View.VISIBLE);
        refreshHideTimer();
    }

    /**
     * The bar stays HIDE_DELAY ms from now.
     */
    public void refreshHideTimer() {
        // Removed first, so at most one hide is pending.
        handler.removeCallbacks(hideRunnable);
        // A hidden bar schedules nothing.
        if (exposureBar.getVisibility() == View.VISIBLE) {
            handler.postDelayed(hideRunnable, HIDE_DELAY);
        }
    }

    /**
     * Level 50 (the middle) is 0; the top (0) brightens to 0.85 and the bottom (100) darkens to
     * -1.325, each half on its own slope.
     */
    static float toExposureValue(int level) {
        // E.g. level 25 gives inverted 75, 25 * 0.017 = 0.425; level 75 gives inverted 25, 25 *
        // -0.0265 = -0.6625.
        int inverted = 100 - level;
        if (inverted > 50) {
            return (inverted - 50) * 0.017F;
        }
        return (50 - inverted) * -0.026500002F;
    }

    public interface ExposureCallback {
        void onExposureChanged(float value, int progress);
    }
}
