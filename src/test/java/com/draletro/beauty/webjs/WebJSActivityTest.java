package com.draletro.beauty.webjs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.draletro.beauty.activity.DeepLinkWebViewActivity;
import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.deeplink.ShareHelper;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.web.CustomWebView;
import com.lemon.faceu.common.storage.PayloadPool;
import com.lemon.faceu.common.web.JsBridge;
import com.lemon.faceu.stub.LocalApiServer;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page runs in Tencent's X5 web view, which without its core wraps Android's WebView; under
 * Robolectric that runs no JavaScript, so the tests call the bridge object the page would call.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJSActivityTest extends AppTestSupport {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startWithoutX5() {
        // the X5 set-up (and its 2 s fallback) runs once a process: each test starts before it
        ReflectionHelpers.setStaticField(WebJSActivity.class, "webViewReady", false);
    }

    @After
    public void closePages() {
        for (ActivityController<?> c : started) {
            c.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle(2100);
        return c.get();
    }

    private WebJSActivity openPage(String url) {
        return open(WebJSActivity.class, new Intent().putExtra("web_js_activity_arg_page_url", url));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The Android WebView inside the page's X5 view. */
    private static WebView webView(Activity page) {
        ViewGroup box = page.findViewById(R.id.js_webview_container);
        return (WebView) ((CustomWebView) box.getChildAt(0)).getView();
    }

    private static void callJs(Activity page, String keyCode, String data, String extra) {
        JsBridge bridge = (JsBridge) shadowOf(webView(page)).getJavascriptInterface("LMApiCoreAndroid");
        bridge.invokeClientMethod("invokeClientMethod", keyCode, data, extra);
        idle(10);
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static final WebResourceError NOT_FOUND = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return -2;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    @Test
    public void pageLoadsItsUrlWithUidAgentBridgeTitleProgressAndDownloads() {
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        WebJSActivity activity = openPage("file://" + page + "?uid=__UID__");

        WebView web = webView(activity);
        String uid = AppContainer.getInstance().getLoginInfo().getUid();
        assertEquals("file://" + page + "?uid=" + uid, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" FaceU/" + AppContainer.getInstance().getAppVersion()));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("LMApiCoreAndroid") instanceof JsBridge);

        View loading = activity.findViewById(R.id.loading_view);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Survey");
        assertTrue(viewTexts(activity.findViewById(R.id.rl_head_title_bar)).contains("Survey"));

        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), view.getData());
    }

    private static List<String> viewTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(viewTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void webDeeplinkOpensItsUrlAndOneWithoutUrlOrOfAnotherSiteCloses() {
        Activity page = open(DeepLinkWebViewActivity.class, new Intent()
                .putExtra("uri_cmd_full", Uri.parse("faceu://web?url=https%3A%2F%2Fwww.app.example%2Fh5.html")));
        assertEquals("https://www.app.example/h5.html", shadowOf(webView(page)).getLastLoadedUrl());

        Activity empty = open(DeepLinkWebViewActivity.class, new Intent()
                .putExtra("uri_cmd_full", Uri.parse("faceu://web")));
        assertTrue(empty.isFinishing());

        Activity other = open(DeepLinkWebViewActivity.class, new Intent()
                .putExtra("uri_cmd_full", Uri.parse("faceu://web?url=http%3A%2F%2F127.0.0.1%2Fh5.html")));
        assertTrue(other.isFinishing());
    }

    @Test
    public void mainFrameErrorOffersReloadSslIsCancelledAndOnlyWebLinksAreFollowed() {
        String url = "http://127.0.0.1/h5.html";
        WebJSActivity activity = openPage(url);
        WebView web = webView(activity);
        View reload = activity.findViewById(R.id.tv_reloading);

        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://127.0.0.1/logo.png"), NOT_FOUND);
        assertEquals(View.GONE, reload.getVisibility());
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url), NOT_FOUND);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        reload.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, ssl, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null));
        assertTrue(shadowOf(ssl).wasCancelCalled());

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1/next.html"));
        assertEquals("https://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("https://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());
    }

    private static IntentFilter captureFilter() {
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Test
    public void fileChooserTakesAPhotoIntoThePhotoFolderOrCancels() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, captureFilter());
        WebJSActivity activity = openPage("http://127.0.0.1/upload.html");
        WebView web = webView(activity);
        final List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        };

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ViewGroup menu = activity.findViewById(R.id.menu_choose_container);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(1).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(12, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getLastPathSegment().endsWith(".jpg"));
        assertTrue(new File(PathConfig.cameraPhotoDir).isDirectory());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output, chosen.get(0)[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        menu.getChildAt(0).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));
    }

    @Test
    public void shareShowsThePanelAndSendsTheCopiedPictureToQq() throws Exception {
        ReflectionHelpers.setStaticField(ShareHelper.class, "checkedInstalled", false);
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        final File source = picture("share.png");
        WebJSActivity activity = openPage("http://127.0.0.1/share.html");

        callJs(activity, "share", new JSONObject().put("fileName", source.getPath())
                .put("pageUrl", "http://127.0.0.1/share.html").put("topic", "My look").toString(), null);
        final ViewGroup panel = activity.findViewById(R.id.share_items_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        final File copy = new File(PathConfig.beautyTmpDir, ScreenUtils.hashName(source.getPath()) + ".jpg");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return copy.exists();
            }
        });

        panel.getChildAt(2).performClick();
        idle(10);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertTrue(String.valueOf(sent.getExtras()).contains(copy.getName()));

        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveWritesTheJpegIntoTheSaveFolderScansItAndSaysSo() throws Exception {
        File source = picture("save.png");
        WebJSActivity activity = openPage("http://127.0.0.1/save.html");

        JsBridge bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("LMApiCoreAndroid");
        bridge.invokeClientMethod("invokeClientMethod", "save", new JSONObject().put("fileName", source.getPath()).toString(), null);
        // a malformed save while that one runs is dropped
        callJs(activity, "save", "not json", null);
        final File saved = new File(FileUtils.getSaveDir(false), ScreenUtils.hashName(source.getPath()) + ".jpg");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(saved.length() > 0);
        assertEquals(activity.getString(R.string.str_save_file_success), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void deepLinkReturnsTheGroupAndCloses() {
        WebJSActivity activity = openPage("http://127.0.0.1/groups.html");

        callJs(activity, "getInfo", "{}", "17");
        callJs(activity, "deepLink", "{\"groupId\":\"42\"}", null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra("groupId", 0));
    }

    @Test
    public void aPageOfAnotherHostCannotCallTheBridge() {
        WebJSActivity activity = openPage("http://127.0.0.1/groups.html");
        WebView web = webView(activity);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/x.html");
        callJs(activity, "deepLink", "{\"groupId\":\"42\"}", null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void getInfoCallsThePageBackWithTheDeviceInfo() throws Exception {
        WebJSActivity activity = openPage("http://127.0.0.1/info.html");

        callJs(activity, "getInfo", "{}", "17");
        String script = shadowOf(webView(activity)).getLastLoadedUrl();
        String prefix = "javascript:LMApiCore.invokeWebMethod(17,";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        JSONObject info = new JSONObject(script.substring(prefix.length(), script.length() - 1)).getJSONObject("deviceInfo");
        String uid = AppContainer.getInstance().getLoginInfo().getUid();
        assertEquals(uid, info.getString("uid"));
        assertEquals(AppContainer.getInstance().getLoginInfo().getToken(), info.getString("token"));
        JSONObject header = info.getJSONObject("header");
        assertEquals("1.5.0", header.getString("appvr"));
        assertEquals(uid, header.getString("uid"));
        assertEquals("1", header.getString("COMPRESSED"));
        assertEquals(info.getString("uuid"), header.getString("did"));
        assertFalse(header.getString("HDR-Sign").isEmpty());
    }

    /** Asks the local server for an upload key and token, as the page's own server hands them out. */
    private static JSONObject uploadToken(LocalApiServer server) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.getAddress() + LocalApiServer.FILE_TOKEN).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{\"filepre\":\"log_\"}".getBytes("UTF-8"));
        JSONObject answer = new JSONObject(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        post.disconnect();
        return answer.getJSONObject("data");
    }

    @Test
    public void reportLogQueuesTheLogRecordAndTheLogsFromTodayAreUploaded() throws Exception {
        final LocalApiServer server = LocalApiServer.start(0);
        try {
            AppContainer.getInstance().getKeyValueStore().setString("beauty_pref_key_ip_list", server.getAddress());
            File logs = new File(PathConfig.logsDir);
            logs.mkdirs();
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String today = "Fu_" + day.format(new Date()) + "_page.xlog";
            String old = "Fu_" + day.format(new Date(System.currentTimeMillis() - 86400000L * 2)) + "_page.xlog";
            new FileOutputStream(new File(logs, today)).close();
            new FileOutputStream(new File(logs, old)).close();
            final JSONObject token = uploadToken(server);
            final PayloadPool queue = AppContainer.getInstance().getLoginInfo().getUploadStorage();
            WebJSActivity activity = openPage("http://127.0.0.1/feedback.html");

            callJs(activity, "reportLog", new JSONObject().put("logfile_key", token.getString("filename"))
                    .put("qiniu_token", token.getString("qiniutoken")).toString(), null);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return server.getUploaded(token.getString("filename")) != null && queue.getIdsByStatus(0).isEmpty();
                }
            });
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getUploaded(token.getString("filename"))));
            List<String> sent = new ArrayList<>();
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                sent.add(e.getName());
            }
            assertTrue(sent.toString(), sent.contains(today) && !sent.contains(old));
        } finally {
            server.stop();
        }
    }

    @Test
    public void malformedCallsDoNothing() {
        WebJSActivity activity = openPage("http://127.0.0.1/bad.html");
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        callJs(activity, "save", "not json", null);
        callJs(activity, "deepLink", "{\"group\":1}", null);
        callJs(activity, "deepLink", "{\"groupId\":\"abc\"}", null);
        callJs(activity, "share", null, null);
        idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_items_container).getVisibility());
    }
}
