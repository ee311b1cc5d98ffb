package com.draletro.beauty.camera.controller.main.setting;

/**
 * What the settings bar asks of and tells its camera page.
 */
public interface SettingCallback {
    /**
     * A setting changed; reopenCamera when the camera must open again for it.
     */
    void onSettingChanged(boolean reopenCamera);

    /**
     * While this or isTakingPictureNow is true, the bar changes no setting and no grid.
     */
    boolean isRecordingNow();

    boolean isTakingPictureNow();

    /**
     * A grid (preview ratio) was chosen for cameraType.
     */
    void onGridChanged(int cameraType, int gridId);
}
