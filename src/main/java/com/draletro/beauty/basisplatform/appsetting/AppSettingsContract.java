package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;

import com.draletro.beauty.uimodule.preference.SwitchPreference;

/**
 * The settings page and the presenter that does its work.
 */
public interface AppSettingsContract {

    interface SettingsView {
        void setPresenter(Presenter presenter);

        void clearCacheSummary();

        /**
         * Called with true when clearing starts and with false when it ends.
         */
        void setCacheClearing(boolean isClearing);
    }

    interface Presenter {
        void start();

        /** The cache's size in whole megabytes. */
        long getCacheSize();

        void openBlackList(Activity activity);

        void openNotifySetting(Activity activity);

        void openCameraSetting(Activity activity);

        void openFeedback(Activity activity);

        void openMediaSave(Activity activity);

        void openPhotoAlbum(Activity activity);

        void openOpenSource(Activity activity);

        void openService(Activity activity);

        void openMarketScore(Activity activity);

        void clearCache();

        void toggleShutterSound();

        void setAutoSaveMedia(boolean on);

        void setNotShare(boolean on);

        void setWatermark(boolean on);

        void setAcneSpot(boolean on);

        /**
         * Takes the switch so the presenter can set its checked state once the choice is stored.
         */
        void setUserPlan(SwitchPreference preference, boolean on, Activity activity);

        /**
         * After this the presenter no longer calls back into the page.
         */
        void onDestroy();
    }
}
