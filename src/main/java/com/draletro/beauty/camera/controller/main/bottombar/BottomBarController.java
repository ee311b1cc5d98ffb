package com.draletro.beauty.camera.controller.main.bottombar;

import android.view.View;
import android.view.animation.Animation;

import com.draletro.beauty.camera.ShutterButton;
import com.moru.cdfe.R;

/**
 * The shutter bar at the bottom of the camera page (layout_camera_shutter_bar, included in the
 * page): the shutter's listener, mode, record duration, status and look for the preview ratio.
 */
public class BottomBarController {
    /**
     * The shutter shrinks to 75% while a panel covers the bar.
     */
    private static final float PANEL_SCALE = 0.75f;

    private final View barView;
    private final ShutterButton shutterButton;
    private int status = 0;

    public BottomBarController(View rootView, int halfScreenOffset) {
        barView = rootView.findViewById(R.id.rl_camera_shutter_bar);
        shutterButton = (ShutterButton) rootView.findViewById(R.id.btn_camera_shutter);
    }

    public int getViewHeight() {
        return barView.getResources().getDimensionPixelSize(R.dimen.camera_shutter_bar_height);
    }

    /**
     * 0 ready, 3 busy composing (presses are ignored).
     */
    public void setButtonStatus(int status) {
        this.status = status;
        // Only status 3 blocks presses in the shutter itself; isClickable also reports false for
        // any other non-zero status.
        shutterButton.setBusy(status == 3);
    }

    public void setVisibility(int visibility) {
        barView.setVisibility(visibility);
    }

    /**
     * mode 1002 is the photo mode: a tap takes a picture, holding records a video.
     */
    public void switchMode(int mode, int cameraRatio) {
        reset(mode);
        setCameraRatio(cameraRatio);
    }

    /**
     * Back to idle in mode: a press or recording in progress is dropped.
     */
    public void reset(int mode) {
        shutterButton.reset();
    }

    public void setRecordDuration(float durationMs) {
        shutterButton.setRecordDuration(durationMs);
    }

    public void setShutterListener(ShutterButton.ShutterListener listener) {
        shutterButton.setShutterListener(listener);
    }

    public void setShutterEnabled(boolean enabled) {
        shutterButton.setEnabled(enabled);
        // The ring is drawn at half alpha when disabled.
        shutterButton.invalidate();
    }

    /**
     * Whether the shutter takes a press now.
     */
    public boolean isClickable() {
        // All three must hold: enabled, status 0 and a visible bar.
        return shutterButton.isEnabled() && status == 0 && barView.getVisibility() == View.VISIBLE;
    }

    public void onShutterDown() {
        shutterButton.press();
    }

    public void onShutterUp() {
        shutterButton.release();
    }

    public void resetShutter() {
        shutterButton.reset();
        // Stops a fade still running and restores full opacity, which the animation may have left
        // lowered.
        barView.clearAnimation();
        barView.setAlpha(1f);
    }

    /**
     * After a recording or a countdown: the shutter is idle and shown at full size.
     */
    public void enableGestures() {
        // A running recording is not cut short here.
        if (!shutterButton.isRecording()) {
            shutterButton.reset();
        }
        shutterButton.setAlpha(1f);
    }

    public void onFragmentVisible() {
        barView.setVisibility(View.VISIBLE);
        resetShutter();
    }

    /**
     * A press still held when the page leaves is dropped.
     */
    public void onFragmentInvisible() {
        shutterButton.reset();
    }

    /**
     * Back from the decorate page: the bar is shown whole again.
     */
    public void restoreAfterPanel() {
        barView.setVisibility(View.VISIBLE);
        resetShutter();
        onPanelClosed();
    }

    /**
     * An effect panel covers the bar: the shutter shrinks above it.
     */
    public void onPanelOpened() {
        shutterButton.setScaleX(PANEL_SCALE);
        shutterButton.setScaleY(PANEL_SCALE);
    }

    public void onPanelClosed() {
        shutterButton.setScaleX(1f);
        shutterButton.setScaleY(1f);
    }

    /**
     * 0 (full screen) draws the light shutter over the preview, other ratios the dark one on the
     * bar.
     */
    public void setCameraRatio(int cameraRatio) {
        // Only 0 picks the light style.
        shutterButton.setLightStyle(cameraRatio == 0);
    }

    public void startAnimation(Animation animation) {
        barView.startAnimation(animation);
    }
}
