/*
 * Launch screen that records deep-link data, copies assets once per process and forwards to
 * MainActivity, then finishes itself. onCreate calls initView, whose two branches both end in
 * goToMain, so MainActivity is started during onCreate. The delayed enterMainRunnable posted in
 * onResume, a result for request code 11 and onNewIntent are further routes into the same
 * goToMain. openMainActivity builds its intent from the launch URI, taken from the intent data or
 * an open_url extra, and marks the launch as a deep link when the scheme is faceu.
 */
package com.draletro.beauty.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lemon.app.util.PermissionUtils;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.monitor.TimeMonitor;
import com.lemon.faceu.common.perf.TraceUtils;
import com.lemon.faceu.common.storage.StorageUtils;
import com.lemon.faceu.common.storage.ad.model.AdPlayInfo;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.navigation.PageNavigator;
import com.draletro.beauty.uimodule.base.BaseActivity;
import com.moru.cdfe.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 广告展示页面
 */
public class LoadingPageActivity extends BaseActivity {
    private ImageView backgroundView;
    private ImageView playView;
    private ImageView skipView;
    Handler mainHandler;
    /**
     * Posted by onResume after delayMillis. It reports whether the app was in the foreground
     * during the wait, then opens MainActivity.
     */
    private Runnable enterMainRunnable = new Runnable() {
        @Override
        public void run() {
            enterMainRunnable = null;
            reportLaunchWait();
            goToMain();
        }
    };
    /**
     * Private and never assigned in this class, so the delay is 0 ms.
     */
    private long delayMillis;

    /**
     * Static, so the copy guard lasts for the whole process across activity instances.
     */
    private static boolean assetsCopied = false;


    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 leads straight to MainActivity, whatever the result code.
        if(requestCode == 11) {
            goToMain();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceUtils.beginSection("LoadingPage onCreate");
        super.onCreate(savedInstanceState);
        FuApplication.logEvent("LoadingPageActivity onCreate");
        mainHandler = new Handler(Looper.getMainLooper());
        TimeMonitor.loadingActivityCreateTime = System.currentTimeMillis();

        AnalyticsManager.getInstance().startTiming("loadingActivity_oncreate_time");
        setContentView(R.layout.activity_advertisement);

        backgroundView = (ImageView) findViewById(R.id.iv_background);
        playView = (ImageView) findViewById(R.id.iv_play);
        skipView = (ImageView) findViewById(R.id.iv_skip);

        initView();
        Analytics.report("loading_page_activity_onCreate");
        saveDeepLinkUri();

        // copy once per process, only when the source exists and the target does not yet
        if (FileUtils.isFileExists(PathConfig.assetsDir) && !(FileUtils.isFileExists(PathConfig.targetDir)) && !assetsCopied) {
            // Runs after initView has already started MainActivity and called finish; finish does
            // not end onCreate, so the copy still happens.
            FileUtils.copy(PathConfig.assetsDir, PathConfig.targetDir);
            assetsCopied = true;
        }
        AnalyticsManager.getInstance().endTiming("loadingActivity_oncreate_time");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without write-storage permission, the delayed entry is not scheduled.
        if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            mainHandler.postDelayed(enterMainRunnable, delayMillis);
        }
    }

    @Override
    protected void onPause() {
        // Removed here so the runnable cannot fire while the activity is paused.
        mainHandler.removeCallbacks(enterMainRunnable);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent is not called, so getIntent still returns the original launch intent, and the
        // URI checks read the original data.
        initView();
    }

    private void enterMainDirect(){
        goToMain();
    }

    void initView() {
        // Opens the default page unless the launch is a deep link; both branches then end in
        // goToMain.
        applyDefaultUri();
        if (isDeepLinkLaunch()) {
            goToMain();
            return;
        }
        enterMainDirect();
    }

    private void goToMain() {
        openMainActivity(null);
    }

    /**
     * goToMain passes null here. When adInfo is present with type 10 and a non-empty url, that URL
     * replaces uri_cmd_full.
     */
    private void openMainActivity(AdPlayInfo adInfo) {
        FuApplication.logEvent("goToMain");
        TimeMonitor.gotoMainTime = System.currentTimeMillis();

        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launch_case", "launch_app");

        // Prefers the intent data and falls back to the open_url extra; action comes from the
        // URI's action query parameter.
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = parseLaunchUri();
        }
        if (uri != null) {
            intent.putExtra("uri_cmd_action", uri.getQueryParameter("action"));
            intent.putExtra("uri_cmd_full", uri);
            if (isDeepLinkLaunch()) {
                intent.putExtra("enter_case", "deeplink");
            }
        }

        if (adInfo != null) {
            intent.putExtra("ad_play", adInfo);
            if (adInfo.type == 10 && !StringUtils.isEmpty(adInfo.url)) {
                uri = Uri.parse(adInfo.url);
                if (uri != null) {
                    intent.putExtra("uri_cmd_full", uri);
                }
            }
        }
        FuApplication.logEvent("start CameraMainActivity");
        startActivity(intent);

        // The activity finishes right after starting MainActivity, and the trace section opened in
        // onCreate is closed here.
        finish();
        TraceUtils.endSection("LoadingPage onCreate");
    }

    /**
     * 用户等待时间
     */
    private void reportLaunchWait() {
        boolean isForeground = AppContainer.getInstance().isForeground();
        String operate = isForeground ? "foreground_wait" : "background_wait";
        reportAdPlayOperate(operate);
    }

    /**
     * 广告播放/用户操作上报
     */
    private void reportAdPlayOperate(String operate) {
        // The date is reported as yyyyMMdd, formatted with the US locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        final Date now = new Date();
        Analytics.report("ad_play_operate", new HashMap<String, String>() {{
            put("operate", operate);
            put("date", sdf.format(now));
        }});
    }

    private void applyDefaultUri() {
        if (!isDeepLinkLaunch()) {
            PageNavigator.openPage("default", this);
        }
    }

    /**
     * True only when the scheme is exactly faceu, whether the URI comes from the intent data or
     * the open_url extra.
     */
    private boolean isDeepLinkLaunch() {
        Uri uri = parseLaunchUri();
        if (null != uri) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && "faceu".equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    private Uri parseLaunchUri() {
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
            if (uri == null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String openUrl = extras.getString("open_url");
                    if (!TextUtils.isEmpty(openUrl)) {
                        uri = Uri.parse(openUrl);
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Stores the data URI under preference key 48 only when deep links are allowed and the scheme
     * is faceu; otherwise it sets the key to null. The one exception is a null intent while deep
     * links are allowed, which leaves the stored value unchanged.
     */
    private void saveDeepLinkUri() {
        if (StorageUtils.isDeepLinkAllowed()) {
            if (getIntent() != null) {
                final Uri uri = getIntent().getData();
                if (uri != null && "faceu".equals(uri.getScheme())) {
                    AppContainer.getInstance().getPreferences().setString(48, uri.toString());
                } else {
                    AppContainer.getInstance().getPreferences().setString(48, null);
                }
            }
        } else {
            AppContainer.getInstance().getPreferences().setString(48, null);
        }
    }
}
