/*
 * Hosts a web page inside an activity and lets that page call into the app through a JavaScript
 * bridge. The bridge turns named requests into task objects (share, save picture, deep link,
 * device info, log report), tracks them in a task list, and sends device info back by loading a
 * javascript: URL. An outside link reaches the page only when it passes the host check in
 * onCreate. The X5 web engine is initialised first, with a two-second fallback timer, before
 * initWebView loads the target URL. Web file-chooser requests open a slide-up menu that routes to
 * the gallery or camera, and the picked Uri is returned through onActivityResult.
 */
package com.draletro.beauty.webjs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.web.CustomWebView;
import com.lemon.faceu.common.web.JsBridge;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.base.BaseActivity2;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.task.DeepLinkTask;
import com.draletro.beauty.webjs.task.DeviceInfoTask;
import com.draletro.beauty.webjs.task.FeedbackLogTask;
import com.draletro.beauty.webjs.task.SavePicTask;
import com.draletro.beauty.webjs.task.ShareTask;
import com.draletro.beauty.webjs.task.WebJsTask;
import com.draletro.beauty.webjs.widget.MenuChooseLayout;
import com.moru.cdfe.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class WebJSActivity extends BaseActivity2 {
    private static final String TAG = "WebJSActivity";
    private MaterialTilteBar titleBar;
    private TextView reloadText;
    private CustomWebView webView;
    private FrameLayout webViewContainer;
    private String targetUrl;
    /**
     * Every task started from the bridge is kept here until its onFinished callback or onDestroy,
     * so that onDestroy can cancel any task still open.
     */
    private Vector<WebJsTask> taskList = new Vector<>();
    private MenuChooseLayout menuLayout;
    /**
     * Only one of the two chooser callbacks is expected to be pending at a time; cancelFileChoose
     * and onActivityResult check the array form first.
     */
    private ValueCallback<Uri> uriCallback = null;
    private ValueCallback<Uri[]> uriArrayCallback;
    /**
     * Both heights stay 0 until the global layout listeners see the panel laid out with a positive
     * height; animatePanel slides each panel by its height.
     */
    private int shareHeight;
    private int menuHeight;
    private boolean animating = false;
    private View bgFadeView;
    private AVLoadingIndicatorView loadingView;
    /**
     * The most recent bridge task; isTaskRunning compares new requests against it, and it is
     * cleared when that task finishes or the share panel closes.
     */
    private WebJsTask currentTask;
    /**
     * Set by the error callbacks for the main URL so that onPageFinished keeps the reload text
     * visible; the reload click clears it.
     */
    private boolean loadFailed = false;
    /**
     * Absolute path of the photo file made for the last camera request; the camera result itself
     * carries no Uri, so onActivityResult reads this path.
     */
    private String captureFilePath;
    private ShareItemsLayout shareLayout;
    /**
     * Static, so it outlives this activity; once X5 initialisation or its timeout has run, later
     * instances go straight to initWebView.
     */
    private static boolean webViewReady = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Exposed to page script under the name set in initWebView. Calls arrive off the main thread,
     * so the work is posted to mainHandler before any view or field is used.
     */
    private JsBridge jsInterface = new JsBridge() {
        @JavascriptInterface
        public void invokeClientMethod(final String name, final String keyCode, final String data, final String extra) {
            Logger.d(TAG, "invokeClientMethod keyCode = %s", keyCode);
            // Both values are needed: keyCode picks the task type and data is parsed into the
            // task's parameters.
            if (keyCode == null || data == null) {
                Logger.e(TAG, "invokeClientMethod error keyCode == null || data == null");
                return;
            }
            // Runs on the main thread, where the web view can be read and tasks started; this also
            // serialises bridge calls with the UI callbacks.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String pageUrl = webView == null ? null : webView.getUrl();
                    // A javascript: URL is a callback the app loaded into its page, which stays the page.
                    String pageHost = pageUrl == null ? null : Uri.parse(pageUrl.startsWith("javascript:") ? targetUrl : pageUrl).getHost();
                    // Requests are honoured only while the current page has the same host as
                    // targetUrl. For example, with targetUrl at host a.app.example, a page that
                    // navigated to b.other is dropped here with no task made.
                    if (pageHost == null || !pageHost.equals(Uri.parse(targetUrl).getHost())) {
                        return;
                    }
                    WebJsTask task = null;
                    switch (keyCode) {
                        case "share":
                            task = new ShareTask(WebJSActivity.this, shareLayout, taskListener);
                            break;
                        case "save":
                            task = new SavePicTask(WebJSActivity.this, taskListener);
                            break;
                        case "deepLink":
                            task = new DeepLinkTask(WebJSActivity.this, taskListener);
                            break;
                        case "getInfo":
                            task = new DeviceInfoTask(WebJSActivity.this, taskListener, extra);
                            break;
                        case "reportLog":
                            task = new FeedbackLogTask(WebJSActivity.this, taskListener);
                        default:
                            break;
                    }
                    if (task == null) {
                        return;
                    }
                    // Parameters are parsed before the duplicate check so isSameAs can compare the
                    // parsed request with the current task.
                    task.parseParams2(data);
                    // A request equal to the one already running is ignored rather than started a
                    // second time.
                    if (isTaskRunning(task)) {
                        return;
                    }
                    currentTask = task;
                    addTask(currentTask);
                    currentTask.execute();
                }
            });
        }
    };
    /**
     * Drives the loading and error state: errors for targetUrl itself flip loadFailed and show the
     * reload text.
     */
    WebViewClient wvClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            Logger.d(TAG, "onPageStarted");
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
            // The SSL error cancels the load instead of proceeding, so a page with a bad
            // certificate does not open.
            sslErrorHandler.cancel();
            Logger.d(TAG, "onReceivedSslError");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Logger.d(TAG, "onPageFinished url = %s", url);
            // An error callback fires before onPageFinished, so the flag decides whether the
            // finished page or the reload text stays on screen.
            if (loadFailed) {
                setLoadingState(true);
                return;
            }
            setLoadingState(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // http, https and wss links are loaded inside this web view; any other scheme returns
            // true and is not loaded at all.
            if (s.startsWith("https://") || s.startsWith("http://") || s.startsWith("wss://")) {
                webView.loadUrl(s);
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // Exact string match with targetUrl, so failures of images, scripts or other
            // subresources do not mark the whole page as failed.
            if (!webResourceRequest.getUrl().toString().equals(targetUrl)) {
                return;
            }
            loadFailed = true;
            setLoadingState(true);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            if (!webResourceRequest.getUrl().toString().equals(targetUrl)) {
                return;
            }
            loadFailed = true;
            setLoadingState(true);
        }
    };

    /**
     * Routes both file-chooser callback styles into the slide-up menu and mirrors load progress
     * and the page title into the views.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openUriChooser(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openUriArrayChooser(filePathCallback);
            // Returning true keeps the callback with the app, which must answer it later through
            // onActivityResult or cancelFileChoose.
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // The loader is hidden at 100 and shown again for any later progress below 100, such
            // as a reload or navigation.
            if (progress == 100) {
                loadingView.setVisibility(View.GONE);
            } else {
                int visibility = loadingView.getVisibility();
                if (View.GONE == visibility) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(webView, progress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // The page title replaces the title bar text each time the page reports one.
            titleBar.setTitle(s);
        }
    }

    private void openUriChooser(ValueCallback<Uri> uploadMsg) {
        uriCallback = uploadMsg;
        toggleMenu(true);
    }

    private void openUriArrayChooser(ValueCallback<Uri[]> uploadMsg) {
        uriArrayCallback = uploadMsg;
        toggleMenu(true);
    }

    private boolean isTaskRunning(WebJsTask task) {
        // False when nothing is running; otherwise the task's own isSameAs decides whether the
        // request is a duplicate.
        return currentTask != null && currentTask.isSameAs(task);
    }

    private WebJsTask.TaskCallback taskListener = new WebJsTask.TaskCallback() {
        @Override
        public void onFinished(boolean success, WebJsTask task) {
            removeTask(task);
            // Only the matching task clears currentTask, so an older task finishing late does not
            // erase a newer one.
            if (task == currentTask) {
                currentTask = null;
            }
        }

        @Override
        public void callJs(String method, JSONObject data, String callbackId) {
            String script;
            // Only the getInfo method is sent back to the page; results from any other method name
            // are dropped.
            switch (method) {
                case "getInfo":
                    // The callback id from the task is passed as the first argument, so the page
                    // receives its id and the JSON data together.
                    script = buildInvokeScript(callbackId, data.toString());
                    webView.loadUrl(script);
                    break;
                default:
                    break;
            }
        }
    };

    private void removeTask(WebJsTask task) {
        taskList.remove(task);
    }

    private void addTask(WebJsTask task) {
        taskList.add(task);
    }

    public String buildInvokeScript(String method, String argument) {
        // Both arguments are inserted as they are, with no quoting. For example, callbackId cb1
        // and data {"a":1} give javascript:LMApiCore.invokeWebMethod(cb1,{"a":1}).
        String script = String.format("javascript:LMApiCore.invokeWebMethod(%s,%s)", method, argument);
        Logger.d(TAG, script + ",argument = %s", argument);
        return script;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // A launch Uri with host web carries the page in its url query parameter; it is copied
            // into the extra that loadInitialPage reads.
            Uri uri = (Uri) intent.getParcelableExtra("uri_cmd_full");
            if (uri != null) {
                String action = uri.getHost();
                if ("web".equals(action)) {
                    String url = uri.getQueryParameter("url");
                    if ("config".equals(url)) {
                    }
                    // An outside link opens only the app's own pages, which get the bridge.
                    if (!CommonUtil.isEmpty(url) && isOwnPage(url)) {
                        intent.putExtra("web_js_activity_arg_page_url", url);
                    } else {
                        // finish() only marks the activity as finishing; super.onCreate still runs
                        // below, and loadInitialPage finds no URL extra from this link.
                        finish();
                    }
                }
            }
        }
        // The window format is set before super.onCreate builds the content view.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(bundle);
    }

    /**
     * A page of the app's site, or of the server set in beauty_pref_key_ip_list.
     */
    private static boolean isOwnPage(String url) {
        String host = Uri.parse(url).getHost();
        String server = PrefUtils.getString("beauty_pref_key_ip_list");
        return host != null && (host.endsWith(".app.example") || !CommonUtil.isEmpty(server)
                && host.equals(Uri.parse(server.contains("://") ? server : "https://" + server).getHost()));
    }

    private boolean isMenuVisible() {
        return menuLayout != null && menuLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isShareVisible() {
        return shareLayout != null && shareLayout.getVisibility() == View.VISIBLE;
    }

    private void toggleMenu(boolean show) {
        // Opening the menu is how every web file request starts; closing it alone does not answer
        // the page, so callers pair it with cancelFileChoose when needed.
        animatePanel(show, menuHeight, menuLayout);
    }

    public void toggleShare(boolean show) {
        animatePanel(show, shareHeight, shareLayout);
        // When the share panel closes while the current task reports type 2, that task is
        // cancelled and forgotten so a new request can start.
        if (!show && currentTask != null && currentTask.getType() == 2) {
            currentTask.cancel();
            removeTask(currentTask);
            currentTask = null;
        }

    }

    /**
     * Slides a bottom panel in or out over 200 ms by animating its bottom margin, and fades the
     * backdrop between 0 and 0.5 alpha. The animating flag blocks backdrop taps until the
     * animation ends.
     */
    private void animatePanel(final boolean show, final int panelHeight, final View panel) {
        ValueAnimator va;
        if (show) {
            va = ValueAnimator.ofFloat(0, panelHeight);
        } else {
            va = ValueAnimator.ofFloat(0, panelHeight);
        }
        va.setTarget(panel);
        animating = true;
        if (show) {
            panel.setVisibility(View.VISIBLE);
            bgFadeView.setVisibility(View.VISIBLE);
            bgFadeView.setAlpha(0f);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (show) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
                    // Showing: the value runs 0 to H, so the margin runs from -H to 0 and alpha
                    // from 0 to 0.5. With H = 400 and a value of 100, the margin is -300 and alpha
                    // is 0.125.
                    params.bottomMargin = (int) ((Float) valueAnimator.getAnimatedValue() - panelHeight);
                    panel.setLayoutParams(params);
                    bgFadeView.setAlpha((Float) valueAnimator.getAnimatedValue() / (panelHeight << 1));
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
                    // Hiding: the margin runs 0 to -H and alpha (H - value) / 2H runs 0.5 to 0.
                    // With H = 400 and a value of 100, the margin is -100 and alpha is 0.375.
                    params.bottomMargin = -(int) ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    panel.setLayoutParams(params);
                    bgFadeView.setAlpha((panelHeight - (Float) valueAnimator.getAnimatedValue()) / (panelHeight << 1));
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the activity is finishing, the final layout is skipped and animating is
                // left set.
                if (isFinishing()) {
                    return;
                }

                animating = false;
                if (show) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
                    // End values are set exactly, since the last animated frame may stop short of
                    // 0 margin and 0.5 alpha.
                    params.bottomMargin = 0;
                    panel.setLayoutParams(params);
                    bgFadeView.setAlpha(0.5f);
                } else {
                    panel.setVisibility(View.GONE);
                    bgFadeView.setVisibility(View.GONE);
                }
            }
        });
        va.setDuration(200).start();
    }

    /**
     * Answers the pending chooser with null so the page's file request ends, then drops the
     * callback so it is not answered twice.
     */
    private void cancelFileChoose() {
        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(null);
            uriArrayCallback = null;
        } else if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
    }

    void setLoadingState(boolean loading) {
        // The reload text and the web view are shown in turn, never both at once.
        reloadText.setVisibility(loading ? View.VISIBLE : View.GONE);
        webView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Closing the menu comes first and also cancels the file request; then the share panel;
        // only with both closed does Back leave the activity.
        if (isMenuVisible()) {
            toggleMenu(false);
            cancelFileChoose();
            return;
        }

        if (isShareVisible()) {
            toggleShare(false);
            return;
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_js_layout;
    }

    @Override
    protected void initContentView(FrameLayout frameLayout, Bundle bundle) {
        // The views must be found before listeners are bound to them, and both must exist before
        // the page loads and its callbacks touch them.
        initViews();
        bindListeners();
        loadInitialPage();
    }

    private void initViews() {
        titleBar = findViewById(R.id.rl_head_title_bar);
        menuLayout = findViewById(R.id.menu_choose_container);
        bgFadeView = findViewById(R.id.bg_fade_view);
        loadingView = findViewById(R.id.loading_view);
        reloadText = findViewById(R.id.tv_reloading);
        webViewContainer = findViewById(R.id.js_webview_container);
        shareLayout = findViewById(R.id.share_items_container);

        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before any new error arrives, so a fresh failure on the
                // reloaded page can set it again.
                if (webView != null) {
                    webView.reload();
                    loadFailed = false;
                    setLoadingState(false);
                }
            }
        });
    }

    private void bindListeners() {
        menuLayout.setListener(menuListener);
        bgFadeView.setOnClickListener(maskClickListener);
        menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(menuLayoutListener);
        shareLayout.getViewTreeObserver().addOnGlobalLayoutListener(shareLayoutListener);
        titleBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    private void loadInitialPage() {
        // The URL comes from the launch extra, possibly set from the deep link in onCreate;
        // without it the activity closes.
        targetUrl = getIntent().getStringExtra("web_js_activity_arg_page_url");
        if (CommonUtil.isEmpty(targetUrl)) {
            finish();
            return;
        }
        if (!webViewReady) {
            initX5ThenLoad();
        } else {
            initWebView();
        }
    }

    private MenuChooseLayout.MenuChooseListener menuListener = new MenuChooseLayout.MenuChooseListener() {
        @Override
        public void onCancelClick() {
            toggleMenu(false);
            cancelFileChoose();
        }

        @Override
        public void onGalleryClick() {
            openGallery();
            toggleMenu(false);
        }

        @Override
        public void onCameraClick() {
            openCamera();
            toggleMenu(false);
        }
    };

    private View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps during a slide are ignored, so a panel cannot be reversed mid-animation.
            if (animating) {
                return;
            }
            if (isMenuVisible()) {
                toggleMenu(false);
                cancelFileChoose();
                return;
            }

            if (isShareVisible()) {
                toggleShare(false);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener menuLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A layout with height 0 is not used; the listener stays attached until a positive
            // height is measured, then removes itself on Jelly Bean and later.
            if (menuLayout.getHeight() > 0) {
                menuHeight = menuLayout.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener shareLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (shareLayout.getHeight() > 0) {
                shareHeight = shareLayout.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    shareLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any task still running is cancelled so no task callback reaches a destroyed activity.
        for (WebJsTask task : taskList) {
            task.cancel();
        }
        taskList.clear();
    }

    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to handle the intent, nothing is opened and the chooser callback
        // stays pending.
        if (captureIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        File photoFile = null;
        Uri photoURI = null;
        try {
            photoFile = createImageFile();
            // createImageFile also records captureFilePath, which onActivityResult later uses for
            // the photo's Uri.
            photoURI = FileUriHelper.getUriForFile(photoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Request code 12 marks a camera result and 11 a gallery result in onActivityResult.
        startActivityForResult(captureIntent, 12);
    }

    private void openGallery() {
        Intent chooseFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFromGallery.setType("image/*");
        startActivityForResult(Intent.createChooser(chooseFromGallery, null), 11);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two chooser request codes are handled here; every other result is left to the
        // base class.
        if (requestCode != 12 && requestCode != 11) {
            return;
        }

        if (resultCode != RESULT_OK) {
            // A cancelled or failed pick still answers the page, with null.
            cancelFileChoose();
            return;
        }
        if (uriCallback == null && uriArrayCallback == null) {
            return;
        }

        Uri uri = data == null ? null : data.getData();
        if (uriArrayCallback != null) {
            deliverFileResult(requestCode, data);
        } else if (uriCallback != null) {
            if (requestCode == 12) {
                // The camera result carries no data Uri, so the Uri is rebuilt from the photo path
                // saved by createImageFile.
                uri = FileUriHelper.getUriForFile(new File(captureFilePath));
            }
            uriCallback.onReceiveValue(uri);
            uriCallback = null;
        }
    }

    /**
     * Wraps the single picked Uri in a one-element array for the multi-file callback, taking
     * camera results from the saved path and gallery results from the returned intent.
     */
    private void deliverFileResult(int requestCode, Intent data) {
        Uri uri = null;
        if (uriArrayCallback != null) {
            if (requestCode == 12) {
                uri = FileUriHelper.getUriForFile(new File(captureFilePath));
            } else if (requestCode == 11) {
                uri = data.getData();
            }
            uriArrayCallback.onReceiveValue(new Uri[]{uri});
            uriArrayCallback = null;
        }
    }

    private File createImageFile() throws IOException {
        File photoFile = null;
        // Create an image file name
        File saveDir = new File(PathConfig.cameraPhotoDir);
        // When the folder is missing and cannot be made, null is returned and no capture path is
        // recorded.
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            Logger.e(TAG, "mkdirs error");
            return null;
        }
        // A millisecond timestamp names the file, so each capture gets a new file in the camera
        // folder.
        String imageFileName = PathConfig.cameraPhotoDir + "/" + System.currentTimeMillis() + ".jpg";
        photoFile = new File(imageFileName);
        captureFilePath = photoFile.getAbsolutePath();
        return photoFile;
    }

    // Replaces the __UID__ placeholder in the target url with the user id
    private void appendUidToUrl() {
        if (CommonUtil.isEmpty(targetUrl)) {
            return;
        }
        // indexOf returns -1 when the placeholder is absent, and the URL is then left as it is.
        int index = targetUrl.indexOf("__UID__");
        if (index <= 0) {
            return;
        }
        String uid = CompatUtil.getUserId();
        if (!CommonUtil.isEmpty(uid)) {
            // The user id is encoded before it goes into the URL; with no user id, the literal
            // text null is used instead.
            targetUrl = targetUrl.replace("__UID__", ScreenUtils.encode(uid));
        } else {
            targetUrl = targetUrl.replace("__UID__", "null");
        }
        Logger.d(TAG, "final mTargetUrl = " + targetUrl);
    }

    private void initX5ThenLoad() {
        //这里给出一个超时时间 如果超过该时间 x5还没有初始化好 则直接用系统webview
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Whichever of this timer and the X5 callback runs first sets the flag and loads
                // the page; the other sees the flag set and does nothing, so initWebView runs
                // once.
                if (!webViewReady) {
                    webViewReady = true;
                    initWebView();
                }
            }
        }, 2000);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {
                Logger.d(TAG, "initX5Environment onViewInitFinished is " + b);
                if (!webViewReady) {
                    webViewReady = true;
                    initWebView();
                }
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(AppContainer.getInstance().getContext(), cb);
    }

    private void initWebView() {
        // This can run up to two seconds after launch, so a closing activity gets no web view.
        if (isFinishing()) {
            return;
        }
        webView = new CustomWebView(WebJSActivity.this);
        // Page script reaches jsInterface under this name; invokeClientMethod is the only method
        // it exposes.
        webView.addJavascriptInterface(jsInterface, "LMApiCoreAndroid");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(wvClient);
        String oldUserAgent = webView.getSettings().getUserAgentString();
        // The app version is appended to the engine's own user agent rather than replacing it.
        webView.getSettings().setUserAgentString(oldUserAgent + " FaceU/" + AppContainer.getInstance().getAppVersion());
        // The placeholder is filled in before loadUrl, and the bridge's host checks use this final
        // targetUrl.
        appendUidToUrl();
        webView.setDownloadListener(downloadListener);
        webView.loadUrl(targetUrl);
        // The web view is added to the layout only after it has been configured and the load has
        // started.
        webViewContainer.addView(webView);
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // Downloads are not saved by the web view; a non-empty URL is handed to another app
            // through a view intent.
            if (!CommonUtil.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

    };
}
