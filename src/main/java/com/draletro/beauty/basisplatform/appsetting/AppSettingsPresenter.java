package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.draletro.beauty.activity.WebViewActivity;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

/**
 * The settings page's work: the cache (its size, clearing it off the main thread), the switches
 * kept in the app's stores, and the pages and apps the entries open.
 */
public class AppSettingsPresenter implements AppSettingsContract.Presenter {
    private static final String TAG = "AppSettingsPresenter";
    static final String OPEN_SOURCE_URL = "https://www.app.example/license/opensource.html";
    static final String SERVICE_URL = "https://www.app.example/license/service.html";
    static final String KEY_SHUTTER_SOUND = "sys_setting_shutter_sound";
    static final String KEY_NOT_SHARE = "sys_setting_not_share";

    private AppSettingsContract.SettingsView view;
    /**
     * Clearing runs on a worker thread. Its result returns to the main thread through this
     * handler, since views may only be touched there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppSettingsPresenter(AppSettingsContract.SettingsView view) {
        this.view = view;
        // Registers with the view during construction, so the view holds the presenter before
        // start is called.
        view.setPresenter(this);
    }

    /** The folders whose files are only kept to save work: they can all go. */
    static String[] cacheDirs() {
        // The app's own cache folder is looked up on each call, not kept.
        String appCache = AppContainer.getInstance().getContext().getCacheDir().getAbsolutePath();
        return new String[]{PathConfig.volatileCacheDir, PathConfig.beautyTmpDir, PathConfig.chatCacheDir,
                PathConfig.thumbPhotoDir, PathConfig.gridCacheDir, PathConfig.TEMP_DIR, appCache};
    }

    @Override
    public void start() {
    }

    @Override
    public long getCacheSize() {
        long bytes = 0;
        for (String dir : cacheDirs()) {
            bytes += sizeOf(new File(dir));
        }
        // Integer division truncates: 1.9 MB of bytes reports 1, and anything under 1 MB reports
        // 0.
        return bytes / (1024 * 1024);
    }

    static long sizeOf(File file) {
        // listFiles is null for a plain file and for a missing or unreadable path. Only a file
        // then counts its length, so a missing folder adds 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * The folder itself is kept; only what lies inside it is deleted.
     */
    static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first because File.delete fails on a non-empty folder. A failed delete
            // is ignored.
            deleteContents(child);
            child.delete();
        }
    }

    @Override
    public void clearCache() {
        // Set before the worker starts so the page shows the busy state at once.
        view.setCacheClearing(true);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String dir : cacheDirs()) {
                    deleteContents(new File(dir));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may be destroyed while files are being deleted. onDestroy nulls
                        // the view, and this check then skips the update.
                        if (view != null) {
                            view.setCacheClearing(false);
                            view.clearCacheSummary();
                        }
                    }
                });
            }
        }, "clear cache");
    }

    @Override
    public void openBlackList(Activity activity) {
        // The app has no black-list page; the entry isn't on the settings screen.
        Logger.i(TAG, "no black list page");
    }

    @Override
    public void openNotifySetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Names the app whose notification settings page should open.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        // With no activity matching the intent, startActivity throws; startSafely logs the failure
        // instead.
        startSafely(activity, intent);
    }

    @Override
    public void openCameraSetting(Activity activity) {
        // The camera's settings live on the camera page; the entry isn't on the settings screen.
        Logger.i(TAG, "no camera setting page");
    }

    @Override
    public void openFeedback(Activity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // 21011 is the feedback_url of the server's app config.
        bundle.putString("web_js_activity_arg_page_url", AppContainer.getInstance().getAppConfig().getString(21011));
        intent.putExtras(bundle);
        // Opened by action and default category, so any activity that declares this action can
        // handle it.
        intent.setAction("com.draletro.beauty.open.web.webjs.WebJSActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startSafely(activity, intent);
    }

    @Override
    public void openMediaSave(Activity activity) {
        startSafely(activity, new Intent(Intent.ACTION_VIEW, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Override
    public void openPhotoAlbum(Activity activity) {
        startSafely(activity, new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Override
    public void openOpenSource(Activity activity) {
        WebViewActivity.start(activity, "", OPEN_SOURCE_URL, false);
    }

    @Override
    public void openService(Activity activity) {
        WebViewActivity.start(activity, "", SERVICE_URL, false);
    }

    @Override
    public void openMarketScore(Activity activity) {
        // market: links need a store app; without one, startSafely logs the failure.
        startSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    private static void startSafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.w(TAG, "can't open " + intent + ": " + e.getMessage());
        }
    }

    @Override
    public void toggleShutterSound() {
        PreferenceStore store = AppContainer.getInstance().getKeyValueStore();
        // A missing value counts as on (1), so the first toggle turns the sound off.
        store.setInt(KEY_SHUTTER_SOUND, store.getInt(KEY_SHUTTER_SOUND, 1) == 1 ? 0 : 1);
    }

    @Override
    public void setAutoSaveMedia(boolean on) {
        AppContainer.getInstance().getLoginInfo().getUserConfig().setInt(20098, on ? 1 : 0);
    }

    @Override
    public void setNotShare(boolean on) {
        AppContainer.getInstance().getKeyValueStore().setInt(KEY_NOT_SHARE, on ? 1 : 0);
    }

    @Override
    public void setWatermark(boolean on) {
        // Stored as the string "true" or "false", unlike the int-valued switches.
        AppContainer.getInstance().getKeyValueStore().setString("sys_setting_watermark_click", String.valueOf(on));
    }

    @Override
    public void setAcneSpot(boolean on) {
        AppContainer.getInstance().getKeyValueStore().setString("sys_setting_acne_spot", String.valueOf(on));
    }

    @Override
    public void setUserPlan(SwitchPreference preference, boolean on, Activity activity) {
        // 20154 is the user-experience plan that gates the frame collection upload.
        AppContainer.getInstance().getLoginInfo().getUserConfig().setInt(20154, on ? 1 : 0);
        // The switch is checked only after the value is stored, so it matches the stored choice.
        preference.setChecked(on);
    }

    @Override
    public void onDestroy() {
        // Dropping the view keeps the clearing callback from touching a destroyed page.
        view = null;
    }
}
