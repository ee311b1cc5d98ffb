package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The camera page's settings: 1 assisted capture, 3 countdown (0 off, 1 three seconds, 2 seven
 * seconds), 4 tap to shoot, 6 fill light on the front camera or exposure lock on the back one,
 * 7 focus mode, 8 gesture capture; and the bar that shows them.
 */
public interface SettingController {
    boolean isSettingOn(int setting);

    /**
     * The stored value, 0 when never set. Setting 3 cycles through 0, 1 and 2.
     */
    int getSettingValue(int setting);

    void initSettings();

    void hideControls();

    void showControls();

    void setControlsAlpha(float alpha);

    /**
     * Hides the open settings content, faded when animate.
     */
    void setContentHidden(boolean animate);

    void onCameraSwitched();

    /**
     * A tap on the preview; true when the bar used it.
     */
    boolean handleTap();

    /**
     * True when the bar takes the gesture and it should not reach the preview.
     */
    boolean onTouchGesture(MotionEvent event);

    boolean onSingleTap(MotionEvent event);

    void onFragmentVisible();

    /**
     * While disabled, the bar's button and rows ignore clicks.
     */
    void disableGestures();

    void enableGestures();

    /**
     * Slot 2 is the settings button.
     */
    void setIcon(int slot, int resId);

    void setGrid(int gridId);

    void onPanelShown();

    void setGalleryVisible(boolean visible);

    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * True when the bar takes the swipe and the page should not act on it.
     */
    boolean handleSwipeLeft();

    boolean handleSwipeRight();

    /**
     * Whether setting 6 is the screen fill light (a front camera that can use it) or the exposure
     * lock.
     */
    void setFillLightAvailable(boolean available);

    /**
     * True while the open content should keep taps off the preview.
     */
    boolean isTouchBlocked();
}
