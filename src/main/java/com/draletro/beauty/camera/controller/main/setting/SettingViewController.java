package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppContainer;
import com.moru.cdfe.R;

/**
 * The settings bar of the camera page (layout_camera_setting, included in the page): a button
 * that opens the settings content, whose rows switch the settings, kept in the key-value store as
 * "camera_setting_&lt;n&gt;", and choose the grid.
 */
public class SettingViewController implements SettingController {
    private static final String KEY_PREFIX = "camera_setting_";
    /**
     * SWITCHES and SWITCH_ROWS are paired by index, so they must keep the same length and order.
     * Countdown (3) has its own row.
     */
    private static final int[] SWITCHES = {1, 4, 6, 7, 8};
    private static final int[] SWITCH_ROWS = {R.id.tv_setting_assist, R.id.tv_setting_touch_capture,
            R.id.tv_setting_fill_light, R.id.tv_setting_focus, R.id.tv_setting_gesture};
    /**
     * GRIDS and GRID_LABELS are paired by index. The grid options are added to gridRow in this
     * order, and bindRows finds them by that index.
     */
    private static final int[] GRIDS = {0, 1, 2, 3, -1};
    private static final int[] GRID_LABELS = {R.string.camera_setting_grid_full, R.string.camera_setting_grid_3_4,
            R.string.camera_setting_grid_square, R.string.camera_setting_grid_round, R.string.camera_setting_grid_empty};
    /**
     * The grid choices are the ratios of camera type 1.
     */
    private static final int GRID_CAMERA_TYPE = 1;
    private static final long FADE_DURATION = 200L;

    private final SettingCallback callback;
    private final ImageView settingIcon;
    private final View contentView;
    private final TextView countdownRow;
    private final TextView fillLightRow;
    private final LinearLayout gridRow;
    private boolean gesturesEnabled = true;
    /**
     * Highlights the second choice until the page calls setGrid.
     */
    private int gridId = 1;

    public SettingViewController(View rootView, SettingCallback callback) {
        this.callback = callback;
        settingIcon = (ImageView) rootView.findViewById(R.id.btn_camera_setting);
        contentView = rootView.findViewById(R.id.ll_camera_setting_content);
        countdownRow = (TextView) rootView.findViewById(R.id.tv_setting_countdown);
        fillLightRow = (TextView) rootView.findViewById(R.id.tv_setting_fill_light);
        gridRow = (LinearLayout) rootView.findViewById(R.id.ll_setting_grid);

        // The button toggles the content. It closes at once, without the fade. It opens at full
        // alpha, since setControlsAlpha may have left the alpha lower.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gesturesEnabled) {
                    if (isContentShown()) {
                        setContentHidden(false);
                    } else {
                        contentView.setAlpha(1f);
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        countdownRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canChange()) {
                    // Cycles 0, 1, 2, 0 (off, three, seven seconds). A stored value out of range,
                    // e.g. 5, gives (5+1)%3 = 0.
                    putValue(3, (getSettingValue(3) + 1) % 3);
                    bindRows();
                    // false: none of these settings needs the camera opened again.
                    callback.onSettingChanged(false);
                }
            }
        });
        for (int i = 0; i < SWITCHES.length; i++) {
            final int setting = SWITCHES[i];
            rootView.findViewById(SWITCH_ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canChange()) {
                        // Any nonzero stored value counts as on and is switched to 0.
                        putValue(setting, isSettingOn(setting) ? 0 : 1);
                        bindRows();
                        callback.onSettingChanged(false);
                    }
                }
            });
        }
        for (int i = 0; i < GRIDS.length; i++) {
            final int grid = GRIDS[i];
            TextView option = new TextView(rootView.getContext());
            option.setText(GRID_LABELS[i]);
            // setPadding takes pixels, not dp.
            option.setPadding(0, 8, 24, 8);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the grid already chosen does nothing, so the page is not told twice.
                    if (canChange() && grid != gridId) {
                        setGrid(grid);
                        // Grid picks are always reported for camera type 1.
                        callback.onGridChanged(GRID_CAMERA_TYPE, grid);
                    }
                }
            });
            gridRow.addView(option);
        }
    }

    private boolean canChange() {
        // No change while gestures are disabled, recording, or taking a picture.
        return gesturesEnabled && !callback.isRecordingNow() && !callback.isTakingPictureNow();
    }

    private boolean isContentShown() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    private void putValue(int setting, int value) {
        // E.g. setting 3 is stored under "camera_setting_3".
        AppContainer.getInstance().getKeyValueStore().setInt(KEY_PREFIX + setting, value);
    }

    @Override
    public boolean isSettingOn(int setting) {
        return getSettingValue(setting) != 0;
    }

    @Override
    public int getSettingValue(int setting) {
        return AppContainer.getInstance().getKeyValueStore().getInt(KEY_PREFIX + setting, 0);
    }

    private void bindRows() {
        int countdown = getSettingValue(3);
        // Only 1 and 2 have their own label; any other value reads as off. The colour below treats
        // any nonzero value as on.
        countdownRow.setText(countdown == 2 ? R.string.camera_setting_countdown_7
                : countdown == 1 ? R.string.camera_setting_countdown_3 : R.string.camera_setting_countdown_off);
        countdownRow.setTextColor(rowColor(countdown != 0));
        for (int i = 0; i < SWITCHES.length; i++) {
            ((TextView) contentView.findViewById(SWITCH_ROWS[i])).setTextColor(rowColor(isSettingOn(SWITCHES[i])));
        }
        // Assumes gridRow holds only the options added in the constructor, in GRIDS order.
        for (int i = 0; i < GRIDS.length; i++) {
            ((TextView) gridRow.getChildAt(i)).setTextColor(rowColor(GRIDS[i] == gridId));
        }
    }

    private int rowColor(boolean on) {
        return contentView.getResources().getColor(on ? R.color.camera_setting_on : R.color.camera_setting_off);
    }

    @Override
    public void initSettings() {
        bindRows();
        // Tells the page once at start so it applies the stored settings.
        callback.onSettingChanged(false);
    }

    @Override
    public void hideControls() {
        settingIcon.setVisibility(View.GONE);
        // Closes the content without a fade. showControls brings back only the button, so the
        // content stays closed.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void showControls() {
        settingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setControlsAlpha(float alpha) {
        settingIcon.setAlpha(alpha);
        contentView.setAlpha(alpha);
    }

    @Override
    public void setContentHidden(boolean animate) {
        if (!isContentShown()) {
            return;
        }
        if (!animate) {
            contentView.setVisibility(View.GONE);
            return;
        }
        // The content counts as shown until the fade ends. Alpha goes back to 1 afterwards so the
        // next open is visible.
        contentView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(View.GONE);
                contentView.setAlpha(1f);
            }
        }).start();
    }

    @Override
    public void onCameraSwitched() {
        setContentHidden(false);
    }

    @Override
    public boolean handleTap() {
        // A tap while the content is open only closes it, faded, and goes no further.
        if (isContentShown()) {
            setContentHidden(true);
            return true;
        }
        return false;
    }

    /**
     * While the content is open the preview's gestures are held back.
     */
    @Override
    public boolean onTouchGesture(MotionEvent event) {
        return isContentShown();
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        return handleTap();
    }

    @Override
    public void onFragmentVisible() {
        bindRows();
    }

    @Override
    public void disableGestures() {
        gesturesEnabled = false;
        // Disabling also closes any open content at once.
        setContentHidden(false);
    }

    @Override
    public void enableGestures() {
        gesturesEnabled = true;
    }

    @Override
    public void setIcon(int slot, int resId) {
        // Other slots are ignored.
        if (slot == 2) {
            settingIcon.setImageResource(resId);
        }
    }

    @Override
    public void setGrid(int gridId) {
        // Unlike a user pick, this does not call onGridChanged.
        this.gridId = gridId;
        bindRows();
    }

    @Override
    public void onPanelShown() {
        setContentHidden(false);
    }

    /**
     * The grid choices show only while the page's gallery and grid entries do.
     */
    @Override
    public void setGalleryVisible(boolean visible) {
        gridRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Back closes the open content.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isContentShown()) {
            setContentHidden(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleSwipeLeft() {
        return isContentShown();
    }

    @Override
    public boolean handleSwipeRight() {
        return isContentShown();
    }

    @Override
    public void setFillLightAvailable(boolean available) {
        // Only the label changes. Setting 6 keeps the same stored value in either role.
        fillLightRow.setText(available ? R.string.camera_setting_fill_light : R.string.camera_setting_exposure_lock);
    }

    @Override
    public boolean isTouchBlocked() {
        return isContentShown();
    }
}
