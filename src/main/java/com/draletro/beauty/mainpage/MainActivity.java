/*
 * Hosts the camera fragment as the main screen and routes launch intents to it. onCreate and
 * onNewIntent both pass the current intent through LaunchParser, which yields an ad record and,
 * unless the launch is internal, a deep-link target that is opened through PageNavigator. Event
 * bus listeners and a broadcast receiver, registered in onCreate, initView and onResume and
 * released in onDestroy and onPause, drive the upgrade install prompt, the force-update page, the
 * post-login config refresh and effect-page launches. Key events go to the camera fragment first,
 * and back sends the task to the background instead of finishing.
 */
package com.draletro.beauty.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.cache.ViewHelper;
import com.lemon.faceu.common.cache.WindowHelper;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.AppState;
import com.lemon.faceu.common.event.CheckIMStatusEvent;
import com.lemon.faceu.common.event.FinishChooseEntryActivityEvent;
import com.lemon.faceu.common.event.ForceUpdateEvent;
import com.lemon.faceu.common.event.TabMineEvent;
import com.lemon.faceu.common.event.TimeEvent;
import com.lemon.faceu.common.event.UpdateResultEvent;
import com.lemon.faceu.common.monitor.TimeMonitor;
import com.lemon.faceu.common.perf.TraceUtils;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.common.storage.ad.model.AdPlayInfo;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.upgrade.UpgradeInfo;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.monitor.PerfTracker;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.openglfilter.gpuimage.render.GpuRenderState;
import com.draletro.beauty.advertisement.AdManager;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.config.SceneConfigHandler;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.filterstruct.FilterStructHelper;
import com.draletro.beauty.navigation.PageNavigator;
import com.draletro.beauty.receivers.DownloadFileEvent;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.uimodule.base.BaseActivity;
import com.draletro.beauty.uimodule.forceupdate.ForceUpdateActivity;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.moru.cdfe.R;
import com.ss.android.common.applog.AbtestConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdPlayHost {
    /**
     * Deep-link target of the last non-internal launch; both are set to null once a deeplink entry
     * has opened them.
     */
    String deeplinkPage = "";
    String deeplinkUri = "";
    RelativeLayout mainShowLayout;
    /**
     * Only set at its declaration in this class; while true, canUseImmersive returns true without
     * asking AppState.
     */
    private boolean canShowMain = true;
    MultiCameraFragment cameraFragment;
    /**
     * Ad record from the latest parsed launch; AdPlayHost callers read it and clear it once the ad
     * start is consumed.
     */
    AdPlayInfo adPlayInfo;
    Handler mHandler;
    View rootView;

    /**
     * Static, so the hourly scene-config throttle in onResume carries across activity instances in
     * the same process.
     */
    static long lastFilterUpdateTime = 0;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main_viewpager;
    }

    @Override
    protected void initView(FrameLayout rootView, Bundle bundle) {
        this.rootView = rootView;
        RedDotManager.getInstance().init();
        // Width and height are stored in dp, and the raw density next to them for later
        // conversions.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenUtils.width = CommonUtil.pxToDp(this, dm.widthPixels);
        ScreenUtils.height = CommonUtil.pxToDp(this, dm.heightPixels);
        ScreenUtils.density = dm.density;
        mainShowLayout = (RelativeLayout) findViewById(R.id.relativelayout_main_show);
        // Taken from the layout; the cast and the preview calls below expect a MultiCameraFragment
        // in that container.
        cameraFragment = (MultiCameraFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        cameraFragment.setPreviewEnabled(true);
        cameraFragment.startPreview();
        // launch_case is read from the intent present at view setup; intents arriving later
        // through onNewIntent do not pass through here.
        handleLaunchCase();
        EventBus.getInstance().register("ApplyEffectEvent", applyEffectListener);
    }

    private void handleLaunchCase() {
        if (getIntent().hasExtra("launch_case")) {
            String case_name = getIntent().getStringExtra("launch_case");
            if (!TextUtils.isEmpty(case_name) && cameraFragment != null) {
                cameraFragment.openLaunchCase(case_name);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before parsing, since parseLaunchIntent reads getIntent(); without it the
        // previous launch intent would be parsed again.
        setIntent(intent);
        parseLaunchIntent(true);
        if (intent.hasExtra("POSITION") && cameraFragment != null) {
            cameraFragment.selectPage(intent.getIntExtra("POSITION", 2));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ViewHelper.release(this, rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.getInstance().checkAdOnStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (canUseImmersive()) {
            WindowHelper.onFocusChanged(this, hasFocus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceUtils.beginSection("CameraMainActivity onCreate");
        FuApplication.logEvent("CameraMainActivity onCreate");
        // setTheme only takes effect before views are inflated, so the full-screen flag and compat
        // theme are applied ahead of super.onCreate.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTheme(R.style.AppCompatFullScreenTheme);
            Logger.info("CameraMainActivity", "use compat theme");
        }
        Logger.info("CameraMainActivity", "build version sdk:%d", Build.VERSION.SDK_INT);
        TimeMonitor.mainActivityCreateTime = System.currentTimeMillis();
        PerfTracker.getInstance().markTime("mainActivity_launch_time");
        AppContainer.getInstance().getPreferences().setInt(18, 0);
        // Main-looper handler that onResume uses to run a log step after the messages already
        // queued.
        mHandler = new Handler(getMainLooper());
        // Legacy values are migrated before super.onCreate, so code run from there already sees
        // the copied settings.
        fixLegacyConfig();
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register("DownloadFileEvent", downloadFileListener);
        EventBus.getInstance().register("UpdateResultEvent", updateResultListener);
        // From API 33 the receiver declares its export state; RECEIVER_NOT_EXPORTED keeps the
        // force-offline action to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(forceOfflineReceiver, new IntentFilter("com.lemon.faceu.action.force_offline"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(forceOfflineReceiver, new IntentFilter("com.lemon.faceu.action.force_offline"));
        }
        EventBus.getInstance().register("LoginEvent", loginListener);
        // Parsed as a fresh launch (false), so a saved activity_index may be read when the intent
        // has no ad or URI.
        parseLaunchIntent(false);
        Analytics.report("main_activity_onCreate");
        Analytics.report("app_launch");

        // If started from event,
        // try to finish ChooseEntryActivity.
        if (null != getIntent() && getIntent().getBooleanExtra("is_from_start_event", false)) {
            FinishChooseEntryActivityEvent event = new FinishChooseEntryActivityEvent();
            EventBus.getInstance().post(event);
            Logger.info("CameraMainActivity", "start from event, try finish ChooseEntryActivity");
        }
        applyAbtestConfig();
        postLoadEvent();
        if (canUseImmersive()) {
            WindowHelper.applyImmersive(this);
        }
        TraceUtils.endSection("CameraMainActivity onCreate");
    }

    /**
     * 解析启动 Intent
     * 只会有两个入口：onCreate 以及 onNewIntent
     */
    void parseLaunchIntent(boolean isOnNewIntent) {
        // A new parser is built on each call, so only the fields assigned here carry state between
        // intents. The ad record is stored for every launch, internal or not. Deep-link fields and
        // notification handling apply only to external launches, and for internal ones
        // deeplinkPage and deeplinkUri keep their earlier values.
        Intent launchIntent = getIntent();
        LaunchParser parser = new LaunchParser(isOnNewIntent, launchIntent, this);
        parser.dispatchToFragment(this, cameraFragment);
        adPlayInfo = parser.getAdPlayInfo();
        if (!parser.isFromInternal()){
            deeplinkPage = parser.getDeeplinkPage();
            deeplinkUri = parser.getDeeplinkUri();
            Logger.debug("CameraMainActivity", "mDeeplinkPage = " + deeplinkPage + " mDeeplinkUri = " + deeplinkUri);
            handleNotifyOrDeeplink(launchIntent);
        }
    }

    private void handleNotifyOrDeeplink(Intent launchIntent){
        // A notification click without open_chatting_page takes priority and returns early, so no
        // deeplink entry on the same intent is opened; the push type is reported as -1 when the
        // extra is absent.
        if (launchIntent.hasExtra("notify_msg_type") && !launchIntent.hasExtra("open_chatting_page")) {
            int pushType = launchIntent.getIntExtra("notify_msg_type", -1);
            PageNavigator.openPage("push", this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("notify_type", String.valueOf(pushType));
            Analytics.report("notify_click_type", map);
            return;
        }

        // Only enter_case deeplink opens a page here: an empty URI falls back to the default page,
        // and a non-empty one is handed to PageNavigator with its target page.
        String entryCase = launchIntent.getStringExtra("enter_case");
        if ("deeplink".equals(entryCase)){
            if (!CommonUtil.isEmpty(deeplinkUri)){
                PageNavigator.openDeeplink("deeplink", this,deeplinkPage, deeplinkUri);
                deeplinkPage = null;
                deeplinkUri = null;
            } else {
                PageNavigator.openPage("default", this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and initView; the force-update listener is
        // already removed in onPause.
        EventBus.getInstance().unregister("DownloadFileEvent", downloadFileListener);
        EventBus.getInstance().unregister("UpdateResultEvent", updateResultListener);
        unregisterReceiver(forceOfflineReceiver);
        EventBus.getInstance().unregister("ApplyEffectEvent", applyEffectListener);
        EventBus.getInstance().unregister("LoginEvent", loginListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("CameraMainActivity", "OnKeyDown keyCode: " + keyCode);
        // The camera fragment gets the key first. Only when it is missing or declines does back
        // move the task to the background, keeping this activity alive, while other keys go to the
        // default handling.
        if (cameraFragment == null || !cameraFragment.onKeyDown(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                moveTaskToBack(true);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.info("CameraMainActivity", "OnKeyUp keyCode: " + keyCode);
        if (cameraFragment != null && cameraFragment.onKeyUp(keyCode, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private boolean canUseImmersive() {
        // Both isNavBarHidden and the window-focus handling depend on this check, so changing it
        // affects immersive mode and the navigation bar together.
        return canShowMain || AppState.isSupportImmersive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FuApplication.logEvent(" CameraMainActivity onResume");
        // Registered on each resume and removed in onPause, so the force-update page is started
        // only while this activity is in the foreground.
        EventBus.getInstance().register("ForceUpdateEvent", forceUpdateListener);
        if (AppContainer.getInstance().needUpgradeCheck()) {
            UpgradeManager.clearRecord();
        }
        // Scene config is requested at most once an hour: 60*60*1000 = 3,600,000 ms must pass
        // since the last request. The first resume in a process always requests it, because the
        // static time starts at 0.
        if (System.currentTimeMillis() - lastFilterUpdateTime > 60 * 60 * 1000) {
            SceneConfigHandler sceneConfigHandler = new SceneConfigHandler();
            sceneConfigHandler.requestSceneConfig(771);
            lastFilterUpdateTime = System.currentTimeMillis();
        }
        EventBus.getInstance().post(new CheckIMStatusEvent());
        // Set only while still 0, so later resumes keep the first recorded value.
        if (TimeMonitor.mainActivityResumeTime == 0) {
            TimeMonitor.mainActivityResumeTime = System.currentTimeMillis();
        }
        GpuRenderState.enabled = true;
        // The log step runs after the messages already queued on the main looper, not inside
        // onResume itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FuApplication.logEvent(" CameraMainActivity onResume post");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unregister("ForceUpdateEvent", forceUpdateListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // no extra handling for this request
        } else if (requestCode == 14 && data != null && resultCode == RESULT_OK) {
            // For request 14 with data, the entry chooser is closed and the chosen group id stored
            // on the fragment, -1 if absent. resultCode is then changed to RESULT_CANCELED before
            // the super call, so the base class receives a cancel instead of OK.
            if (cameraFragment.chooseEntryActivity != null) {
                cameraFragment.chooseEntryActivity.finish();
            }
            cameraFragment.groupId = data.getIntExtra("groupId", -1);
            resultCode = RESULT_CANCELED;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isNavBarHidden() {
        return !canUseImmersive();
    }

    @Override
    public AdPlayInfo getAdPlayInfo() {
        return adPlayInfo;
    }

    @Override
    public void clearAdPlayInfo() {
        adPlayInfo = null;
    }

    EventListener forceUpdateListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            // All four values come from the event's JSON; a missing key makes getString throw, and
            // the listener logs and returns without opening anything.
            ForceUpdateEvent updateEvent = (ForceUpdateEvent) event;
            int enable;
            String pic_url = "";
            String download_url = "";
            int cleartoken = 0;

            try {
                enable = CommonUtil.parseInt(updateEvent.updateInfo.getString("power"));
                pic_url = updateEvent.updateInfo.getString("picurl");
                download_url = updateEvent.updateInfo.getString("downloadurl");
                cleartoken = CommonUtil.parseInt(updateEvent.updateInfo.getString("cleartoken"));
            } catch (Exception e) {
                Logger.error("CameraMainActivity", "get force update info faild, " + e.getMessage());
                return false;
            }

            // Only power 1 opens the force-update page, with its picture, download URL and
            // cleartoken; the listener returns false on every path.
            if (enable != 1) {
                return false;
            }

            Intent toForceUpdate = new Intent(MainActivity.this, ForceUpdateActivity.class);
            toForceUpdate.putExtra("pic_url", pic_url);
            toForceUpdate.putExtra("downloadurl", download_url);
            toForceUpdate.putExtra("cleartoken", cleartoken);
            startActivity(toForceUpdate);
            return false;
        }
    };

    /**
     * The upgrade's APK is downloaded or already there: the install prompt, on the main thread,
     * for an APK whose MD5 is the upgrade entry's (UpgradeManager.installApk's check).
     */
    EventListener updateResultListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            // The APK is offered for install only when its file MD5 equals the md5Apk in the same
            // result; an empty path or a mismatch posts nothing.
            UpgradeInfo info = new UpgradeInfo();
            info.parse(((UpdateResultEvent) event).result);
            String apk = UpgradeManager.buildApkPathFromJson(((UpdateResultEvent) event).result);
            if (!TextUtils.isEmpty(apk) && TextUtils.equals(FileUtils.getFileMd5(apk), info.md5Apk)) {
                // Posted on the main looper because downloadFileListener shows a dialog, which
                // needs the UI thread; type 16 is the value that listener accepts.
                EventBus.getInstance().postOnLooper(new DownloadFileEvent(16, apk), getMainLooper());
            }
            return false;
        }
    };

    /** A forced upgrade's broadcast carries the upgrade info, which the force-update page reads. */
    BroadcastReceiver forceOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the mainactivity:upgrade flag and non-empty upgrade_arg are needed; JSON that
            // fails to parse drops the broadcast. The posted event reaches forceUpdateListener
            // only while that listener is registered, between onResume and onPause.
            String info = intent.getStringExtra("upgrade_arg");
            if (intent.getBooleanExtra("mainactivity:upgrade", false) && !TextUtils.isEmpty(info)) {
                ForceUpdateEvent event = new ForceUpdateEvent();
                try {
                    event.updateInfo = new JSONObject(info);
                } catch (JSONException e) {
                    return;
                }
                EventBus.getInstance().post(event);
            }
        }
    };

    EventListener downloadFileListener = new EventListener() {

        @Override
        public boolean onEvent(BaseEvent event) {
            // Only type 16, the install request posted by updateResultListener, is claimed with
            // true; any other download event returns false and no dialog is shown.
            final DownloadFileEvent downloadEvent = (DownloadFileEvent) event;

            final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);

            if (downloadEvent.getType() == 16) {
                dialog.setContent("确认安装火山小视频？");
                dialog.setConfirmText(getString(R.string.str_confirm));
                dialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The file is exposed through FileUriHelper and opened with the
                        // package-archive MIME type, so the platform's package installer handles
                        // it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileUriHelper.getUriForFile(new File(downloadEvent.getFilePath())), "application/vnd.android.package-archive");
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });
                dialog.setCancelText(getString(R.string.str_cancel));
                dialog.setCancelClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelText("取消");
                dialog.show();
                return true;
            }

            return false;
        }
    };

    EventListener loginListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            // After login the scene config is requested again, with no hourly throttle, and the
            // filter struct is updated only when one already exists.
            new SceneConfigHandler().requestSceneConfig(771);
            FilterStructHelper filterStructHelper = new FilterStructHelper();
            if (filterStructHelper.getStruct() != null) {
                Logger.info("CameraMainActivity", "update filter struct");
                // Both config entries are reset to zero before updateStruct runs, so the update
                // starts from cleared values.
                AppContainer.getInstance().getConfigManager().getConfigStore().setLong(20205, 0L);
                AppContainer.getInstance().getConfigManager().getConfigStore().setInt(20215, 0);
                filterStructHelper.updateStruct();
            }


            Logger.info("CameraMainActivity", "login event listener");
            return false;
        }
    };

    EventListener applyEffectListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            // The event's time is passed as the effect id, with mode normal and ratio 0; a time of
            // 0 or less adds no effect_id, giving ...mode=normal&allow_no_group=true&ratio=0.
            // Because this is the main activity, the launcher routes it to handleInternalIntent
            // rather than starting a new activity.
            TimeEvent timeEvent = (TimeEvent) baseEvent;
            EffectPageLauncher.openEffectPage(MainActivity.this, "normal", 0, timeEvent.time);
            return false;
        }
    };

    void fixLegacyConfig() {
        // Runs only when a config exists. Preference 28 is filled from config 20044 only when the
        // preference is empty and the source is not. Config 20161 is filled from preference 31
        // under the same rule, so existing values are never overwritten.
        if (AppContainer.getInstance().hasConfig()) {
            AppContainer.getInstance().getConfigManager().getConfigStore().setInt(20043, 0);
            if (CommonUtil.isEmpty(AppContainer.getInstance().getPreferences().getString(28))) {
                String value = AppContainer.getInstance().getConfigManager().getConfigStore().getString(20044);
                if (!TextUtils.isEmpty(value)) {
                    AppContainer.getInstance().getPreferences().setString(28, value);
                }
            }
            String v1 = AppContainer.getInstance().getPreferences().getString(31);
            String v2 = AppContainer.getInstance().getConfigManager().getConfigStore().getString(20161);
            if (!CommonUtil.isEmpty(v1) && CommonUtil.isEmpty(v2)) {
                AppContainer.getInstance().getConfigManager().getConfigStore().setString(20161, v1);
            }

        }
    }

    private void applyAbtestConfig() {
        // 0 is passed as the default for both experiment keys, and the values are copied into the
        // config store on each creation.
        int randomStickers = AbtestConfig.getConfig("sticker_random_category_key", 0);
        AppContainer.getInstance().getConfigManager().getConfigStore().setInt(20220, randomStickers);

        int recAbTest = AbtestConfig.getConfig("sticker_item_rec_ab_test_key", 0);
        AppContainer.getInstance().getConfigManager().getConfigStore().setInt(21009, recAbTest);
    }

    private void postLoadEvent() {

        // Posting defers the TabMineEvent to a later message instead of sending it inside
        // onCreate.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TabMineEvent event = new TabMineEvent();
                EventBus.getInstance().post(event);
            }
        });
    }

    /**
     * 拦截Intent
     */
    public void handleInternalIntent(Intent toThisIntent) {
        // The parser is built only for its effect on the intent: restoreLoginPageUri may put a
        // saved URI into it before the fragment reads it. Its parsed state is discarded, so
        // adPlayInfo and the deep-link fields stay unchanged.
        new LaunchParser(false, toThisIntent, this);
        if (cameraFragment != null) {
            cameraFragment.handleIntent(toThisIntent, false);
        }
    }


}
