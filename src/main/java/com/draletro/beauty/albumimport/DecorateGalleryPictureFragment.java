/*
 * Shows one imported gallery picture through a GL renderer, lets the user apply effects to it, and
 * then saves or shares the decorated result. initArguments wires the buttons, creates a frame
 * timer on the main looper and starts the renderer. renderFrame decodes one frame once and feeds
 * it to the renderer again every 50 ms through the timer callback. Save and share both capture a
 * bitmap from the renderer's bitmap stream, merge it with the screen and write it in
 * SaveImageTask, with isSaving, shareRequested and pendingShareSave coordinating the two paths.
 * Loading an effect pauses rendering until updateCameraState restarts the timer and rebuilds the
 * filter group.
 */
package com.draletro.beauty.albumimport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lemon.app.util.AppSettings;
import com.lemon.faceu.common.cache.BitmapUtils;
import com.lemon.faceu.common.cache.ImageUtils;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.openglfilter.gpuimage.group.KeyedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.plugin.camera.cache.PhotoCache;
import com.lm.camerabase.detect.FaceShape;
import com.lemon.faceu.plugin.camera.render.BitmapProvider;
import com.lemon.faceu.plugin.camera.render.GLImageRenderer;
import com.lemon.faceu.plugin.camera.render.ImageRenderer;
import com.lemon.faceu.sdk.media.FrameInfo;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.share.ShareTarget;
import com.lemon.share.ShareType;
import com.draletro.beauty.camera.CameraFilterBase;
import com.draletro.beauty.decorate.DecorateEditor;
import com.lemon.faceu.plugin.camera.bitmap.BitmapCache;
import com.draletro.beauty.share.ShareInfo;
import com.draletro.beauty.share.ShareListView;
import com.draletro.beauty.share.ShareView;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.scoreguide.ScoreGuide;
import com.draletro.beauty.uimodule.view.StatusCircleView;
import com.moru.cdfe.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DecorateGalleryPictureFragment extends AlbumImportBaseFragment {


    /**
     * Read from the "file_path" argument; when it is null, no decoder is created and the first
     * render fails and finishes the fragment.
     */
    public String filePath;

    private ImageRenderer imageRenderer;


    /**
     * Decodes the picture; its reported rotation and size drive the layout, and its first frame is
     * what gets rendered.
     */
    private MediaDecoder mediaSource;
    private GLSurfaceView glSurfaceView;
    /**
     * The first decoded frame, cached and fed to the renderer again on every tick rather than
     * decoded anew.
     */
    private FrameInfo frameInfo;
    private FrameTimer frameTimer;

    /**
     * Set when a save starts and cleared only by resetSaveState; while it is set, further save
     * taps start no new write.
     */
    private boolean isSaving;
    /**
     * Set when a share target is tapped; it suppresses the save result hint in
     * SaveImageTask.onSaveFinished and lets doSave re-report the result.
     */
    private boolean shareRequested;

    /**
     * The same object as imageRenderer, cast in initRenderer; it supplies the bitmap stream used
     * for captures.
     */
    public BitmapProvider capturable;


    /**
     * Last captured rendered frame; null means the next save or share must capture first, and
     * onFacesDetected clears it.
     */
    private Bitmap decoratedBitmap;
    /**
     * Captured frame merged with the screen; SaveImageTask writes it and showShareDialog puts it
     * into PhotoCache.
     */
    private Bitmap shareBitmap;
    private String savedPath;

    /**
     * Set by onEffectLoaded and not cleared here; once set, each updateCameraState call outside
     * share mode restarts rendering.
     */
    private boolean pendingRefresh;

    private boolean isShareMode = false;
    private boolean hasEffect = false;
    private Disposable saveDisposable;
    protected ShareView shareView;
    /**
     * In share mode with no captured bitmap, doSave defers the write; the next capture delivered
     * in bindSaveTask performs it and clears this flag.
     */
    private boolean pendingShareSave = false;
    private SaveImageTask saveTask = null;
    private StatusCircleView saveButton;
    private View shareButton;
    private View backButton;
    /**
     * First the picture size after rotation, then rescaled so the width equals the screen width.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Set when the space left below the picture is at most the button margin; it is not reset
     * here.
     */
    private boolean hasSmallBottomSpace;
    private View progressView;
    private ShareInfo shareInfo;
    private int phoneDirection;
    private FilterGroup filterGroup;
    private int filterRotation;
    private int beautyLevel;
    private DecorateEditor decorateEditor;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportEditClick("save");
            if (!AppSettings.instance.isFeatureEnabled("album_save_picture")) {
                if (saveButton != null) {
                    // Clicks are disabled first so a repeated tap cannot start a second save;
                    // showSaveResult also leaves the button unclickable.
                    saveButton.setClickable(false);
                }
                // When the save button reports a running state, a tap goes back instead of saving
                // again.
                if (saveButton != null && saveButton.isRunningState()) {
                    getActivity().onBackPressed();
                    trackEvent("tick");
                } else {
                    trackEvent("save");
                    doSave();
                    if (!isShareMode) {
                        ActionReporter.reportAction("1203_album_import_decorate_picture_without_effect", "保存");
                    } else {
                        ActionReporter.reportAction("1205_album_import_decorate_picture_in_save_share", "保存");
                    }
                }
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportEditClick("return");
            if (isShareMode) {
                //返回上一层
                getActivity().onBackPressed();
                ActionReporter.reportAction("1205_album_import_decorate_picture_in_save_share", "返回");
            } else {
                ActionReporter.reportAction("1203_album_import_decorate_picture_without_effect", "返回");
                trackEvent("return");
                getActivity().onBackPressed();
            }
        }
    };


    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportEditClick("share");
            // With no capture yet, the capture is started with showShareAfterSave set, and
            // bindSaveTask opens the share dialog once the bitmap arrives outside share mode.
            if (decoratedBitmap == null) {
                Toast.makeText(getActivity(), "分享中...", Toast.LENGTH_SHORT).show();
                saveDisposable = bindSaveTask(true);
            } else {
                // A frame captured earlier is reused, so sharing needs no new capture.
                shareBitmap = mergeWithScreenBitmap(decoratedBitmap);
                showShareDialog();
            }
            if (!isShareMode) {
                ActionReporter.reportAction("1203_album_import_decorate_picture_without_effect", "分享");
            } else {
                ActionReporter.reportAction("1205_album_import_decorate_picture_in_save_share", "分享");
            }
        }
    };


    /**
     * Each tick stops the timer and renderFrame starts it again for 50 ms, so the one-shot timer
     * becomes a render loop; stopping the timer anywhere halts rendering.
     */
    private FrameTimer.FrameTimerCallback timerCallback = new FrameTimer.FrameTimerCallback() {
        @Override
        public void onTick() {
            frameTimer.stop();
            renderFrame();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first so the value is already in place while the base onCreate runs.
        decorateMode = 1;

        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.frag_decorate_gallery_picture;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // An open filter panel consumes the key by hiding; otherwise the report event is picked by
        // share mode, then by hasEffect, and the base class handles the key.
        if (effectFragment.isFilterShowing()) {
            effectFragment.hide();
            result = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                if (isShareMode) {
                    ActionReporter.reportAction("1205_album_import_decorate_picture_in_save_share", "Home返回");
                } else {
                    if (hasEffect) {
                        ActionReporter.reportAction("1204_album_import_decorate_picture_with_effect", "Home返回");
                    } else {
                        ActionReporter.reportAction("1203_album_import_decorate_picture_without_effect", "Home返回");
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isShareMode) {
                    ActionReporter.reportAction("1205_album_import_decorate_picture_in_save_share", "返回");
                } else {
                    if (hasEffect) {
                        ActionReporter.reportAction("1204_album_import_decorate_picture_with_effect", "返回");
                    } else {
                        ActionReporter.reportAction("1203_album_import_decorate_picture_without_effect", "返回");
                    }
                }
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // The base layout's center, bottom share and bottom-left views are taken over as the save,
        // share and back buttons.
        saveButton = centerButton;
        shareButton = bottomShareLayout;
        backButton = bottomLeftLayout;
        filePath = getArguments().getString("file_path");
        glSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.gl_decorate_picture);
        saveButton.setOnClickListener(saveClickListener);
        saveButton.setStatusListener(new StatusCircleView.OnStatusListener() {
            @Override
            public void end(boolean enable) {
                // When the save circle ends enabled, the whole activity finishes.
                if (enable) {
                    getActivity().finish();
                }
            }
        });
        shareButton.setOnClickListener(shareClickListener);
        backButton.setOnClickListener(backClickListener);
        decorateEditor = new DecorateEditor(rootView, this);
        // Created on the main looper, so ticks and every renderFrame call run on the main thread.
        frameTimer = new FrameTimer(Looper.getMainLooper(), timerCallback);
        // Must run after filePath and glSurfaceView are set above, since the renderer and decoder
        // are built from them.
        initRenderer();
        initFilterPanel();
        refreshFilters();
    }

    /**
     * Three cases: no capture outside share mode starts a capture that then writes; no capture in
     * share mode defers the write to the next capture; an existing capture is merged and written
     * at once.
     */
    private void doSave() {
        if (!isSaving) {
            isSaving = true;
            if (decoratedBitmap == null) {
                if (!isShareMode) {
                    saveDisposable = bindSaveTask(false);
                } else {
                    pendingShareSave = true;
                }
            } else {
                shareBitmap = mergeWithScreenBitmap(decoratedBitmap);

                //异步线程保存图片，在按下android系统返回键选择保存选项的时候，onDestoryView会关闭saveTask
                saveTask = new SaveImageTask();
                saveTask.execute();
            }
        } else if (shareRequested) {
            showSaveResult(savedPath);
        }
    }

    private void initRenderer() {
        imageRenderer = new GLImageRenderer();
        try {
            // The renderer must also provide bitmaps; otherwise the cast fails and the rethrown
            // exception stops setup.
            capturable = (BitmapProvider) imageRenderer;
        } catch (ClassCastException e) {
            throw new ClassCastException("mImagerender must implement ICapturable");
        }
        imageRenderer.setSurfaceView(glSurfaceView);
        // Without a path the decoder stays null; updateLayoutSize then only logs, and renderFrame
        // logs and finishes the fragment.
        if (filePath != null) {
            mediaSource = new MediaDecoder(filePath);
        }
        updateLayoutSize();
        imageRenderer.startPreview();
        renderFrame();
    }

    /**
     * Fits the picture to the screen width and positions it. Example with a 1080-wide, 1920-high
     * screen: a 3000×4000 portrait gives scale 0.36, height 1440 and top margin 0; a 4000×3000
     * landscape gives scale 0.27, height 810 and top margin (1920 − 810) / 2 = 555; a square uses
     * the fixed preview offset.
     */
    private void updateLayoutSize() {
        try {
            long rotation = mediaSource.getVideoRotation();
            // A rotation of 90 or 270 swaps the stored width and height, so a 4000×3000 frame
            // rotated 90 is laid out as 3000×4000.
            if (rotation == 90 || rotation == 270) {
                viewWidth = mediaSource.getImageHeight();
                viewHeight = mediaSource.getImageWidth();
            } else {
                viewWidth = mediaSource.getImageWidth();
                viewHeight = mediaSource.getImageHeight();
            }
            float scale;
            float tmp;
            float screenRatio;
            if (viewHeight != 0) {
                screenRatio = viewWidth / (float) (viewHeight);
            } else {
                // A zero height falls back to the screen's own ratio instead of dividing by zero.
                screenRatio = ScreenUtils.getScreenWidth() / getHeight();
            }
            scale = ScreenUtils.getScreenWidth() / (viewWidth * 1.0f);
            tmp = viewHeight;

            viewWidth = ScreenUtils.getScreenWidth();
            viewHeight = (int) (tmp * scale);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);

            if (screenRatio == 1) {
                lp.topMargin = CameraFilterBase.squarePreviewOffset;
            } else if (screenRatio < 1) {
                lp.topMargin = 0;
            } else {
                lp.topMargin = (int) (getHeight() - lp.height) / 2;
            }
            // Only switches isFullscreen off when the picture ends above the preview limit; it
            // never switches it back on here.
            if (lp.topMargin + viewHeight < previewMaxHeight) {
                isFullscreen = false;
            }

            // The decoder gets the view size so decoded frames match the surface.
            mediaSource.setTargetWidth(viewWidth);
            mediaSource.setTargetHeight(viewHeight);
            glSurfaceView.setLayoutParams(lp);

            int showThreshold = (int) getContext().getResources().getDimension(R.dimen.decorate_btn_margin_bottom);
            // A portrait picture starts at the top, so the whole remaining height is compared; a
            // centered landscape one compares half of it; a square picture never sets the flag.
            if (screenRatio < 1) {
                if (getHeight() - viewHeight <= showThreshold) {
                    hasSmallBottomSpace = true;
                }
            } else if (screenRatio > 1) {
                if (((getHeight() - viewHeight) / 2) <= showThreshold) {
                    hasSmallBottomSpace = true;
                }
            }

        } catch (Exception e) {
            Logger.d("FragmentDecorateGallery", e.getMessage());
        }
    }

    private float getHeight() {
        return ScreenUtils.getScreenHeight(getActivity());
    }

    /**
     * Reads a frame only once, passes the rotation only for a video track, feeds the cached frame
     * and schedules the next tick; any exception logs and finishes the fragment.
     */
    private void renderFrame() {
        try {
            if (frameInfo == null) {
                frameInfo = mediaSource.readNextFrame();
            }
            if (mediaSource.getTrackInfo(0).isVideoType) {
                imageRenderer.setParam("key_image_rotation_degree", "" + mediaSource.getVideoRotation());
            }
            if (frameInfo != null) {
                imageRenderer.feedPreviewFrame(frameInfo.data, (int) frameInfo.len, frameInfo.width, frameInfo.height);
            }
            frameTimer.start(50L);

        } catch (Exception e) {
            Logger.d("FragmentDecorateGallery", e.getMessage());
            finish();
        }
    }

    @Override
    protected void onEnterEdit() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped before resources are released so no tick renders from a released
        // decoder.
        frameTimer.stop();
        releaseResource();
        // the page's edit is not another page's decoration
        BitmapCache.getInstance().setBitmap(null);

        if (saveTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then skips
            // onPostExecute, so no result is shown after the view is gone.
            saveTask.cancel(false);
            saveTask = null;
        }
    }


    @Override
    public void showDecorateControls() {
        // Narrows the filter container to a button width, placed to the left of the share button
        // with bottom and right margins.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
        lp.width = (int) getResources().getDimension(R.dimen.func_btn_width);
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = (int) getResources().getDimension(R.dimen.filter_margin_bottom);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.btn_bottom_share);
        lp.rightMargin = (int) getResources().getDimension(R.dimen.filter_margin_right);
        filterContainer.setLayoutParams(lp);

        effectFragment.onRatioChanged(isFullscreen);
        // With an effect outside share mode, save and share are hidden. Otherwise, save visibility
        // follows isShareVisible.
        if (hasEffect && !isShareMode) {
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(isShareVisible() ? View.VISIBLE : View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDecorateControls() {
        // Lets the filter container fill the parent with no margins while the decorate buttons are
        // hidden.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.bottomMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        filterContainer.setLayoutParams(lp);

        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    @Override
    public void resetSaveButton() {
        if (saveButton != null) {
            // A running save keeps its state; only an idle button is reset.
            if (!saveButton.isRunning()) {
                saveButton.reset();
            }
        }
    }


    @Override
    public void onPanelVisibilityChanged(boolean show) {

    }

    @Override
    public void onFilterBarChanged() {

    }

    @Override
    public void onEditStart() {

    }

    @Override
    public void onEditEnd() {

    }


    /**
     * Captures the rendered frame on the main thread and routes it to a write or to the share
     * dialog; doFinally and both consumers re-enable the buttons. The Disposable is kept so
     * releaseResource can cancel a pending capture.
     */
    private Disposable bindSaveTask(final boolean showShareAfterSave) {
        // 截图流：结束时恢复按钮，在主线程回调结果
        return capturable.getBitmapStream().doFinally(new Action() {
            @Override
            public void run() {
                saveButton.setEnabled(true);
                shareButton.setClickable(true);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                saveButton.setEnabled(true);
                shareButton.setClickable(true);
                decoratedBitmap = bitmap;
                // In share mode rendering stops and the renderer is reset; the frame is written
                // only when doSave had deferred the write through pendingShareSave.
                if (isShareMode) {
                    decoratedBitmap = bitmap;
                    if (frameTimer != null && imageRenderer != null) {
                        frameTimer.stop();
                        ((GLImageRenderer) imageRenderer).reset();
                    }
                    if (pendingShareSave) {
                        shareBitmap = mergeWithScreenBitmap(decoratedBitmap);
                        saveTask = new SaveImageTask();
                        saveTask.execute();
                        pendingShareSave = false;
                    }
                } else {
                    if (showShareAfterSave) {
                        shareBitmap = mergeWithScreenBitmap(bitmap);
                        showShareDialog();
                    } else {
                        shareBitmap = mergeWithScreenBitmap(bitmap);
                        saveTask = new SaveImageTask();
                        saveTask.execute();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                saveButton.setEnabled(true);
                shareButton.setClickable(true);
            }
        });
    }


    /**
     * Clears saveTask, then builds the hint. A null or empty path keeps the failure text and a red
     * hint; otherwise the hint shows the save directory in black. success is true only when the
     * text is non-empty and differs from the failure text.
     */
    private void showSaveResult(String filePath) {
        saveTask = null;
        String result = "保存失败";
        if (!StringUtils.isEmpty(filePath)) {
            result = FileUtils.getSaveDir(false);
        }

        boolean success = false;
        if (!StringUtils.isEmpty(result)) {
            if (!result.equals("保存失败")) {
                success = true;
            }
        }

        // The circle finishes with the result and stays unclickable; the share button is
        // re-enabled only while the fragment is attached.
        if (saveButton != null) {
            saveButton.finishWithResult(success);
            saveButton.setClickable(false);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
        Activity act = getActivity();
        if (act != null) {
            if (success) {
                showHint(result, getResources().getColor(R.color.black), 1000, success);
            } else {
                showHint(result, getResources().getColor(R.color.red), 1000, success);
            }
            shareButton.setClickable(true);
        }
    }

    @Override
    public void onFrameStart(long camera) {

    }


    @Override
    public void onFilterUpdate(long camera, int width, int height) {

    }

    @Override
    public void onFrameTimeChanged(long camera) {

    }

    @Override
    public void setRecordingEnabled(boolean isProcessing) {

    }


    @Override
    public void onFacesDetected(FaceShape[] faces, int cameraFacing) {
        super.onFacesDetected(faces, cameraFacing);
        // A new face result changes the picture, so the cached capture is dropped and the next
        // save or share captures again.
        decoratedBitmap = null;
    }

    /**
     * Returns the first filter in the current group whose type matches, checking PiFilter before
     * Filter; it returns null when there is no group, no list or no match.
     */
    @Override
    public Filter getFilterItem(int type) {
        if (filterGroup != null) {
            List<GpuImageFilter> list = filterGroup.getFilters();
            if (list != null) {
                for (GpuImageFilter filter : list) {
                    if (filter instanceof PiFilter) {
                        if (type == ((PiFilter) filter).getType()) {
                            return (Filter) filter;
                        }
                    } else if (filter instanceof Filter) {
                        if (type == ((Filter) filter).getType()) {
                            return (Filter) filter;
                        }
                    }
                }
            }
        }
        return null;
    }



    void showShareDialog() {
        // The bitmap must be in PhotoCache before a share, because createShareThumbnail reads it
        // from there.
        if (shareBitmap != null) {
            PhotoCache.getInstance().setBitmap(shareBitmap);
        }
        if (shareView == null) {
            // The share view is inflated from its stub on first use only, then reused on later
            // calls.
            shareView = (ShareView) ((ViewStub) rootView.findViewById(R.id.rl_choose_share)).inflate();

            shareView.setShareItemList(getShareItems());
            shareView.setShareClickListener(new ShareListView.OnShareClickListener() {
                @Override
                public void onShareClick(ShareTarget shareTarget) {
                    shareStatistics.report(shareTarget.getShareType());
                    // The share goes out first; shareRequested then makes the save that follows
                    // skip its own hint, and doSave runs only if no save has started.
                    shareTarget.share(getShareText(), createShareThumbnail(), null, "#轻颜相机#");
                    shareRequested = true;
                    if (!isSaving) {
                        doSave();
                    }
                    recordShareIcon(shareTarget.getShareType());
                }

                // Stores a code per share type for the decorate share icon: 1 and 2 for the two
                // chat targets, 3 and 4 for the QQ targets, 5 for microblog, 0 otherwise.
                private void recordShareIcon(ShareType type) {
                    switch (type) {
                        case SHARE_TYPE_WECHAT:
                            AppContainer.getInstance().getPreferences().setInt("decorate_share_icon_type", 1);
                            break;
                        case SHARE_TYPE_WECHATTIMELINE:
                            AppContainer.getInstance().getPreferences().setInt("decorate_share_icon_type", 2);
                            break;
                        case SHARE_TYPE_TECENTQQ:
                            AppContainer.getInstance().getPreferences().setInt("decorate_share_icon_type", 3);
                            break;
                        case SHARE_TYPE_MICROBLOG:
                            AppContainer.getInstance().getPreferences().setInt("decorate_share_icon_type", 5);
                            break;
                        case SHARE_TYPE_QZONE:
                            AppContainer.getInstance().getPreferences().setInt("decorate_share_icon_type", 4);
                            break;
                        default:
                            AppContainer.getInstance().getPreferences().setInt("decorate_share_icon_type", 0);
                            break;
                    }
                }
            });
        }

        shareView.show();
    }

    /**
     * Builds a thumbnail 200 pixels high from the cached share bitmap, or returns null when none
     * is cached. Example: a 3000×4000 source gives a ratio of 20, so it is scaled to 150×200,
     * compressed as JPEG with 30 << 10 (30720) and 0 as the last arguments, and decoded back.
     */
    private Bitmap createShareThumbnail() {
        Bitmap srcBitmap = PhotoCache.getInstance().getBitmap();
        if (srcBitmap == null) {
            return null;
        }

        // Scaling and compressing work on a mutable ARGB_8888 copy, not on the cached bitmap.
        final Bitmap thumbBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);

        float wAndhratio = srcBitmap.getHeight() / 200.f;

        byte[] bytes = BitmapUtils.compressBitmap(
                BitmapUtils.scaleBitmap(thumbBitmap, (int) (srcBitmap.getWidth() / wAndhratio), 200.0),
                Bitmap.CompressFormat.JPEG,
                30 << 10,
                0
        );

        String debugInfo = "thumb size: " + bytes.length;
        Logger.i("FragmentDecorateGallery", debugInfo);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    private String getShareText() {
        // Built once from phoneDirection at the first call; later changes to the direction do not
        // change the text.
        if (shareInfo == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("phoneDirection", phoneDirection);
            shareInfo = ShareInfo.create(bundle);
        }
        return shareInfo.getText();
    }

    /**
     * Rebuilds the filter group for the current effectId and hands it to the renderer; the built
     * filterType is stored as filterRotation and passed as the camera facing.
     */
    private void applyFilterState() {

        if (imageRenderer != null) {
            FilterResult state = buildFilterGroup(effectId);
            filterGroup = state.currentFilter;
            filterRotation = state.filterType;
            imageRenderer.setFilter(filterGroup);
            // For effect id -413 with no tag, the label comes from refreshEffectUi; otherwise the
            // tag itself is used.
            if (TextUtils.isEmpty(filterTag) && effectId == -413L) {
                refreshEffectUi();
            } else {
                imageRenderer.setFilterName(filterTag);
            }
            imageRenderer.setCameraFacing(filterRotation);
        }
    }


    /**
     * orientation is capped at 5. hasEffect depends on the current effectId field, which this
     * method does not change.
     */
    @Override
    public void applyFilter(FilterGroup filter, int orientation, String filterName, int beautyLevel) {
        //最大取5
        if (orientation > 5) {
            orientation = 5;
        }
        this.beautyLevel = beautyLevel;
        filterGroup = filter;
        // A keyed group registers this fragment under key 3; any other group takes the plain
        // listener.
        if (filterGroup instanceof KeyedFilterGroup) {
            ((KeyedFilterGroup) filterGroup).setListener(3, this);
        } else {
            filterGroup.setListener(this);
        }
        imageRenderer.setFilter(filterGroup);
        imageRenderer.setFilterName(this.filterTag);
        imageRenderer.setCameraFacing(orientation);
        if (effectId != -413L) {
            hasEffect = true;
        } else {
            hasEffect = false;
        }
    }


    @Override
    public void refreshEffectUi() {
        // The label joins the distinct filter keys with no separator; HashSet order is
        // unspecified, so keys a, b, a give "ab" or "ba".
        if (effectId == -413L) {
            List<GpuImageFilter> list = filterGroup.getFilters();
            HashSet<String> names = new HashSet<>(list.size());

            for (GpuImageFilter filter : list) {
                names.add(filter.getKey());
            }
            StringBuilder s = new StringBuilder();
            for (String name : names) {
                s.append(name);
            }
            imageRenderer.setFilterName(s.toString());
        }
    }

    @Override
    public void onFilterSelected(int effectId, String effectName, int orientation, int beautyLevel, String rectFace, FaceModeFilter param) {
        // After the base handler runs, the current filterTag and the new orientation are pushed to
        // the renderer.
        super.onFilterSelected(effectId, effectName, orientation, beautyLevel, rectFace, param);
        imageRenderer.setFilterName(filterTag);
        imageRenderer.setCameraFacing(orientation);
    }


    /**
     * Stops the timer before releasing the decoder so no tick reads from it, then cancels any
     * pending capture and stops the preview; each step is skipped when its object is null.
     */
    public void releaseResource() {
        if (frameTimer != null) {
            frameTimer.stop();
        }
        if (mediaSource != null) {
            mediaSource.release();
        }
        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
        if (imageRenderer != null) {
            imageRenderer.stopPreview();
        }
    }



    @Override
    protected void updateCameraState() {
        // Acts only after an effect load and outside share mode: restarts the 50 ms loop, then
        // rebuilds the filters.
        if (pendingRefresh && !isShareMode) {
            if (frameTimer != null) {
                frameTimer.start(50L);
            }
            applyFilterState();
        }
    }

    /**
     * Loading an effect stops rendering until updateCameraState restarts it.
     */
    @Override
    protected void onEffectLoaded(EffectData info) {
        super.onEffectLoaded(info);
        pendingRefresh = true;
        resetRenderer();
    }

    /**
     * 重置画面
     */
    public void resetRenderer() {
        // In share mode this does nothing, so the shown picture is kept.
        if (!isShareMode) {
            if (frameTimer != null && imageRenderer != null) {
                frameTimer.stop();
                ((GLImageRenderer) imageRenderer).reset();
            }
        }
    }

    @Override
    protected void showBeautyPanel() {
        // Opening the beauty panel hides the decorate buttons; in share mode the controls stay as
        // they are.
        if (!isShareMode) {
            hideDecorateControls();
        }
    }

    @Override
    protected void hideBeautyPanel() {
        // Closing the beauty panel brings the decorate buttons back, except in share mode.
        if (!isShareMode) {
            showDecorateControls();
        }
    }

    @Override
    public void updateTouchableStickerRect() {
        // The touchable sticker area is the surface view's rectangle: x 0, y at its top margin,
        // with its laid-out width and height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        FuPi.SetStickerRect(0f, (float) lp.topMargin, lp.width, lp.height);
        Logger.i("FragmentDecorateGallery", "updateTouchableStickerRect pic lp.topMargin:" + lp.topMargin + "lp.width:" + lp.width + "lp.height:" + lp.height);
    }

    @Override
    protected void resetSaveState() {
        // Clearing both flags lets the next doSave start a new write and its hint show again.
        super.resetSaveState();
        isSaving = false;
        shareRequested = false;
    }

    private void reportEditClick(String clickResult) {
        // Nothing is reported without an effect panel; with no selection, placeholder values are
        // sent instead of the effect name and id.
        if (effectFragment != null) {
            EffectInfo curEffectInfo = effectFragment.selectedItem;
            if (curEffectInfo != null) {
                Map<String, String> map = new HashMap<>(3);
                map.put("click_album_edit", clickResult);
                map.put("filter", curEffectInfo.getDisplayName());
                map.put("filter_id", String.valueOf(curEffectInfo.getId()));
                Analytics.report("click_album_edit_page_option", map);
            } else {
                Map<String, String> map = new HashMap<>(3);
                map.put("click_album_edit", clickResult);
                map.put("filter", "无选中");
                map.put("filter_id", "no select");
                Analytics.report("click_album_edit_page_option", map);
            }
        }
    }

    /**
     * Writes shareBitmap, with the saved edit layered over it, to a JPEG in the save directory and
     * reports the path on the main thread.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        private Bitmap saveBitmap;

        /**
         * The edit over the picture goes to BitmapCache, which the save lays over the picture.
         */
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the write, so the edit is in BitmapCache when
            // doInBackground reads it.
            decorateEditor.saveEdit();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null on any failure, including a detached fragment or an exception, which is
            // swallowed here.
            String savedFilePath = null;
            try {
                Activity act = getActivity();
                if (act != null) {
                    Bitmap bitmap = BitmapCache.getInstance().getBitmap();
                    if (bitmap == null) {
                        saveBitmap = shareBitmap;
                    } else {
                        // The edit layer is laid over the merged frame using phoneDirection;
                        // without an edit the frame is written as is.
                        saveBitmap = BitmapUtils.overlayBitmap(shareBitmap, bitmap, phoneDirection);
                    }

                    String name = FileUtils.generateFileName();
                    String path = FileUtils.getSaveDir(false);
                    // The path field is written from the background thread; doSave later reads it
                    // for showSaveResult.
                    savedPath = path + "/" + name + ".jpg";
                    StringUtils.createDir(path);
                    boolean saveSuc = ImageUtils.saveBitmap(saveBitmap, new File(savedPath),
                            Bitmap.CompressFormat.JPEG);
                    // A media scan is requested for the path even when the write failed.
                    FileUtils.notifyMediaScan(act.getApplicationContext(), savedPath);
                    if (saveSuc) {
                        savedFilePath = savedPath;
                        // The save counter grows only after a successful write.
                        new ScoreGuide(act).increaseSaveTimes();
                    }

                }
            } catch (Exception e) {
            }
            return savedFilePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            onSaveFinished(filePath);
        }

        protected void onSaveFinished(String filePath) {
            // When a share was requested the hint is skipped, and doSave reports the result on the
            // next tap instead.
            if (!shareRequested) {
                showSaveResult(filePath);
            }
        }
    }
}
