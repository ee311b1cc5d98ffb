/*
 * Builds the app settings screen from a preference XML and a custom layout with a title bar whose
 * left button goes back. onCreate first reads every preference key from string resources, then
 * looks up each preference by key and attaches one of three shared listeners: a click listener, a
 * switch listener, or the developer-mode launcher. The two dispatching listeners route by key to
 * presenter methods or local stores. The presenter field is assigned only through setPresenter,
 * and onCreate relies on it right after constructing AppSettingsPresenter. The developer-mode
 * entry is removed at creation and added back on each resume while the user is logged in.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.moru.cdfe.R;
import com.draletro.beauty.basisplatform.log.LogSharerActivity;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.draletro.beauty.uimodule.preference.TextPreference;
import com.draletro.beauty.uimodule.preference.TipPreference;
import com.draletro.beauty.uimodule.util.StatusBarUtils;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

public class AppSettingsActivity extends PreferenceActivity implements AppSettingsContract.SettingsView {

    private TipPreference servicePreference;
    private TextPreference feedbackPreference;
    private String feedbackKey;
    private TextPreference sendLogPreference;
    private TextPreference clearCachePreference;
    private TextPreference aboutPreference;
    private TextPreference openSourcePreference;
    private String openSourceKey;
    private String serviceKey;
    private String marketScoreKey;
    private TextPreference marketScorePreference;
    private String sendLogKey;
    private AppSettingsContract.Presenter presenter;
    private String shutterSoundKey;
    private String autoSaveMediaKey;
    private SwitchPreference autoSaveMediaPreference;
    private String notShareKey;
    // 去除水印
    private String watermarkKey;
    private SwitchPreference watermarkPreference;
    // 祛斑
    private String acneSpotKey;
    private SwitchPreference acneSpotPreference;
    // 保存相关
    private String mediaSaveKey;
    private String photoAlbumKey;
    private TextPreference mediaSavePreference;
    //私信体验计划
    private String userPlanKey;
    private String blackNumberKey;
    private String notifySetKey;
    private String cameraSetKey;
    private String clearCacheKey;
    private String aboutKey;
    private String developerModeKey;
    private TextPreference developerModePreference;
    private boolean developerModeVisible = false;
    private SwitchPreference userPlanPreference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_setting_preference);
        setContentView(R.layout.setting_layout);
        StatusBarUtils.setStatusBarColor(this, R.color.status_bar_color);
        StatusBarUtils.setStatusBarMode(this, true);
        MaterialTilteBar titleBar = (MaterialTilteBar) findViewById(R.id.title_bar);

        titleBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // The presenter field is assigned only in setPresenter, and getCacheSize below reads it,
        // so this construction must result in setPresenter being called first.
        new AppSettingsPresenter(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Every findPreference call below looks up by these key fields, so the keys must be loaded
        // first.
        loadPreferenceKeys();

        clearCachePreference = (TextPreference) findPreference(clearCacheKey);
        clearCachePreference.setOnPreferenceClickListener(preferenceClickListener);
        // Cache size is shown with an "M" suffix; clearCacheSummary later blanks it.
        clearCachePreference.setSummary(presenter.getCacheSize() + "M");

        feedbackPreference = (TextPreference) findPreference(feedbackKey);
        feedbackPreference.setOnPreferenceClickListener(preferenceClickListener);

        developerModePreference = (TextPreference) findPreference(developerModeKey);
        developerModePreference.setOnPreferenceClickListener(commandClickListener);
        // The listener is attached before removal so the entry still works when
        // updateDeveloperMode adds it back.
        getPreferenceScreen().removePreference(developerModePreference);

        sendLogPreference = (TextPreference) findPreference(sendLogKey);
        sendLogPreference.setOnPreferenceClickListener(preferenceClickListener);

        aboutPreference = (TextPreference) findPreference(aboutKey);
        aboutPreference.enableInfo();
        // The about entry only shows the app version and gets no click listener here.
        aboutPreference.setInfo(AppContainer.getInstance().getAppVersion());

        openSourcePreference = (TextPreference) findPreference(openSourceKey);
        openSourcePreference.setOnPreferenceClickListener(preferenceClickListener);

        servicePreference = (TipPreference) findPreference(serviceKey);
        servicePreference.setOnPreferenceClickListener(preferenceClickListener);

        autoSaveMediaPreference = (SwitchPreference) findPreference(autoSaveMediaKey);
        autoSaveMediaPreference.setSwitchListener(switchChangeListener, autoSaveMediaKey);
        // Auto-save starts checked only when user config 20098 equals 1; a missing value defaults
        // to 0, which is off.
        boolean isAutoSave = AppContainer.getInstance().getLoginInfo().getUserConfig().getInt(20098, 0) == 1;
        autoSaveMediaPreference.setChecked(isAutoSave);

        String watermarkValue = AppContainer.getInstance().getKeyValueStore().getString("sys_setting_watermark_click", "true");
        // Stored as a string; a missing value defaults to "true" (checked), and any value other
        // than exactly "true" leaves the switch off.
        boolean isClickable = "true".equals(watermarkValue);
        watermarkPreference = (SwitchPreference) findPreference(watermarkKey);
        watermarkPreference.setChecked(isClickable);
        watermarkPreference.setSwitchListener(switchChangeListener, watermarkKey);

        String acneSpotValue = AppContainer.getInstance().getKeyValueStore().getString("sys_setting_acne_spot", "true");
        // Same string rule as the watermark switch: only "true" or a missing value turns it on.
        boolean acneSpotClickable = "true".equals(acneSpotValue);
        acneSpotPreference = (SwitchPreference) findPreference(acneSpotKey);
        acneSpotPreference.setChecked(acneSpotClickable);
        acneSpotPreference.setSwitchListener(switchChangeListener, acneSpotKey);

        mediaSavePreference = (TextPreference) findPreference(mediaSaveKey);
        mediaSavePreference.setOnPreferenceClickListener(preferenceClickListener);
        // Both the media-save and photo-album entries get the click listener; the field keeps only
        // the photo-album one.
        mediaSavePreference = (TextPreference) findPreference(photoAlbumKey);
        mediaSavePreference.setOnPreferenceClickListener(preferenceClickListener);

        initUserPlanPreference();

        marketScorePreference = (TextPreference) findPreference(marketScoreKey);
        marketScorePreference.setOnPreferenceClickListener(preferenceClickListener);

    }

    private void initUserPlanPreference() {
        PreferenceStore preferenceStore = AppContainer.getInstance().getKeyValueStore();

        boolean privateSwitch = preferenceStore.getInt("sys_chat_setting_user_experience_point", 1) == 1;
        userPlanPreference = (SwitchPreference) findPreference(userPlanKey);
        // Checked only when user config 20154 equals 1, defaulting to 0.
        boolean isChecked = AppContainer.getInstance().getLoginInfo().getUserConfig().getInt(20154, 0) == 1;
        userPlanPreference.setChecked(isChecked);

        boolean isVisible = AppContainer.getInstance().getLoginInfo().getUserConfig().getInt(20155, 1) == 1;
        userPlanPreference.setSwitchListener(switchChangeListener, userPlanKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDeveloperMode();
    }

    /**
     * developerModeVisible tracks whether the entry is on screen so it is never added or removed
     * twice. It starts false to match the removal in onCreate, so the first resume while logged in
     * adds the entry and a later resume while logged out removes it.
     */
    private void updateDeveloperMode() {
        boolean isLogin = AppContainer.getInstance().isLoggedInFlag();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (developerModeVisible) {
            if (!isLogin) {
                preferenceScreen.removePreference(developerModePreference);
                developerModeVisible = false;
            }
        } else {
            if (isLogin) {
                developerModeVisible = true;
                preferenceScreen.addPreference(developerModePreference);
            }
        }
    }

    /**
     * Runs once in onCreate before any lookup. Some keys, such as the black-list, notify, camera,
     * shutter-sound and not-share keys, are never looked up here and are only compared inside the
     * listeners.
     */
    private void loadPreferenceKeys() {
        userPlanKey = getString(R.string.basis_platform_str_add_user_plan_key);
        blackNumberKey = getString(R.string.basis_platform_black_number_key);
        notifySetKey = getString(R.string.basis_platform_notify_set_key);
        cameraSetKey = getString(R.string.basis_platform_camera_set_key);
        clearCacheKey = getString(R.string.basis_platform_clear_cache_key);
        aboutKey = getString(R.string.basis_platform_about_key);
        openSourceKey = getString(R.string.basis_platform_open_source_key);
        feedbackKey = getString(R.string.basis_platform_feedback_key);
        developerModeKey = getString(R.string.basis_platform_developer_mode_key);
        sendLogKey = getString(R.string.basis_platform_send_log_key);
        shutterSoundKey = getString(R.string.basis_platform_camera_shutter_sound_key);
        autoSaveMediaKey = getString(R.string.basis_platform_auto_save_media_key);
        notShareKey = getString(R.string.chat_end_not_share);
        watermarkKey = getString(R.string.basis_platform_water_mark_key);
        acneSpotKey = getString(R.string.basis_platform_acne_spot_key);
        mediaSaveKey = getString(R.string.basis_platform_media_save_key);
        photoAlbumKey = getString(R.string.basis_platform_photo_album_key);

        serviceKey = getString(R.string.basis_platform_service_key);
        marketScoreKey = getString(R.string.basis_platform_market_score_key);
    }

    @Override
    public void setPresenter(AppSettingsContract.Presenter _presenter) {
        // The presenter is started as soon as it is attached, which happens while onCreate is
        // still running.
        presenter = _presenter;
        presenter.start();
    }

    @Override
    public void clearCacheSummary() {
        // Null-checked because the presenter may call back before onCreate has looked up the
        // preference.
        if (clearCachePreference != null) {
            clearCachePreference.setSummary("");
        }
    }

    @Override
    public void setCacheClearing(boolean isClearing) {
        // Unlike clearCacheSummary, this assumes the preference was already found in onCreate.
        if (isClearing) {
            clearCachePreference.showLoading();
        } else {
            clearCachePreference.hideLoading();
        }
    }

    private Preference.OnPreferenceClickListener commandClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Launches an implicit intent by action with FLAG_ACTIVITY_NEW_TASK; the click always
            // counts as handled.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.draletro.beauty.activity.command");
            startActivity(intent);
            return true;
        }
    };


    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Keys checked before the about key return true after dispatch. The about key returns
            // true and does nothing. Every other key returns false, even when it opens something:
            // for example, the open-source key calls openOpenSource and returns false, and the
            // not-share key or an unknown key does nothing and returns false.
            if (TextUtils.equals(preference.getKey(), blackNumberKey)) {
                presenter.openBlackList(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), notifySetKey)) {
                presenter.openNotifySetting(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), cameraSetKey)) {
                presenter.openCameraSetting(AppSettingsActivity.this);
                //移除红点
                RedDotManager.getInstance().setRedDot("KEY_CAMERA_SETTING", false);
            } else if (TextUtils.equals(preference.getKey(), clearCacheKey)) {
                presenter.clearCache();
            } else if (TextUtils.equals(preference.getKey(), feedbackKey)) {
                presenter.openFeedback(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), sendLogKey)) {
                LogSharerActivity.start(AppSettingsActivity.this);
            } else if (!TextUtils.equals(preference.getKey(), aboutKey)) {
                // 除关于项外，以下点击均返回 false
                if (!TextUtils.equals(preference.getKey(), getString(R.string.chat_end_not_share))) {
                    if (TextUtils.equals(preference.getKey(), mediaSaveKey)) {
                        presenter.openMediaSave(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), photoAlbumKey)) {
                        presenter.openPhotoAlbum(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), openSourceKey)) {
                        presenter.openOpenSource(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), serviceKey)) {
                        presenter.openService(AppSettingsActivity.this);
                    } else if (TextUtils.equals(preference.getKey(), marketScoreKey)) {
                        presenter.openMarketScore(AppSettingsActivity.this);
                    }
                }
                return false;
            }
            return true;
        }
    };


    private SwitchPreference.OnSwitchChangeListener switchChangeListener = new SwitchPreference.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(View v, boolean isChecked) {
            // The view's tag must be set, since its string form is the key compared below; a null
            // tag throws.
            String key = v.getTag().toString();
            if (TextUtils.equals(key, shutterSoundKey)) {
                presenter.toggleShutterSound();
            } else if (TextUtils.equals(autoSaveMediaKey, key)) {
                presenter.setAutoSaveMedia(isChecked);
            } else if (TextUtils.equals(notShareKey, key)) {
                presenter.setNotShare(isChecked);
            } else if (TextUtils.equals(watermarkKey, key)) {
                presenter.setWatermark(isChecked);
            } else if (TextUtils.equals(acneSpotKey, key)) {
                presenter.setAcneSpot(isChecked);
            } else if (TextUtils.equals(userPlanKey, key)) {

                // The experience-point flag is reset to 0 on any change of the switch, before the
                // presenter handles the new state.
                AppContainer.getInstance().getKeyValueStore().setInt("sys_chat_setting_user_experience_point", 0);

                presenter.setUserPlan(userPlanPreference, isChecked, AppSettingsActivity.this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the activity's own teardown.
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied on every finish, including the title bar's back button.
        overridePendingTransition(0, R.anim.activity_anim_bottom_out);
    }
}
