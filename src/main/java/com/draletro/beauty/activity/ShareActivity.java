/*
 * Turns a recorded video into a shareable file or link and hands it to a share target, showing a
 * progress bar while it works. onCreate reads its inputs from the intent or from saved state.
 * initView then does one of three things: composes the video, saves a copy or rotation when no
 * overlay is needed, or reuses a file that is already ready. composeListener passes the output to
 * onComposeFinished. On the non-circle path that method uploads the file through
 * ShareResourceGenerator, and shareCallback builds a share page URL from the upload. The timer
 * creeps toward an intermediate target until a result sets the target to 100, and reaching 100
 * calls onVideoReady, which stores the result and dispatches the share before finishing.
 */
package com.draletro.beauty.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.ShareVideoToHotSoonEvent;
import com.lemon.faceu.common.event.ShareVideoToMeiPaiEvent;
import com.lemon.faceu.common.event.ShareVideoToQQEvent;
import com.lemon.faceu.common.event.ShareVideoToWeiboEvent;
import com.lemon.faceu.common.event.ShareVideoToWeixinEvent;
import com.lemon.faceu.common.ffmpeg.FFmpegVideoComposer;
import com.lemon.faceu.common.ffmpeg.FFmpegVideoRotator;
import com.lemon.faceu.common.filter.FilterConfig;
import com.lemon.faceu.common.storage.PrivacyUtil;
import com.lemon.faceu.openglfilter.composer.GLVideoComposer;
import com.lemon.faceu.openglfilter.composer.VideoComposer;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.UrlUtils;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.draletro.beauty.share.ShareResourceGenerator;
import com.draletro.beauty.uimodule.base.BaseActivity;
import com.draletro.beauty.view.ShareProgressView;
import com.moru.cdfe.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ShareActivity extends BaseActivity {
    private static final String TAG = ShareActivity.class.getSimpleName();
    private static final String ACTION_SHARE_WEB = "https://static.videoshare.example/video-share/index.html";

    /**
     * These keys serve both as intent extras and as saved-state bundle keys, so onCreate reads the
     * same names from either source.
     */
    private static final String KEY_SHARE_TYPE= "share_type";
    private static final String KEY_SHARE_VIDEO_PATH= "share_video_path";
    private static final String KEY_SHARE_VIDEO_URL= "share_video_url";
    private static final String KEY_VIDEO_PATH = "video_path";
    private static final String KEY_BGM = "mix_audio";
    private static final String KEY_IS_SILENT = "is_silent";
    private static final String KEY_PHONE_DIRECTION = "phoneDirection";
    private static final String KEY_PHONE_ORIG = "phoneOrigDegress";
    private static final String KEY_SHARE_WECHAT = "share_to_weixin_circle";
    private static final String KEY_VIDEO_WECHAT = "share_wechat_video";
    private static final String KEY_SAVE_BYTE = "is_video_save";
    private static final String KEY_LONG_MOMENT_VIDEO = "is_long_video";
    private static final String KEY_ALBUM_IMPORT_VIDEO = "is_album_import";
    private static final String KEY_WATERMARK_ADDED = "is_watermark_already_add";
    private static final String KEY_HIDE_STATUS_BAR = "hide_status_bar";

    /**
     * Share target codes compared against shareType; they pick the event posted in
     * dispatchShareEvent and the enter_from value in reportSharePopup.
     */
    private static final int SHARE_WEIXIN = 0;
    private static final int SHARE_WEIXIN_CIRCLE = 1;
    private static final int SHARE_QQ = 2;
    private static final int SHARE_QZONE = 3;
    private static final int SHARE_WEIBO = 4;
    private static final int SHARE_MEIPAI = 5;
    private static final int SHARE_HOTSOON = 6;
    private static final int SHARE_MORE = 9;

    /**
     * Sent with setResult on every exit path; setShareResult decides whether data is attached.
     */
    private static final int SHARE_RESULT_CODE = 1;

    String shareVideoPath;
    String shareVideoUrl;
    /**
     * Overwritten in onCreate, where Bundle.getInt returns 0 for a missing key, which equals
     * SHARE_WEIXIN.
     */
    int shareType = -1;
    String videoPath = "";
    String mixAudioPath = "";
    boolean isSilent = false;
    int phoneDirection = 0;
    int phoneOrigDegrees = 0;
    /**
     * Overlay bitmap taken from BitmapCache in onCreate; the bundle does not hold it, so it is
     * re-read from the cache after recreation.
     */
    Bitmap mBitmap;

    ImageView closeButton;
    ImageView loadingStatusView;
    ShareProgressView progressView;
    private TextView contentTextView;
    /**
     * Value the progress timer climbs toward; below 100 it is an intermediate stop, and 100 means
     * a result has arrived.
     */
    int progressTarget = 100;
    /**
     * Amount added to mProgress on each timer tick.
     */
    int progressStep;

    /**
     * Output path for the shareToWeixinCircle flow; when non-empty at start, initView skips
     * composing.
     */
    String wechatVideoPath = "";
    boolean shareToWeixinCircle = false;
    boolean isVideoSave = false;

    /**
     * Holds the ShareResourceGenerator that uploads the composed video, not a VideoComposer;
     * onDestroy cancels it.
     */
    ShareResourceGenerator videoComposer;
    int mProgress;  // 生成进度

    /**
     * Thumbnail from the upload generator; passed on through setShareResult and the dispatched
     * share event.
     */
    Bitmap shareBitmap;
    private boolean isLongVideo;


    /**
     * The new intent is not applied; the fields keep the values read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        closeButton = (ImageView) findViewById(R.id.iv_share_generator_close);
        loadingStatusView = (ImageView) findViewById(R.id.iv_share_generator_loading_status);
        progressView = (ShareProgressView) findViewById(R.id.pb_share_generator_progress);
        contentTextView = (TextView) findViewById(R.id.tv_share_generator_content);

        closeButton.setOnClickListener(closeClickListener);

        // After recreation the saved bundle is used instead of the intent, so values set during
        // the session, such as shareVideoUrl or wechatVideoPath, carry over.
        if (savedInstanceState != null) {
            this.shareVideoPath = savedInstanceState.getString(KEY_SHARE_VIDEO_PATH);
            this.shareVideoUrl = savedInstanceState.getString(KEY_SHARE_VIDEO_URL);
            this.wechatVideoPath = savedInstanceState.getString(KEY_VIDEO_WECHAT);
            this.shareType = savedInstanceState.getInt(KEY_SHARE_TYPE);
            this.videoPath = savedInstanceState.getString(KEY_VIDEO_PATH);
            this.mixAudioPath = savedInstanceState.getString(KEY_BGM);
            this.isSilent = savedInstanceState.getBoolean(KEY_IS_SILENT, false);
            this.phoneDirection = savedInstanceState.getInt(KEY_PHONE_DIRECTION);
            this.phoneOrigDegrees = savedInstanceState.getInt(KEY_PHONE_ORIG);
            this.shareToWeixinCircle = savedInstanceState.getBoolean(KEY_SHARE_WECHAT, false);
            this.isVideoSave = savedInstanceState.getBoolean(KEY_SAVE_BYTE, false);
            this.isLongVideo = savedInstanceState.getBoolean(KEY_LONG_MOMENT_VIDEO, false);
            this.isAlbumImport = savedInstanceState.getBoolean(KEY_ALBUM_IMPORT_VIDEO, false);
            this.isWatermarkAlreadyAdded = savedInstanceState.getBoolean(KEY_WATERMARK_ADDED, false);
            this.hideStatusBar = savedInstanceState.getBoolean(KEY_HIDE_STATUS_BAR, false);
        } else {
            // Missing keys give null for strings, 0 for ints, and the stated false default for
            // booleans.
            this.shareVideoPath = getIntent().getExtras().getString(KEY_SHARE_VIDEO_PATH);
            this.shareVideoUrl = getIntent().getExtras().getString(KEY_SHARE_VIDEO_URL);
            this.wechatVideoPath = getIntent().getExtras().getString(KEY_VIDEO_WECHAT);
            this.shareType = getIntent().getExtras().getInt(KEY_SHARE_TYPE);
            this.videoPath = getIntent().getExtras().getString(KEY_VIDEO_PATH);
            this.mixAudioPath = getIntent().getExtras().getString(KEY_BGM);
            this.isSilent = getIntent().getExtras().getBoolean(KEY_IS_SILENT, false);
            this.phoneDirection = getIntent().getExtras().getInt(KEY_PHONE_DIRECTION);
            this.phoneOrigDegrees = getIntent().getExtras().getInt(KEY_PHONE_ORIG);
            this.shareToWeixinCircle = getIntent().getExtras().getBoolean(KEY_SHARE_WECHAT, false);
            this.isVideoSave = getIntent().getExtras().getBoolean(KEY_SAVE_BYTE, false);
            this.isLongVideo = getIntent().getExtras().getBoolean(KEY_LONG_MOMENT_VIDEO, false);
            this.isAlbumImport = getIntent().getExtras().getBoolean(KEY_ALBUM_IMPORT_VIDEO, false);
            this.isWatermarkAlreadyAdded = getIntent().getExtras().getBoolean(KEY_WATERMARK_ADDED, false);
            this.hideStatusBar = getIntent().getExtras().getBoolean(KEY_HIDE_STATUS_BAR, false);
        }

        // Taken from the shared cache on both paths because onSaveInstanceState does not store the
        // bitmap.
        this.mBitmap = com.lemon.faceu.plugin.camera.bitmap.BitmapCache.getInstance().getBitmap();
        // The timer must exist before initView, which stops and starts it; its ticks run
        // progressCallback on the main looper.
        this.progressTimer = new FrameTimer(Looper.getMainLooper(), progressCallback);

        initView();
    }


    int getRandomProgressTarget() {
        // nextInt(15) yields 0..14, so a draw of 7 gives a target of 67.
        return new Random().nextInt(60-45)+60;  // [60,75)
    }

    /**
     * Moments shares with a finished video only run the bar quickly to 100. Other paths compose
     * first and creep by 1 toward a random target until a result arrives. When shareVideoPath is
     * already set, composing is skipped and the upload starts from that file.
     */
    void initView () {
        if (shareToWeixinCircle) {
            if (isVideoSave || ! CommonUtil.isNullOrEmpty(wechatVideoPath)) {
                // With step 3 from 0 the bar reaches 99 after 33 ticks, and the 34th tick's 102 is
                // clamped to 100.
                progressTimer.stop();
                progressTarget = 100;
                progressStep = 3;
                progressTimer.start(0, 20);
            } else {
                // Composing starts before the timer restarts; its result reaches onComposeFinished
                // through composeListener, which then raises the target to 100.
                startComposing(createShareVideoFile());
                progressTimer.stop();
                progressTarget = getRandomProgressTarget();
                progressStep = 1;
                progressTimer.start(0, 90);
            }

        } else {
            // An empty shareVideoPath means nothing was composed yet, so output goes to a temp
            // file in the volatile cache; a passed-in or restored path goes straight to upload.
            if (CommonUtil.isNullOrEmpty(shareVideoPath)) {
                startComposing(createTempVideoFile());
            } else {
                onComposeFinished(shareVideoPath);
            }

            // mProgress is not reset here, so the new random target is approached from its current
            // value.
            progressTimer.stop();
            progressTarget = getRandomProgressTarget();
            progressStep = 1;
            progressTimer.start(0, 90);

            // Fullscreen is applied only on the non-circle path.
            if (hideStatusBar) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Ends in one of three outcomes: an FFmpeg composer when the device config asks for it, a GL
     * composer, or no composer when canSkipWatermark allows a plain save. Only a composer that was
     * created gets composeListener and is started.
     */
    void startComposing(File outputFile) {
        VideoComposer composer = null;

        // The ratio string comes from user prefs under a numeric key, with "default" when unset;
        // it feeds the FFmpeg filter string or the GL FilterConfig.
        String cameraRatio = AppContainer.getInstance().getLoginInfo().getUserPrefs().getString(20080, "default");
        if (DeviceCompat.recordConfig.useFfmpeg) {
            // When the watermark is already in the video, the FFmpeg composer gets a null filter
            // string instead of the ratio.
            String filterConfigString = isWatermarkAlreadyAdded ? null : cameraRatio;
            composer = new FFmpegVideoComposer(
                    videoPath,
                    outputFile.getAbsolutePath(),
                    this.mBitmap,
                    mixAudioPath,
                    isSilent,
                    false,
                    filterConfigString,
                    phoneDirection,
                    phoneOrigDegrees);
        } else {
            FilterConfig filterConfig = null;
            // FilterConfig stays null when the ratio lookup gives null.
            if (cameraRatio != null) {
                filterConfig = new FilterConfig(cameraRatio, phoneDirection);
            }

            // Input that already carries the watermark gets a null FilterConfig; when
            // canSkipWatermark also holds, the source is saved or rotated instead of re-encoded.
            if (isWatermarkAlreadyAdded) {
                if (! canSkipWatermark(mBitmap)) {
                    composer = new GLVideoComposer(
                            videoPath,
                            this.mBitmap,
                            mixAudioPath,
                            outputFile.getAbsolutePath(),
                            isSilent,
                            false,
                            null,
                            phoneOrigDegrees);
                } else {
                    // No composer is created in this branch, so the null check below skips start,
                    // and the result comes from saveVideoAutomatically's callbacks.
                    saveVideoAutomatically(outputFile.getAbsolutePath());

                }
            } else {
                composer = new GLVideoComposer(
                        videoPath,
                        this.mBitmap,
                        mixAudioPath,
                        outputFile.getAbsolutePath(),
                        isSilent,
                        false,
                        filterConfig,
                        phoneOrigDegrees);
            }
        }

        if (composer != null) {
            composer.setComposeListener(composeListener);
            composer.start();
        }
    }


    private boolean isWatermarkAlreadyAdded;
    /**
     * True only when the watermark is already in the video, there is no overlay bitmap, no mix
     * audio, and the sound is kept; any one of these missing needs a composer. For example, a null
     * bitmap with mixAudioPath set returns false.
     */
    private boolean canSkipWatermark(Bitmap addedBitmap) {
        if (isWatermarkAlreadyAdded) {
            return addedBitmap == null && CommonUtil.isNullOrEmpty(mixAudioPath) && !isSilent;
        } else {
            return false;
        }
    }

    /**
     * The rotation or copy runs on a TaskExecutor thread, and both report through composeListener,
     * which posts a success back to the main looper. An empty videoPath fails at once on the
     * calling thread.
     */
    private void saveVideoAutomatically(final String path) {
        if (!CommonUtil.isNullOrEmpty(videoPath)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // A nonzero original angle, for example 90, is rotated into path; 0 copies the
                    // file unchanged.
                    if (phoneOrigDegrees != 0) {
                        rotateVideo(path, phoneOrigDegrees);
                    } else {
                        String ret = copyVideo(path);
                        if (CommonUtil.isNullOrEmpty(ret)) {
                            composeListener.onComposeFailed();
                        } else {
                            composeListener.onComposed(ret);
                        }
                    }
                }
            }, "automatic save video");
        } else {
            composeListener.onComposeFailed();
            Logger.w(TAG, "saveVideo: mVideoPath is Empty");
        }
    }

    /**
     * Rotates videoPath into dstPath. If rotation fails, it copies the unrotated source there
     * instead and still reports dstPath as composed.
     */
    void rotateVideo(final String dstPath, final int rotate) {
        FFmpegVideoRotator.Callback cb = new FFmpegVideoRotator.Callback() {
            @Override
            public void onSuccess() {
                composeListener.onComposed(dstPath);
            }

            @Override
            public void onComposeFailed() {
                String ret = copyVideo(dstPath);
                if (!CommonUtil.isNullOrEmpty(ret)) {  // 旋转失败，使用原始视频
                    composeListener.onComposed(dstPath);
                } else {
                    composeListener.onComposeFailed();
                }
            }
        };
        FFmpegVideoRotator.getInstance().rotate(videoPath, dstPath, rotate, cb);
    }

    /**
     * Returns dstPath after a successful copy from videoPath; returns null for a null dstPath or
     * an IOException, which callers treat as failure.
     */
    String copyVideo(String dstPath) {  // 将原始视频复制到 dstPath
        String result = null;
        if (dstPath == null) {
            Logger.w(TAG, "copyVideo: dstPath == null");
        } else {
            try {
                FileUtils.copyFile(new File(videoPath), new File(dstPath));
                result = dstPath;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Connects the composer and save callbacks to the UI: a success is posted to the main looper
     * (dropped if the activity is finishing), and a failure shows the error text.
     */
    VideoComposer.ComposeListener composeListener = new VideoComposer.ComposeListener() {
        @Override
        public void onComposed(final String outputFile) {
            if (!isFinishing()) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onComposeFinished(outputFile);
                    }
                });
            }
        }

        @Override
        public void onComposeFailed() {
            showGenerateFailed();
        }
    };
    /**
     * Upload callback: stores the thumbnail, builds the share page URL from the uploaded video and
     * cover paths, and once a URL exists, ramps progress to 100, which leads to onVideoReady.
     */
    ShareResourceGenerator.GenerateCallback shareCallback = new ShareResourceGenerator.GenerateCallback() {
        @Override
        public void onGenerated(Bitmap thumb, String videoUrl, String coverPath, int width, int height, String hashtag) {
            if (isFinishing() || progressView == null) {
                return;
            }

            shareBitmap = thumb;

            // A non-empty page URL from default prefs overrides the built-in ACTION_SHARE_WEB.
            String sharePageUrl = AppContainer.getInstance().getDefaultPrefs().getString(20203);
            if (CommonUtil.isNullOrEmpty(sharePageUrl)) {
                sharePageUrl = ACTION_SHARE_WEB;
            }

            if (!CommonUtil.isNullOrEmpty(videoUrl) && !CommonUtil.isNullOrEmpty(coverPath)) {

                // Only the part after "/v/" (and after "/p/" for the cover) is sent: for a
                // videoUrl ending in "/v/abc.mp4" the url parameter is the encoded "abc.mp4". When
                // the marker is absent, indexOf gives -1 and the substring starts at index 2.
                int vSlashIndex = videoUrl.indexOf("/v/");
                String prefix = videoUrl.substring(vSlashIndex + 3, videoUrl.length());

                int pSlashIndex = coverPath.indexOf("/p/");
                String imgPrefix = coverPath.substring(pSlashIndex + 3, coverPath.length());

                StringBuilder sbuilder = new StringBuilder();

                // With width 720 and height 1280 the link ends in "&w=720&h=1280", followed by
                // "&n=" and the encoded user id unless the user is anonymous.
                sbuilder.append(sharePageUrl)
                        .append("?url=")
                        .append(UrlUtils.encode(prefix))
                        .append("&cover=")
                        .append(UrlUtils.encode(imgPrefix))
                        .append("&w=")
                        .append(String.valueOf(width))
                        .append("&h=")
                        .append(String.valueOf(height));

                if (!PrivacyUtil.isAnonymous()) {
                    sbuilder.append("&n=").append(UrlUtils.encode(getShareUserId()));
                }

                shareVideoUrl = sbuilder.toString();

            } else {
                Logger.d(TAG, "videoUrl or coverUrl is null");
            }
            // The check reads the field, not the local builder, so a URL restored from saved state
            // also counts; while it stays empty the bar keeps holding at 90.
            if (!CommonUtil.isNullOrEmpty(shareVideoUrl)) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping first replaces the slow intermediate run with a fast one; from
                        // 90 with step 5 the bar reaches 100 on the second tick.
                        progressTimer.stop();

                        progressTarget = 100;
                        progressStep = 5;
                        progressTimer.start(0,30);
                    }
                });
            }
        }

        @Override
        public void onGenerateFailed() {
            Logger.i(TAG, "get share video url failed");
            showGenerateFailed();
        }
    };

    /**
     * Temp output for the upload path; the shareToWeixinCircle path uses createShareVideoFile, so
     * its file stays in the save directory.
     */
    File createTempVideoFile() {
        return FileUtils.createFile(
                PathConfig.volatileCacheDir,
                ".mp4");
    }

    /**
     * Builds the path save-dir/generated-name.mp4 and creates the directory if needed, but not the
     * file itself; the composer or copy writes it.
     */
    File createShareVideoFile() {
        String filename = FileUtils.generateFileName();
        String dirStr = FileUtils.getSaveDir(true);
        CommonUtil.ensureDirExists(dirStr);
        String pathWithSuffix = dirStr + "/" + filename + ".mp4";
        return new File(pathWithSuffix);
    }

    /**
     * Cancel stores whatever result is ready, then reports it; the extra click report is sent only
     * for the circle flow.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (shareToWeixinCircle) {
                reportShareClick(ShareActivity.this, "cancel");
            }

            setShareResult();
            reportSharePopup(shareType, "cancel");
            finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves every field that onCreate restores, under the same keys, so the intent is not needed
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Bitmap不存入bundle
        outState.putString(KEY_SHARE_VIDEO_PATH, shareVideoPath);
        outState.putString(KEY_SHARE_VIDEO_URL, shareVideoUrl);
        outState.putInt(KEY_SHARE_TYPE, shareType);
        outState.putString(KEY_VIDEO_PATH, videoPath);
        outState.putString(KEY_BGM, mixAudioPath);
        outState.putBoolean(KEY_IS_SILENT, isSilent);
        outState.putInt(KEY_PHONE_DIRECTION, phoneDirection);
        outState.putInt(KEY_PHONE_ORIG, phoneOrigDegrees);
        outState.putBoolean(KEY_SHARE_WECHAT, shareToWeixinCircle);
        outState.putString(KEY_VIDEO_WECHAT, wechatVideoPath);
        outState.putBoolean(KEY_SAVE_BYTE, isVideoSave);
        outState.putBoolean(KEY_LONG_MOMENT_VIDEO, isLongVideo);
        outState.putBoolean(KEY_ALBUM_IMPORT_VIDEO, isAlbumImport);
        outState.putBoolean(KEY_WATERMARK_ADDED, isWatermarkAlreadyAdded);
        outState.putBoolean(KEY_HIDE_STATUS_BAR, hideStatusBar);

        super.onSaveInstanceState(outState);
    }

    /**
     * Back works like the close button: it sets the result, finishes, and reports a cancel;
     * returning true consumes the key, so super never handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setShareResult();
                finish();

                if (shareToWeixinCircle) {
                    reportShareClick(this, "back");
                }
                reportSharePopup(shareType, "cancel");
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Cancels the upload generator and stops the progress timer before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (videoComposer != null) {
            videoComposer.cancel();
            videoComposer = null;
        }

        progressTimer.stop();

        super.onDestroy();
    }

    /**
     * Two ends for a finished file: the circle path adds it to the gallery and ramps straight to
     * 100; the other path records it as shareVideoPath and starts the upload, whose result arrives
     * in shareCallback.
     */
    private void onComposeFinished(String filepath) {
        if (shareToWeixinCircle) {
            FileUtils.addToGallery(AppContainer.getInstance().getContext(), filepath);
            wechatVideoPath = filepath;

            progressTarget = 100;
            progressStep = 5;
            progressTimer.start(0,30);
        } else {
            shareVideoPath = filepath;
            Logger.i(TAG, "Composerlsn, mShareVideoFilePath:" + shareVideoPath);

            ShareResourceGenerator.GeneratorConfigBuilder builder = new ShareResourceGenerator.GeneratorConfigBuilder();
            // Requests a 200x200 thumbnail and an upload of the composed file.
            builder.setThumbParams(true, 200, 200);
            builder.setVideoPath(shareVideoPath);
            builder.setShouldUpload(true);
            videoComposer = new ShareResourceGenerator(builder.build());
            videoComposer.generate(shareCallback);
        }
    }

    /**
     * Posted to the main looper because composer and upload callbacks reach it; stopping the timer
     * leaves the bar where it was, so 100 is not reached from here.
     */
    void showGenerateFailed() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressTimer.stop();
                contentTextView.setText("视频生成失败!");
            }
        });
    }

    /**
     * Called from the timer tick once progress hits 100; it checks isFinishing again because the
     * post may run after close or back.
     */
    void onVideoReady() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || contentTextView == null) {
                    return;
                }

                if (shareToWeixinCircle) {
                    contentTextView.setText("视频保存成功!");
                } else {
                    contentTextView.setText("视频生成完毕!");
                }

                finishWithShare();
            }
        });
    }

    /**
     * Static so that gotoWeixin can call it without an instance; the event name comes from a
     * string resource, and the click kind goes in "action".
     */
    static void reportShareClick(Context context, String whichClick) {
        Map<String, String> properties = new HashMap<>();
        properties.put("action", whichClick);
        Analytics.report(context.getString(R.string.share_video_to_wechat), properties);
    }

    void setShareResult() {
        // Below 100 percent, or for SHARE_HOTSOON, the result carries no data.
        if (mProgress < 100 || shareType == SHARE_HOTSOON) {
            setResult(SHARE_RESULT_CODE, null);
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        ShareInfo info = new ShareInfo();
        info.shareBitmap = shareBitmap;
        info.shareVideoPath = shareVideoPath;
        info.shareVideoUrl = shareVideoUrl;
        info.wechatVideoPath = wechatVideoPath;

        // The ShareInfo, bitmap included, is kept in the app's big object cache, and the intent
        // carries only its id under "share.info.obj".
        int info_id = AppContainer.getInstance().getBigObjectCache().storeObject(info);
        bundle.putInt("share.info.obj", info_id);
        intent.putExtras(bundle);

        setResult(SHARE_RESULT_CODE, intent);
    }

    /**
     * Prefers the user number and falls back to the uid when the number is empty.
     */
    String getShareUserId() {
        String userNo = AppContainer.getInstance().getLoginInfo().getUserNo();
        String id = AppContainer.getInstance().getLoginInfo().getUid();

        if (CommonUtil.isNullOrEmpty(userNo))
            return id;
        return userNo;
    }

    /**
     * Value object that setShareResult stores in the big object cache; the result intent carries
     * only its id.
     */
    public static class ShareInfo {
        public String shareVideoPath;
        public String shareVideoUrl;
        public Bitmap shareBitmap;
        public String wechatVideoPath;
    }

    /**
     * Static, so the value set by the most recently created instance also governs the static
     * helpers.
     */
    private static boolean isAlbumImport;
    // 分享弹窗点击上报事件
    private static void reportSharePopup(int shareType, String click) {
        // Album imports send no popup reports.
        if (isAlbumImport) {
            return;
        }

        // A shareType not listed, such as 7, sends an empty enter_from.
        String enterFrom = "";
        switch (shareType) {
            case SHARE_WEIXIN: {
                enterFrom = "share_weixin";
                break;
            }
            case SHARE_WEIXIN_CIRCLE: {
                enterFrom = "share_wx_moments";
                break;
            }
            case SHARE_QQ: {
                enterFrom = "share_qq";
                break;
            }
            case SHARE_QZONE: {
                enterFrom = "share_qzone";
                break;
            }
            case SHARE_MEIPAI: {
                enterFrom = "meipai";
                break;
            }
            case SHARE_WEIBO: {
                enterFrom = "share_weibo";
                break;
            }
            case SHARE_HOTSOON: {
                enterFrom = "share_huoshan";
                break;
            }
            case SHARE_MORE: {
                enterFrom = "share_more";
                break;
            }
            default: {
                break;
            }

        }

        Map<String, String> socialMap = new HashMap<>();
        socialMap.put("click", click);
        socialMap.put("enter_from",enterFrom);
        // Sent only to the single listener given in the array.
        Analytics.report("click_video_share_popup_page", socialMap, new EventListener[]{EventListener.TOUTIAO});
    }

    /**
     * Posts one target-specific event on the EventBus, then reports a "share" click; SHARE_MORE
     * and unknown types post nothing but are still reported. SHARE_QQ and SHARE_QZONE share
     * ShareVideoToQQEvent with type 0 and 1, and SHARE_WEIXIN and SHARE_WEIXIN_CIRCLE share
     * ShareVideoToWeixinEvent with type 0 and 1.
     */
    private static void dispatchShareEvent(Activity activity, int shareType, Bitmap shareBitmap, String shareVideoPath, String shareVideoUrl) {
        if (shareType == SHARE_QZONE) {
            ShareVideoToQQEvent event = new ShareVideoToQQEvent();

            event.videoPath = shareVideoPath;
            event.activity = activity;
            event.type = 1;

            EventBus.getInstance().post(event);

        } else if (shareType == SHARE_MEIPAI) {
            ShareVideoToMeiPaiEvent event = new ShareVideoToMeiPaiEvent();
            event.videoPath = shareVideoPath;
            event.activity = activity;

            EventBus.getInstance().post(event);

        } else if (shareType == SHARE_WEIBO) {
            ShareVideoToWeiboEvent event = new ShareVideoToWeiboEvent();
            event.activity = activity;
            event.videoUrl = shareVideoPath;

            EventBus.getInstance().post(event);
        } else if (shareType == SHARE_HOTSOON) {
            ShareVideoToHotSoonEvent evt = new ShareVideoToHotSoonEvent();
            evt.activity = activity;
            evt.bitmap = shareBitmap;
            evt.filePath = shareVideoPath;

            EventBus.getInstance().post(evt);

        } else if (shareType == SHARE_WEIXIN) {
            ShareVideoToWeixinEvent event = new ShareVideoToWeixinEvent();
            event.type = 0;
            event.activity = activity;
            event.bitmap = shareBitmap;
            event.coverPath = shareVideoUrl;

            EventBus.getInstance().post(event);

        } else if (shareType == SHARE_WEIXIN_CIRCLE) {
            ShareVideoToWeixinEvent event = new ShareVideoToWeixinEvent();
            event.type = 1;
            event.activity = activity;
            event.bitmap = shareBitmap;
            event.coverPath = shareVideoUrl;

            EventBus.getInstance().post(event);

        } else if (shareType == SHARE_QQ) {
            ShareVideoToQQEvent event = new ShareVideoToQQEvent();
            event.type = 0;
            event.activity = activity;
            event.videoPath = shareVideoPath;
            event.coverPath = shareVideoUrl;

            EventBus.getInstance().post(event);
        }
        reportSharePopup(shareType, "share");
    }

    // 启动微信
    public static void gotoWeixin(Activity activity, int shareType) {
        // The app is opened only when the package manager returns a launch intent for it; both
        // reports are sent either way.
        reportShareClick(activity, "go_to_wechat");

        PackageManager packageManager = activity.getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage("com.tencent.mm");
        if (it != null) {
            activity.startActivity(it);
        }

        reportSharePopup(shareType, "gotoweixin");
    }

    private void finishWithShare() {
        // The result is set before finish so the caller receives the share data; circle shares
        // open the app with the file already in the gallery, while other targets get a dispatched
        // event.
        setShareResult();
        if (shareToWeixinCircle) {
            gotoWeixin(ShareActivity.this, shareType);
        } else {
            dispatchShareEvent(ShareActivity.this, shareType, shareBitmap, shareVideoPath, shareVideoUrl);
        }

        finish();
    }

    // 进度条{{
    @Override
    protected void onPause() {
        // Passing 0 for both animations removes the transition when the activity leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * Created in onCreate; initView, onComposeFinished and shareCallback restart it with new
     * target and step values.
     */
    FrameTimer progressTimer;
    /**
     * Example: with target 67 and step 1, progress climbs to 67, then the target becomes 90. From
     * then on, any tick past 90 is clamped back, so the bar holds at 90 until a result sets the
     * target to 100; reaching 100 stops the timer and calls onVideoReady.
     */
    FrameTimer.FrameTimerCallback progressCallback = new FrameTimer.FrameTimerCallback() {
        @Override
        public void onTick() {
            mProgress = mProgress + progressStep;
            if (mProgress >= progressTarget && progressTarget == 100) {
                // Clamps any overshoot: 97 + 5 = 102 is shown as 100.
                mProgress = progressTarget;
                progressTimer.stop();
                if (mProgress >= 100) {  // 视频合成完毕
                    onVideoReady();
                }
            } else if (mProgress >= progressTarget && progressTarget < 100) {
            // 到达中间目标后放慢进度，最多到90
                progressTimer.stop();
                mProgress = progressTarget;
                progressTarget = 90;
                progressStep = 1;
                progressTimer.start(0, 1000);
            }

            // The label updates on every tick, including the last one before onVideoReady posts
            // its own text.
            String progressStr = String.valueOf(mProgress) + "%";
            progressView.setUpProgress(mProgress);
            contentTextView.setText(getString(R.string.str_video_recording)+progressStr);
        }
    };
    // 进度条}}
    boolean hideStatusBar;
}
