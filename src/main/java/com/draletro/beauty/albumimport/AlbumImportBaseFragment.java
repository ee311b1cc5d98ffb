/*
 * Builds and applies the GPU filter stack for editing an imported album picture, and drives the
 * bottom bar, hint text, gestures and share targets around it. New selections come in two ways:
 * the FilterDataManager apply listener calls setCameraFilters, and an EffectChangeEvent on the
 * EventBus calls useEffect. Both end in refreshFilters, which runs buildFilterGroup(effectId),
 * stores currentFilter, filterType and filterTag, and hands them to the subclass through
 * applyFilter. buildFilterGroup reads effectItems, the shared StrengthCache and filterInvalid, and
 * loadFilterWithFlag can set filterInvalid along the way. Listeners registered in onCreateView and
 * initView are removed in onDestroy and onDestroyView.
 */
package com.draletro.beauty.albumimport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.deform.DeformConfigLoader;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.EffectChangeEvent;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.cache.BitmapUtils;
import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.editor.config.EditorConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterLoader;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterTip;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.BlankFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.PassthroughFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilter;
import com.lemon.faceu.openglfilter.gpuimage.resource.ResourceFilter;
import com.lemon.faceu.openglfilter.gpuimage.makeup.Face240Filter;
import com.lemon.faceu.openglfilter.gpuimage.makeup.MaskConfig;
import com.lemon.faceu.openglfilter.gpuimage.makeup.OpenMouthMakeUpFilter;
import com.lemon.faceu.openglfilter.gpuimage.makeup.ResMakeUpFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiConfig;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterHolder;
import com.lemon.faceu.openglfilter.gpuimage.shape.FaceShapeFilter;
import com.lemon.faceu.openglfilter.gpuimage.scroll.ScrollFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.skin.SkinFilter;
import com.lemon.faceu.openglfilter.gpuimage.effect.EffectConfig;
import com.lemon.faceu.openglfilter.gpuimage.effect.EffectFilter;
import com.lemon.faceu.openglfilter.gpuimage.group.KeyedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.group.FaceMarker;
import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterFactory;
import com.lemon.faceu.openglfilter.gpuimage.scroll.ScrollFilter;
import com.lm.face.CvFaceDetector;
import com.lemon.faceu.plugin.camera.misc.EffectResolver;
import com.lemon.faceu.plugin.camera.misc.AdjustShowData;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.FileUtils;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.share.ShareCallback;
import com.lemon.share.ShareManager;
import com.lemon.share.ShareType;
import com.lemon.share.qq.QQShare;
import com.lemon.share.qq.QzoneShare;
import com.lemon.share.sina.WeiboShare;
import com.lemon.share.system.SystemShare;
import com.lemon.share.wechat.WechatShare;
import com.lemon.share.wechat.WechatTimelineShare;
import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.FilterManager;
import com.draletro.beauty.basic.filter.strength.StrengthCache;
import com.draletro.beauty.basic.filter.strength.StrengthCacheImpl;
import com.draletro.beauty.decorate.DecorateEditor;
import com.draletro.beauty.decorate.DecorateTipHelper;
import com.draletro.beauty.decorate.ShareStatistics;
import com.draletro.beauty.decorate.ShareStatisticsImpl;
import com.draletro.beauty.effect.BaseEffectFragment;
import com.draletro.beauty.effect.FilterFragment;
import com.draletro.beauty.effect.FilterTextView;
import com.draletro.beauty.filter.manager.FilterCallbacks;
import com.draletro.beauty.filter.manager.FilterDataManager;
import com.draletro.beauty.share.ShareImageSaver;
import com.draletro.beauty.share.ShareItem;
import com.draletro.beauty.uimodule.base.BaseActivity2;
import com.draletro.beauty.uimodule.base.BaseFragment;
import com.draletro.beauty.uimodule.base.PageState;
import com.draletro.beauty.uimodule.view.StatusCircleView;
import com.draletro.beauty.uimodule.view.common.CommonLayout;
import com.moru.cdfe.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlbumImportBaseFragment extends BaseFragment
        implements FilterGroup.Listener, DecorateEditor.Listener, BaseEffectFragment.PanelListener,
        BaseEffectFragment.FilterListener {

    /**
     * Display height minus 140dp as converted by ScreenUtils.dpToPx, computed once per process
     * from the application context. For example, if 140dp converts to 420px on a 1920px display,
     * the limit is 1500px.
     */
    protected static final int previewMaxHeight = ScreenUtils.getDisplayHeight(AppContainer.getInstance().getContext()) - ScreenUtils.dpToPx(140.0F);
    /**
     * Chooses the extra face-shape slots in buildFilterGroup. Mode 1 puts a FaceShapeFilter of
     * type 5 at key 2, and mode 2 puts a plain FaceShapeFilter at key 11. The value is also passed
     * to applyFilter.
     */
    protected int decorateMode;
    View rootView;
    public int screenWidth = ScreenUtils.getScreenWidth();
    public int screenHeight = ScreenUtils.getScreenHeight();
    View decorateMask;
    StatusCircleView centerButton;
    TextView cancelText;
    TextView shareText;
    ImageView cancelIcon;
    ImageView shareIcon;
    public CommonLayout bottomLeftLayout;
    public CommonLayout bottomShareLayout;
    int displayMode = 1;
    View decorateHint;
    TextView hintText;
    ViewGroup shareContainer;
    protected GestureBgLayout gestureLayout;
    /**
     * Vertical offset in pixels used by slideInAnim and slideOutAnim, so both animations move the
     * view by the same 6dp.
     */
    int slideDistance = ScreenUtils.dpToPx(6.0F);
    protected Animation fadeInAnim;
    protected Animation fadeOutAnim;
    protected Animation slideOutAnim;
    protected Animation slideInAnim;
    protected FrameLayout filterContainer;
    protected CommonLayout decorateLayout;
    protected FilterTextView filterNameView;
    protected FilterFragment effectFragment;
    /**
     * Group from the most recent refreshFilters. useEffect re-enables it when it is a
     * ToggleFilterGroup before the next rebuild.
     */
    protected FilterGroup currentFilter;
    protected boolean isFullscreen;
    /**
     * Items selected in the panel, replaced by setEffects. Entries may be null and are skipped.
     * The empty start value means a build before any selection only yields the base slot plus the
     * effect slots.
     */
    protected FilterParam[] effectItems = new FilterParam[0];

    /**
     * Intensity code of the current build, copied from FilterResult in refreshFilters and passed
     * to applyFilter.
     */
    protected int filterType;
    protected String filterTag;
    /**
     * Cleared whenever setEffects receives a new item array.
     */
    protected boolean filterReady;
    /**
     * True only after createDistortionFilter has built a filter, and reset to false at the start
     * of every attempt.
     */
    protected boolean distortionReady;
    /**
     * -413 stands for "no effect selected". With that id, buildFilterGroup takes makeup items,
     * loadFilterWithFlag counts the config as valid, and showTouchEffectDelayed skips the database
     * lookup.
     */
    public long effectId = -413L;
    protected String effectName;

    /**
     * Per-filter strength store, shared with the filter panel through setFilterConfig in
     * initFilterFragment. Builders read each new filter's strength from it and call setTarget on
     * the filter whose groupId matches getCurrentId.
     */
    private StrengthCache filterSetting = new StrengthCacheImpl();

    protected boolean filterEnabled = true;
    /**
     * Set by loadFilterWithFlag when the loaded effect group is disabled, and cleared by
     * useEffect. Type 4 and type 9 effects are built disabled while it is true. Slot 10 receives
     * it through updateFilterFlag.
     */
    protected boolean filterInvalid;
    boolean showDecorateBar = true;
    protected boolean needsRefresh;
    protected String filterDir;
    protected int bottomHeight;
    protected FaceModeFilter filterInfo;
    protected String selectedFilterIds;

    protected ShareImageSaver shareHelper;

    /**
     * Last distortion built by createDistortionFilter, with its item id below. Both are cleared or
     * overwritten on each attempt.
     */
    protected DistortionFilter distortionFilter = null;
    protected long distortionFilterId = -1L;
    protected int cameraIndex = 1;
    /**
     * beautyClicked becomes true once the beauty page (type 2) is opened. The next
     * setCameraFilters call while the fragment is active then sets beautyApplied.
     */
    private boolean beautyApplied = false;
    private boolean beautyClicked = false;
    /**
     * Raised by useEffect and by setCameraFilters whenever the apply index is not -1.
     */
    boolean needsFilterUpdate = false;
    private boolean pendingRestore = false;
    private boolean wasRestored = false;
    private String sharePath;
    protected ShareStatistics shareStatistics = new ShareStatisticsImpl();

    /**
     * Frame-timer callback whose every tick calls onEffectChanged(0), a hook that does nothing
     * unless a subclass overrides it.
     */
    FrameTimer.FrameTimerCallback appStateListener = new FrameTimer.FrameTimerCallback() {
        @Override
        public void onTick() {
            onEffectChanged(0L);
        }
    };
    TouchableEffectBgLayout touchEffectLayout;

    /**
     * The order matters: initViews finds the views the later steps use, and applyButtonStyle runs
     * after initArguments so any isFullscreen value set by the subclass picks the matching style.
     * The EventBus registrations here are paired with the unregister calls in onDestroyView.
     */
    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        rootView = contentView;
        initViews(savedInstanceState);
        initAnimations();
        initArguments(savedInstanceState);
        applyButtonStyle();
        EventBus.getInstance().register("FilterSwitchEvent", filterSwitchListener);
        EventBus.getInstance().register("EffectChangeEvent", effectSwitchListener);
    }

    /**
     * Unregisters the same listener instances registered in initView, releases the shared face
     * detector, clears FilterDataManager's current results and drops the share callback before the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister("FilterSwitchEvent", filterSwitchListener);
        EventBus.getInstance().unregister("EffectChangeEvent", effectSwitchListener);
        CvFaceDetector.getInstance().release();
        FilterDataManager.getInstance().resetResults();
        ShareManager.getInstance().setCallback(null);
        super.onDestroyView();
    }

    /**
     * Both gesture layouts get the same gestureListener, so flings on either one switch filters.
     * The centre button's visibility follows isShareVisible, which is true unless a subclass
     * overrides it.
     */
    private void initViews(Bundle savedInstanceState) {
        bottomLeftLayout = (CommonLayout) rootView.findViewById(R.id.btn_bottom_left);
        bottomShareLayout = (CommonLayout) rootView.findViewById(R.id.btn_bottom_share);
        centerButton = (StatusCircleView) rootView.findViewById(R.id.btn_bottom_center);
        centerButton.setVisibility(isShareVisible() ? View.VISIBLE : View.GONE);
        gestureLayout = (GestureBgLayout) rootView.findViewById(R.id.rl_gesture_empty);
        gestureLayout.setGestureLsn(gestureListener);
        touchEffectLayout = (TouchableEffectBgLayout) rootView.findViewById(R.id.rl_touch_effect_gesture_empty);
        touchEffectLayout.setGestureLsn(gestureListener);
        touchEffectLayout.setTouchOffset(0, 0);
        shareContainer = (ViewGroup) rootView.findViewById(R.id.effect_share_main_container);

        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_bottom_cancel);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_bottom_share);
        cancelText = (TextView) findView(rootView, R.id.tv_bottom_cancel);
        shareText = (TextView) findView(rootView, R.id.tv_bottom_share);
        decorateMask = findView(rootView, R.id.bg_decorate_mask);
    }

    /**
     * Fullscreen uses white text with a 40%-black shadow and the "_w" icon set. Otherwise the text
     * takes the main non-fullscreen colour with no shadow set here. The decorate mask is only ever
     * made visible here, never hidden. The share button is restyled at the end so it follows the
     * same mode.
     */
    private void applyButtonStyle() {
        cancelIcon.setBackgroundResource(isFullscreen ? R.drawable.camera_btn_return_w : R.drawable.camera_btn_return_b);
        int textColor;
        if (isFullscreen) {
            textColor = ContextCompat.getColor(getContext(), R.color.white);
        } else {
            textColor = ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
        }
        cancelText.setTextColor(textColor);
        shareText.setTextColor(textColor);

        if (isFullscreen) {
            int shadowColor = ContextCompat.getColor(getContext(), R.color.black_forty_percent);
            float shadowRadius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            cancelText.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            shareText.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            centerButton.setNormalBgColor(R.color.white);
            centerButton.setStartImage(R.drawable.edit_ic_down_w);
            centerButton.setProcessingImage(R.drawable.edit_ic_again_w);
            centerButton.setSuccessImage(R.drawable.edit_ic_succeed_w);
            centerButton.setEndErrImage(R.drawable.edit_ic_again_w);
        } else {
            centerButton.setNormalBgColor(R.color.main_not_fullscreen_color);
            centerButton.setStartImage(R.drawable.edit_ic_down);
            centerButton.setProcessingImage(R.drawable.edit_ic_again);
            centerButton.setSuccessImage(R.drawable.edit_ic_succeed);
            centerButton.setEndErrImage(R.drawable.edit_ic_again);
        }

        if (isFullscreen && decorateMask != null) {
            decorateMask.setVisibility(View.VISIBLE);
        }

        updateShareButton();
    }

    /**
     * Subclasses may override this to choose a different share icon or label. The base version
     * passes the fullscreen or normal default icon.
     */
    protected void updateShareButton() {
        applyShareIcon(isFullscreen ? R.drawable.camera_btn_share_w : R.drawable.camera_btn_share_b, R.string.str_share);
    }

    /**
     * Reads "decorate_share_icon_type" from the key-value store. The value 0, or any value outside
     * 1 to 5, keeps the default icon; 1 to 5 pick one of the platform icons. The label is the same
     * in every case, so a stored 3 shows the QQ icon with textRes.
     */
    private void applyShareIcon(int defaultIcon, int textRes) {
        int type = AppContainer.getInstance().getKeyValueStore().getInt("decorate_share_icon_type", 0);
        switch (type) {
            case 0:
                setShareIconAndText(defaultIcon, textRes);
                break;
            case 1:
                setShareIconAndText(R.drawable.share_btn_wechat, textRes);
                break;
            case 2:
                setShareIconAndText(R.drawable.share_btn_wechat_moment, textRes);
                break;
            case 3:
                setShareIconAndText(R.drawable.share_btn_qq, textRes);
                break;
            case 4:
                setShareIconAndText(R.drawable.share_btn_qzone, textRes);
                break;
            case 5:
                setShareIconAndText(R.drawable.share_btn_weibo, textRes);
                break;
            default:
                setShareIconAndText(defaultIcon, textRes);
                break;
        }
    }

    private void setShareIconAndText(int icon, int textRes) {
        // Skips the update when the fragment is detached, because getContext() then returns null.
        if (getContext() != null) {
            shareIcon.setBackgroundResource(icon);
            shareText.setText(textRes);
        }
    }

    /**
     * Both slides take 700ms and keep their end position through setFillAfter. slideIn moves from
     * -slideDistance to 0, and slideOut moves the other way.
     */
    private void initAnimations() {
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        slideInAnim = new TranslateAnimation(0, 0, -slideDistance, 0);
        slideInAnim.setDuration(700);
        slideInAnim.setFillAfter(true);
        slideOutAnim = new TranslateAnimation(0, 0, 0, -slideDistance);
        slideOutAnim.setDuration(700);
        slideOutAnim.setFillAfter(true);
    }

    @Override
    public boolean onKeyDown(int whichButton, KeyEvent keyevent) {
        if (whichButton == KeyEvent.KEYCODE_BACK && isFragmentActive()) {
        }
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        BaseActivity2.setTopActivity((BaseActivity2) getActivity());
        super.onFragmentVisible();
        if (effectFragment != null)
            effectFragment.refreshFilter();
        if (wasRestored) {
            wasRestored = false;
        }
        pendingRestore = false;
    }

    @Override
    protected void onFragmentInvisible(PageState state) {
        super.onFragmentInvisible(state);
        if (effectFragment != null)
            effectFragment.pauseEvents();
        if (filterNameView != null) {
            filterNameView.dismiss();
        }
    }

    /**
     * Receives the saved-state bundle passed to initView, and runs before applyButtonStyle reads
     * isFullscreen.
     */
    protected abstract void initArguments(Bundle arguments);

    @Override
    public void onStart() {
        super.onStart();
        updateCameraState();
        if (isFilterActive()) {
            showBeautyPanel();
        } else {
            hideBeautyPanel();
        }
    }

    abstract void showBeautyPanel();

    abstract void hideBeautyPanel();

    protected abstract void updateCameraState();

    protected void onEnterEdit() {
    }

    protected void onEffectLoaded(EffectData info) {
    }

    protected void resetSaveState() {
    }

    public void onFacesDetected(com.lm.camerabase.detect.FaceShape[] faces, int cameraFacing) {
    }

    /**
     * False until initFilterFragment has created the panel.
     */
    boolean isFilterActive() {
        return effectFragment != null && effectFragment.isFilterShowing();
    }

    /**
     * Returns null for a null input. Otherwise it returns a mutable copy of the input with a
     * screen-sized ARGB_8888 layer drawn on it from the top-left corner. When the aspect ratios
     * match, the layer is scaled to the input's size. When they differ, the layer takes the
     * input's width and a height from the screen ratio: for a 1000x1000 input on a 1080x1920
     * screen, the ratio is 0.5625 and the layer is 1000x1777.
     */
    protected Bitmap mergeWithScreenBitmap(Bitmap originalBitmap) {
        Bitmap screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        if (screenBitmap == null) {
            screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        }
        Bitmap finalBitmap = null;
        if (originalBitmap != null) {
            finalBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            float scale1 = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
            float scale2 = (float) screenBitmap.getWidth() / screenBitmap.getHeight();
            Canvas canvas = new Canvas(finalBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (scale1 == scale2) {
                Bitmap resizedBitmap = BitmapUtils.scaleBitmap(screenBitmap,
                        originalBitmap.getWidth(), originalBitmap.getHeight());
                canvas.drawBitmap(resizedBitmap, 0, 0, null);
            } else {
                Logger.i("FragmentDecorateGallery", "original bitmap is not fit screen");
                int width = originalBitmap.getWidth();
                int height = (int) ((float) width / scale2);
                Bitmap resizedBitmap = BitmapUtils.scaleBitmap(screenBitmap,
                        width, height);
                canvas.drawBitmap(resizedBitmap, 0, 0, null);
            }
        }
        return finalBitmap;
    }

    protected void onTipShown(String tag, int count) {
    }

    protected void onEffectChanged(long effectId) {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle options) {
        super.onFragmentResult(requestCode, resultCode, data, options);
    }

    /**
     * Builds a PiFilterHolder only when the item's directory contains a "params" file whose JSON
     * "type" is "pi2". Any other type, a missing file or any exception gives null. The two log
     * lines tell a directory without "params" apart from one that does not exist.
     */
    private PiFilterHolder createPiFilter(FilterParam camera2) {
        try {
            String videoPath = camera2.filePath;
            File paramsFile = new File(videoPath, "params");
            if (paramsFile.exists()) {
                String raw = FileUtils.readToString(new FileInputStream(paramsFile), true);
                JSONObject root = new JSONObject(raw);
                String type = root.optString("type");
                if ("pi2".equals(type)) {
                    PiConfig data = FilterLoader.loadPiFilterConfig(videoPath);
                    return new PiFilterHolder(
                            (int) camera2.id, camera2.type,
                            AppContainer.getInstance().getContext().getAssets(), videoPath, data);
                }
            } else {
                File dir = new File(videoPath);
                if (dir.exists()) {
                    Logger.e("FragmentDecorateGallery", "filter id:" + camera2.id + ", params.txt not exists...");
                } else {
                    Logger.e("FragmentDecorateGallery", "filter id:" + camera2.id + ", directory:" + videoPath + " is empty");
                }
            }
        } catch (Exception e) {
            Logger.e("FragmentDecorateGallery", "parse data in data2PiFilter failed, errMsg: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads params.txt, or failing that params, from the item's directory. An "advancedmakeup"
     * config becomes a Face240 makeup filter, and a "pi2" config becomes a static-image
     * PiFilterHolder. Any other type, a missing path, or an IO or JSON error returns null. The
     * result's strength comes from filterSetting, keyed by filter id and item type.
     */
    protected GpuImageFilter parseMakeupFilter(FilterParam filterShowData) {
        if (filterShowData == null || TextUtils.isEmpty(filterShowData.filePath)) {
            Logger.e("FragmentDecorateGallery", "parseMakeupFilter: FilterShowData empty.");
            return null;
        }
        String configPath = filterShowData.filePath;
        File configDir = new File(configPath);
        if (!configDir.exists()) {
            Logger.e("FragmentDecorateGallery", "parseMakeupFilter: path not exsit:" + configPath);
            return null;
        }
        File params = new File(configDir, "params.txt");
        if (!params.exists()) {
            params = new File(configDir, "params");
        }
        // When neither params file exists, the effect-set record is marked with download status 2
        // and an empty unzip path so the item is no longer treated as installed.
        if (!params.exists()) {
            EffectInfo effectSetFeed = AppContainer.getInstance().getEffectSetDb().findById(filterShowData.id);
            if (effectSetFeed != null) {
                effectSetFeed.setDownloadStatus(2);
                effectSetFeed.setUnzipPath("");
                AppContainer.getInstance().getEffectSetDb().update(effectSetFeed);
                Logger.e("FragmentDecorateGallery", "reset lost params.txt filter by id " + filterShowData.id);
            }
            return null;
        }
        try {
            InputStream inputStream = new FileInputStream(params);
            String advanceMakeupsInfoRaw = FileUtils.readStream(inputStream);
            JSONObject rootJson = new JSONObject(advanceMakeupsInfoRaw);
            inputStream.close();
            String type = rootJson.getString("type");
            if ("advancedmakeup".equals(type)) {
                JSONObject advJson = rootJson.getJSONObject("data");
                // A "valid" key set to 0 means the item deliberately carries no filter and falls
                // through to the null return. A missing key counts as valid, so {"data":{}} still
                // goes on to MaskConfig parsing.
                if (advJson != null && (!advJson.has("valid") || advJson.optInt("valid") != 0)) {
                    GpuImageFilter result = null;
                    MaskConfig maskConfig = FilterLoader.parseMakeupConfig(configPath, advJson);
                    Face240Filter faceFilter = null;
                    if (maskConfig.isValid()) {
                        // Only the first mask part is checked. When its program type is "lips",
                        // the mouth-aware filter is used, and every other config gets the resource
                        // makeup filter.
                        if ("lips".equals(maskConfig.parts[0].program.type)) {
                            faceFilter = new OpenMouthMakeUpFilter(
                                    (int) filterShowData.id, filterShowData.type,
                                    configPath, maskConfig);
                        } else {
                            faceFilter = new ResMakeUpFilter(
                                    (int) filterShowData.id, filterShowData.type,
                                    configPath, maskConfig);
                        }
                        result = faceFilter;
                    } else {
                        Logger.e("FragmentDecorateGallery", "parseMakeupFilter: AdvanceMakeupsInfo invalid.");
                    }
                    if (result != null) {
                        // Only the item in the group the strength panel is editing becomes the
                        // cache's target. Every item still gets its stored strength.
                        if (filterShowData.groupId == filterSetting.getCurrentId()) {
                            filterSetting.setTarget(faceFilter);
                        }
                        faceFilter.setStrength(filterSetting.get(faceFilter.getId(), filterShowData.type));
                    }
                    return result;
                }
                Logger.i("FragmentDecorateGallery", "parseMakeupFilter: parse a none filter.");
                return null;
            } else if ("pi2".equals(type)) {
                PiConfig pi2Config = FilterLoader.loadPiFilterConfig(configPath);
                if (!pi2Config.valid) {
                    return null;
                }
                PiFilterHolder piFilter = new PiFilterHolder(
                        (int) filterShowData.id, filterShowData.type,
                        AppContainer.getInstance().getContext().getAssets(),
                        configPath, pi2Config);
                GpuImageFilter result = piFilter;
                String key = null;
                // These detail codes match the makeup slots used in buildFilterGroup, so a pi2
                // item gets the internal key of the part it replaces. Any other code leaves the
                // key null.
                switch (filterShowData.detailType) {
                    case 40000:
                        key = "Internal_Blusher";
                        break;
                    case 42000:
                        key = "Internal_Lips";
                        break;
                    case 44000:
                        key = "Internal_Brow";
                        break;
                    case 46000:
                        key = "Internal_Features";
                        break;
                    case 47000:
                        key = "Internal_EyeShadow";
                        break;
                    case 48000:
                        key = "Internal_EyeLiner";
                        break;
                    case 49000:
                        key = "ColorHair";
                        break;
                }
                if (result != null) {
                    PiFilter makeupFilter = piFilter.getPiFilter();
                    // Marks the filter for the album scene and a single still image rather than a
                    // live camera stream.
                    makeupFilter.setScene("album");
                    piFilter.setStaticImage(true);
                    makeupFilter.setKey(key);
                    if (filterShowData.groupId == filterSetting.getCurrentId()) {
                        filterSetting.setTarget(makeupFilter);
                    }
                    makeupFilter.setStrength(filterSetting.get(makeupFilter.getId(), filterShowData.type));
                }
                return result;
            }
            return null;
        } catch (IOException e) {
            Logger.e("FragmentDecorateGallery", "parseMakeupFilter:", e);
        } catch (JSONException e) {
            Logger.e("FragmentDecorateGallery", "parseMakeupFilter:", e);
        }
        return null;
    }

    /**
     * The type code from FilterLoader.resolveIntensity picks the loader: 1 colour, 2 config group,
     * 3 style, 4 toggle group, 5 scroll, 6 blank, 7 passthrough, 8 asset, 9 pi. Each branch fills
     * effectData's filter, tag and intensity (stored in filterType). An unknown code leaves
     * effectData.filter as it was, which is null for a fresh EffectData.
     */
    private GpuImageFilter loadFilterData(
            int filterType, long filterId, String filterPath,
            EffectData effectData, boolean isLiveFilter) throws IOException, JSONException {
        if (filterType == 1) {
            ColorFilterConfig filterData = FilterLoader.loadBasicFilter(filterPath);
            effectData.filter = new ColorFilter(filterPath, filterData);
            effectData.filterTag = filterData.getTipText();
            effectData.filterType = filterData.getIntensity();
        } else if (filterType == 2) {
            FilterConfig data = FilterLoader.loadConfigFile(filterPath, FilterLoader.readFilterConfig(filterPath));
            data = EffectResolver.getInstance().resolve(filterId, data);
            effectData.filter = FilterFactory.create(AppContainer.getInstance().getContext().getAssets(), filterPath, data);
            effectData.filterType = data.getIntensity();
            effectData.filterTag = data.getTipText();
        } else if (filterType == 3) {
            StyleFilterConfig filterData = FilterLoader.loadStyleFilter(filterPath);
            effectData.filter = new StyleFilter(filterPath, filterData);
            effectData.filterTag = filterData.getTipText();
            effectData.filterType = filterData.getIntensity();
        } else if (filterType == 4) {
            FilterConfig data = FilterLoader.loadEffectConfig(filterPath);
            data = EffectResolver.getInstance().resolve(filterId, data);
            ToggleFilterGroup filter = (ToggleFilterGroup)
                    FilterFactory.create(AppContainer.getInstance().getContext().getAssets(), filterPath, data);
            // A live caller always gets the group enabled. Otherwise it is enabled only while
            // filterInvalid is false, which useEffect guarantees by clearing the flag first.
            filter.setEnabled(isLiveFilter || !filterInvalid);
            effectData.filter = filter;
            effectData.filterType = data.getIntensity();
            effectData.filterTag = data.getTipText();

            Map<Integer, FilterConfig.Item> formulaMap = data.groupMap.get(data.groupKey);
            if (formulaMap != null) {
                for (Map.Entry<Integer, FilterConfig.Item> entry : formulaMap.entrySet()) {
                    int type = entry.getKey();
                    break;
                }
            }
            // Live callers drop the group's FaceMarker filters. loadEffectData passes false, so
            // album builds keep them.
            if (isLiveFilter) {
                filter.removeByClass(FaceMarker.class);
            }
        } else if (filterType == 5) {
            ScrollFilterConfig filterData = FilterLoader.loadScrollFilter(filterPath);
            effectData.filter = new ScrollFilter(filterPath, filterData);
            effectData.filterType = filterData.getIntensity();
            effectData.filterTag = filterData.getTipText();
        } else if (filterType == 6) {
            // Fixed codes without a config file: blank gets intensity 2 and passthrough gets 5,
            // both with an empty tip.
            effectData.filter = new BlankFilter();
            effectData.filterType = 2;
            effectData.filterTag = "";
        } else if (filterType == 7) {
            effectData.filter = new PassthroughFilter();
            effectData.filterType = 5;
            effectData.filterTag = "";
        } else if (filterType == 8) {
            effectData.filter = FilterLoader.loadAssetFilter(filterPath, AppContainer.getInstance().getContext().getAssets());
            effectData.filterType = 2;
            effectData.filterTag = "";
        } else if (filterType == 9) {
            // The pi effect is built for a still image and keeps EffectData's default intensity of
            // 5, since only the tip is set here.
            PiConfig data = FilterLoader.loadPiFilterConfig(filterPath);
            PiFilterHolder filter = new PiFilterHolder((int) filterId, 0,
                    AppContainer.getInstance().getContext().getAssets(),
                    filterPath, data);
            filter.setEnabled(!filterInvalid);
            filter.setStaticImage(true);
            effectData.filter = filter;

            effectData.filterTag = "";
        }
        return effectData.filter;
    }

    /**
     * Filters go into fixed keys of a KeyedFilterGroup: 6 base, 2 and 11 face shape, 13 to 19
     * makeup parts, 10 filter or adjust, 5 editor sticker, 3 effect, 8 distortion. The returned
     * FilterResult carries the group plus the effect's intensity, tip, sticker and refresh flags.
     */
    protected FilterResult buildFilterGroup(long filterId) {
        FilterResult result = new FilterResult();
        KeyedFilterGroup filterGroup = new KeyedFilterGroup();

        filterGroup.put(6, new GpuImageFilter());

        if (decorateMode == 1) {
            FaceShapeFilter gestureFilter = new FaceShapeFilter();
            filterGroup.put(2, gestureFilter);
            gestureFilter.setType(5);
        }

        SparseArray<FilterParam> effectsMap
                = new SparseArray<>(effectItems.length);
        // SparseArray.put replaces an earlier entry, so when two items map to the same slot the
        // later one in effectItems wins. For example, two detailType 3 items leave only the second
        // at slot 10.
        for (FilterParam item : effectItems) {
            if (null == item) {
                continue;
            }
            switch (item.detailType) {
                case 1:
                    effectsMap.put(4, item);
                    break;
                case 2:
                    effectsMap.put(8, item);
                    break;
                case 3:
                    effectsMap.put(10, item);
                    break;
            }
            // makeup parts are only taken when no effect is selected
            if (filterId == -413L) {
                switch (item.detailType) {
                    case 40000:
                        effectsMap.put(14, item);
                        break;
                    case 42000:
                        effectsMap.put(13, item);
                        break;
                    case 44000:
                        effectsMap.put(15, item);
                        break;
                    case 46000:
                        effectsMap.put(16, item);
                        break;
                    case 47000:
                        effectsMap.put(17, item);
                        break;
                    case 48000:
                        effectsMap.put(18, item);
                        break;
                    case 49000:
                        effectsMap.put(19, item);
                        break;
                }
            }
        }

        // Add lips
        FilterParam lips = effectsMap.get(13);
        // Makeup slots are parsed in a fixed order: lips, blusher, brow, features, eye shadow, eye
        // liner, hair colour. An item whose config fails to parse leaves its slot empty instead of
        // aborting the build.
        if (null != lips) {
            GpuImageFilter lipFilter = parseMakeupFilter(lips);
            if (null != lipFilter) {
                filterGroup.put(13, lipFilter);
            }
        }

        // Add blusher
        FilterParam blusher = effectsMap.get(14);
        if (null != blusher) {
            GpuImageFilter blushFilter = parseMakeupFilter(blusher);
            if (null != blushFilter) {
                filterGroup.put(14, blushFilter);
            }
        }

        // Add browFilter
        FilterParam browItem = effectsMap.get(15);
        if (null != browItem) {
            GpuImageFilter browFilter = parseMakeupFilter(browItem);
            if (null != browFilter) {
                filterGroup.put(15, browFilter);
            }
        }

        // Add featuresFilter
        FilterParam featuresItem = effectsMap.get(16);
        if (null != featuresItem) {
            GpuImageFilter featuresFilter = parseMakeupFilter(featuresItem);
            if (null != featuresFilter) {
                filterGroup.put(16, featuresFilter);
            }
        }

        // Add eyeShadowFilter
        FilterParam eyeShadowItem = effectsMap.get(17);
        if (null != eyeShadowItem) {
            GpuImageFilter eyeShadowFilter = parseMakeupFilter(eyeShadowItem);
            if (null != eyeShadowFilter) {
                filterGroup.put(17, eyeShadowFilter);
            }
        }

        // Add eyeLinerFilter
        FilterParam eyeLinerItem = effectsMap.get(18);
        if (null != eyeLinerItem) {
            GpuImageFilter eyeLinerFilter = parseMakeupFilter(eyeLinerItem);
            if (null != eyeLinerFilter) {
                filterGroup.put(18, eyeLinerFilter);
            }
        }

        // Add colorhairFilter
        FilterParam colorhairItem = effectsMap.get(19);
        if (null != colorhairItem) {
            GpuImageFilter colorHairFilter = parseMakeupFilter(colorhairItem);
            if (null != colorHairFilter) {
                filterGroup.put(19, colorHairFilter);
            }
        }

        FilterParam filterItem = effectsMap.get(10);
        if (null != filterItem) {
            // A failure while building the filter item is logged and leaves slot 10 empty, so the
            // rest of the group is still built.
            try {
                filterGroup.put(10, createFilterFromEffect(filterItem));
            } catch (Exception e) {
                Logger.e("FragmentDecorateGallery", "parse new filter error", e);
            }
        }

        boolean hasStickerFilter = false;
        // The editor's sticker config is used only for effect id 0 and only when the
        // "pref_show_sticker_config" preference is exactly "true".
        if (filterId == 0L) {
            boolean editorShowSticker = "true".equals(PrefUtils.getString("pref_show_sticker_config"));
            if (editorShowSticker) {
                GpuImageFilter stickerFilter = getFilterFromEditorConfig(result);
                if (stickerFilter != null) {
                    hasStickerFilter = true;
                    filterGroup.put(5, stickerFilter);
                }
            }
        }

        Pair<GpuImageFilter, Boolean> pair = null;
        // A sticker from the editor config takes the place of the stored effect. In that case pair
        // stays null, which also keeps distortion out below.
        if (!hasStickerFilter) {
            pair = loadFilterWithFlag(filterId, result);
            if (pair.first != null) {
                filterGroup.put(3, pair.first);
                // Runs only after loadFilterWithFlag, because that call may have just set
                // filterInvalid, which updateFilterFlag copies onto slot 10.
                updateFilterFlag(filterGroup);
            }
        }

        // pair.second is true when the effect config is not valid. Distortion is therefore added
        // only for id -413 or a loadResult of 2. For example, effect 1234 resolved to type 4 gets
        // no distortion slot even when a distortion item is selected.
        if (pair != null && !pair.second) {
            FilterParam distortionItem = effectsMap.get(8);
            if (null != distortionItem) {
                GpuImageFilter distortion = createDistortionFilter(distortionItem);
                if (null != distortion) {
                    filterGroup.put(8, distortion);
                }
            }
        }

        if (decorateMode == 2) {
            filterGroup.put(11, new FaceShapeFilter());
        }

        // Only the effect slot reports back to this fragment through FilterGroup.Listener, for
        // example through onShowTip.
        filterGroup.setListener(3, this);

        result.currentFilter = filterGroup;
        Logger.d("FragmentDecorateGallery", "updatefilter filter count: " + filterGroup.size());

        // A loaded intensity of 0 is replaced with 5 when the login settings entry 20190 is 1. Any
        // other setting value keeps 0.
        if (result.filterType == 0) {
            if (AppContainer.getInstance().getLoginInfo().getSettings().getInt(20190, 0) == 1) {
                result.filterType = 5;
            }
        }
        return result;
    }

    private GpuImageFilter createFilterFromEffect(FilterParam camera2) {
        PiFilter piFilterCore = null;
        GpuImageFilter result;
        // Adjust items always become a SkinFilter at render level 3. Temperature is set whether
        // or not custom parameters exist.
        if (camera2 instanceof AdjustShowData) {
            AdjustShowData showData = (AdjustShowData) camera2;
            SkinFilter filter;
            if (showData.hasCustomParams()) {
                filter = new SkinFilter((int) showData.id, showData.type,
                        showData.brightness, showData.contrast, showData.saturation, showData.sharpness,
                        showData.highlight, showData.shadow);
            } else {
                filter = new SkinFilter((int) showData.id, showData.type);
            }
            filter.setLevel(showData.temperature);
            filter.mType = camera2.detailType;
            filter.setType(3);
            result = filter;
        } else {
            // Non-adjust items try the pi format first and fall back to a ResourceFilter built
            // from the item's path, name, parameters and default strength when no pi2 config is
            // found.
            PiFilterHolder piFilter = createPiFilter(camera2);
            if (piFilter != null) {
                piFilterCore = piFilter.getPiFilter();
                piFilterCore.setKey("Internal_Filter");
                // The pi core used as a filter item gets the "Internal_Filter" key and type 5,
                // matching the strength lookup that follows.
                piFilterCore.setType(5);
            } else {
                piFilter = null;
            }
            Filter strengthFilter;
            if (piFilter == null) {
                ResourceFilter legacyFilter =
                        new ResourceFilter((int) camera2.id, camera2.type,
                                camera2.filePath, camera2.filterName, camera2.filterParams, camera2.defaultStrength);
                result = legacyFilter;
                legacyFilter.mType = camera2.detailType;
                strengthFilter = legacyFilter;
            } else {
                result = piFilter;
                strengthFilter = piFilterCore;
            }
            // Strength is looked up by the built filter's own id and type. The cache target is set
            // only for the item in the panel's current group.
            if (strengthFilter != null) {
                strengthFilter.setStrength(filterSetting.get(strengthFilter.getId(), strengthFilter.getType()));
                if (camera2.groupId == filterSetting.getCurrentId()) {
                    filterSetting.setTarget(strengthFilter);
                }
            }
        }
        return result;
    }

    private GpuImageFilter createDistortionFilter(FilterParam camera2) {
        // Both fields are reset before parsing, so a failed attempt leaves no earlier distortion
        // in place.
        distortionReady = false;
        distortionFilter = null;
        try {
            File paramsFile = new File(camera2.filePath, "params.txt");
            if (!paramsFile.exists()) {
                paramsFile = new File(camera2.filePath, "params");
            }
            if (paramsFile.exists()) {
                String raw = FileUtils.readToString(new FileInputStream(paramsFile), true);
                JSONObject root = new JSONObject(raw);
                JSONObject data = root.getJSONObject("data");
                // The config is loaded for the device's camera level from DeviceCompat, so the
                // same item can resolve differently on different devices.
                DistortionConfig distortionData =
                        FilterLoader.loadDistortionConfig(camera2.filePath, data, DeviceCompat.deviceInfo.cameraLevel);
                DistortionFilter distortionFilter = new DistortionFilter(camera2.filePath, distortionData);
                // Per-part deform scales stored for this item id are applied by part index: 0
                // chin, 1 face, 2 cheekbone, 3 eye, 4 forehead, 6 nose.
                DeformConfigLoader.DeformConfig info = DeformConfigLoader.load((int) camera2.id);
                distortionFilter.setLevel(1, info.faceScale);
                distortionFilter.setLevel(3, info.eyeScale);
                distortionFilter.setLevel(0, info.chinScale);
                distortionFilter.setLevel(2, info.cheekboneScale);
                distortionFilter.setLevel(4, info.foreheadScale);
                distortionFilter.setLevel(6, info.noseScale);
                distortionReady = true;
                distortionFilterId = camera2.id;
                GpuImageFilter result = distortionFilter;
                this.distortionFilter = distortionFilter;
                return result;
            }
            // Reached only when neither params file exists. The record is reset to download status
            // 2 with an empty unzip path. Parse errors go to the catch below and leave the record
            // untouched.
            EffectInfo effectSetFeed =
                    AppContainer.getInstance().getEffectSetDb().findById(camera2.id);
            if (effectSetFeed != null) {
                effectSetFeed.setDownloadStatus(2);
                effectSetFeed.setUnzipPath("");
                AppContainer.getInstance().getEffectSetDb().update(effectSetFeed);
                Logger.e("FragmentDecorateGallery", "reset lost params.txt filter by id " + camera2.id);
            }
        } catch (Exception e) {
            Logger.e("FragmentDecorateGallery", "parse decorate failed, errMsg: " + e.getMessage());
        }
        return null;
    }

    /**
     * The editor config pair holds a directory path and either a FilterConfig, built through
     * FilterFactory with intensity 5 and an empty tip, or an EffectConfig that supplies its own
     * tip, level and sticky flag. Returns null when there is no config or the second value is
     * another type.
     */
    private GpuImageFilter getFilterFromEditorConfig(FilterResult result) {
        FilterGroup filter = null;
        Uri stickerUri = null;
        boolean stickerFlag = false;
        Pair configPair = EditorConfig.getEditorFilter();
        if (configPair != null) {
            if (configPair.second instanceof FilterConfig) {
                FilterConfig data = (FilterConfig) configPair.second;
                filter = FilterFactory.create(AppContainer.getInstance().getContext().getAssets(),
                        (String) configPair.first, data);
                result.filterType = 5;
                result.filterTag = "";
            } else if (configPair.second instanceof EffectConfig) {
                EffectConfig data = (EffectConfig) configPair.second;
                filter = new EffectFilter((String) configPair.first, data);
                stickerFlag = data.isSticky;
                if (!CommonUtil.isEmpty(data.resName)) {
                    // The sticker resource is addressed as "<directory>/<resName>", for example
                    // "/x/sticker/a.png" for directory "/x/sticker" and resName "a.png". It is
                    // only set when resName is present, so FilterConfig results never get a Uri.
                    stickerUri = Uri.parse((String) configPair.first + "/" + data.resName);
                }
                result.filterTag = data.tipLabel;
                result.filterType = data.levelValue;
            }

            if (stickerUri != null) {
                filter.setUri(stickerUri);
                filter.setAutoSwitch(stickerFlag);
            }
        }
        return filter;
    }

    /**
     * Source 1 reads the download database and any other value reads the resource database. With
     * no record, the defaults come back: null filter, loadResult 0, intensity 5, empty tip.
     */
    protected EffectData loadEffectData(long filterId, int filterSource) {
        EffectData effectData = new EffectData();
        EffectStorage effectDb;
        if (filterSource == 1) {
            effectDb = AppContainer.getInstance().getEffectDownloadDb();
        } else {
            effectDb = AppContainer.getInstance().getEffectResDb();
        }
        EffectInfo effectRecord = effectDb.findById(filterId);
        if (effectRecord != null) {
            boolean success = false;
            int loadResult = 0;
            try {
                // loadResult is assigned before the load, so if resolveIntensity returns 4 and
                // loadFilterData then throws, loadResult still reports 4 while the filter is a
                // blank GpuImageFilter.
                loadResult = FilterLoader.resolveIntensity(
                        effectRecord.getUnzipPath(), filterId);
                loadFilterData(loadResult, filterId, effectRecord.getUnzipPath(), effectData, false);
                success = true;
            } catch (IOException e) {
                Logger.e("FragmentDecorateGallery", "read effect filter data failed, " + e.getMessage());
                effectData.decorateUri = null;
                success = false;
            } catch (JSONException e) {
                Logger.e("FragmentDecorateGallery", "parse effect filter data failed, " + e.getMessage());
                effectData.decorateUri = null;
                success = false;
            }
            // A failed load marks the record with download status 0 and substitutes a blank
            // GpuImageFilter, so callers get a filter that does nothing rather than null.
            if (!success) {
                effectRecord.setDownloadStatus(0);
                effectDb.update(effectRecord);
                effectData.filter = new GpuImageFilter();
            }
            effectData.loadResult = loadResult;
        }
        return effectData;
    }

    /**
     * Copies the effect's metadata into result. The returned flag is true when the config is not
     * valid, meaning the id is not -413 and loadResult is not 2. The filter may be null when the
     * database has no record.
     */
    private Pair<GpuImageFilter, Boolean> loadFilterWithFlag(long filterId, FilterResult result) {
        EffectData effectData = loadEffectData(filterId, 0);
        result.filterType = effectData.filterType;
        result.filterTag = effectData.filterTag;
        result.stickerFlag = effectData.stickerFlag;
        result.needsRefresh = effectData.needsRefresh;
        boolean configValid = filterId == -413L || effectData.loadResult == 2;
        if (effectData.filter instanceof FilterGroup) {
            FilterGroup filter = (FilterGroup) effectData.filter;
            // A disabled effect group marks the whole build invalid. The flag is only cleared by
            // useEffect.
            if (!filter.isEnabled()) {
                filterInvalid = true;
            }
        }
        return new Pair<>(effectData.filter, !configValid);
    }

    /**
     * Needs rootView, so it can only be called after initView.
     */
    protected void initFilterPanel() {
        filterContainer = (FrameLayout) rootView.findViewById(R.id.filter_container);
        filterNameView = (FilterTextView) rootView.findViewById(R.id.tv_choose_filter_filter_name);
        initFilterFragment();
    }

    private void initFilterFragment() {
        // A panel already attached to the container is reused, so recreating the view does not add
        // a second one. A new panel is only created and configured when none is found.
        effectFragment = (FilterFragment) getChildFragmentManager().findFragmentById(R.id.filter_container);
        if (effectFragment == null) {
            effectFragment = new FilterFragment();
            FilterManager filterManager = new FilterManager();
            filterManager.init(AppContainer.getInstance().getContext(), true);
            effectFragment.setEffectConfig(filterManager);
            effectFragment.setFilterId(ScreenUtils.dpToPx(60.0F));
            effectFragment.setEffectType("import_album");
            effectFragment.setFilterListener((BaseEffectFragment.FilterListener) this);
            effectFragment.setPanelListener((BaseEffectFragment.PanelListener) this);
            if (isFullscreen) {
                // Camera ratio 0 is used in fullscreen and 1 otherwise.
                effectFragment.setCameraRatio(0);
            } else {
                effectFragment.setCameraRatio(1);
            }
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.filter_container, effectFragment);
            fragmentTransaction.commit();
            Logger.d("FragmentDecorateGallery", "CameraFilterBase new add");
        }
        // The strength cache, tip config and flag are applied on both paths, so a reused panel
        // shares this fragment's StrengthCache too.
        effectFragment.setFilterConfig(filterSetting);
        effectFragment.setTipConfig(effectId, true);
        effectFragment.setFilterFlag(true);
    }

    @Override
    public void setCameraFilters(FilterParam[] items, int i) {
        if (isFragmentActive()) {
            StringBuilder idsBuilder = new StringBuilder();
            setEffects(items, i);
            for (int j = 0; j < items.length; j++) {
                if (items[j] != null) {
                    idsBuilder.append(items[j].id);
                    if (j != items.length - 1) {
                        idsBuilder.append(";");
                    }
                }
            }
            selectedFilterIds = idsBuilder.toString();
            if (beautyClicked) {
                beautyApplied = true;
            }
        }
        // Runs even when the fragment is inactive, so the update flag is raised for any apply
        // index other than -1.
        if (i != -1) {
            needsFilterUpdate = true;
        }
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    /**
     * Copies filterInvalid onto the slot-10 filter through setActive. It does nothing when slot 10
     * is empty.
     */
    private void updateFilterFlag(KeyedFilterGroup filterGroup) {
        GpuImageFilter pituFilter = filterGroup.get(10);
        if (pituFilter != null) {
            pituFilter.setActive(filterInvalid);
        }
    }

    public void useEffect(long effectId) {
        Logger.i("FragmentDecorateGallery", "use effect:" + effectId);
        if (effectFragment != null) {
            // The panel receives the previous effect id, before this.effectId is replaced.
            effectFragment.setTipConfig(this.effectId, true);
        }
        this.effectId = effectId;
        // Cleared before the rebuild so type 4 and type 9 effects load enabled for the new id.
        filterInvalid = false;
        if (currentFilter instanceof ToggleFilterGroup) {
            ToggleFilterGroup filter = (ToggleFilterGroup) currentFilter;
            filter.setEnabled(true);
        }
        refreshFilters();
        needsFilterUpdate = true;
    }

    private void setEffects(FilterParam[] items, int i) {
        // The array is stored as given and the group is rebuilt at once, so later changes to
        // effectItems only take effect on the next refreshFilters.
        filterReady = false;
        effectItems = items;
        refreshFilters();
    }

    protected void refreshFilters() {
        // Rebuilds everything from effectItems and effectId, stores the result in the fields,
        // applies it through the subclass, and then calls the onFiltersRefreshed hook.
        FilterResult result = buildFilterGroup(effectId);
        currentFilter = result.currentFilter;
        filterType = result.filterType;
        filterTag = result.filterTag;
        needsRefresh = result.needsRefresh;
        applyFilter(currentFilter, filterType, filterTag, decorateMode);
        onFiltersRefreshed();
    }

    protected void onFiltersRefreshed() {
    }

    /**
     * Subclass hook that puts the built group on the picture. mode is decorateMode.
     */
    abstract void applyFilter(FilterGroup filter, int filterType, String filterTag, int mode);

    @Override
    public void onPageChanged(int type, boolean show) {
        Log.d("FragmentDecorateGallery", "effectOrFilterBtnClick  clickBtnType:" + type + ",isShowContent:" + show);
        if (type == 2) {
            if (show) {
                beautyClicked = true;
                trackEvent("beauty");
            }
        } else if (type == 1) {
            if (show) {
                trackEvent("sticker");
            }
        }
        if (show) {
            dismissGuide();
            showBeautyPanel();
        } else {
            hideBeautyPanel();
        }
        onFilterChanged();
    }

    @Override
    public void pauseEffects() {
    }

    @Override
    public void resumeEffects() {
        if (effectFragment != null) {
            effectFragment.resumeEffects();
        }
        if (gestureLayout != null) {
            gestureLayout.setInterceptEvent(true);
        }
    }

    @Override
    public void stopEffects() {
        if (effectFragment != null) {
            effectFragment.stopEffects();
        }
        if (gestureLayout != null) {
            gestureLayout.setInterceptEvent(false);
        }
    }

    @Override
    public void onFilterSelected(int cameraType, String filterTag, int showMode, int bizInfo, String dir,
                                 FaceModeFilter filterInfo) {
        this.filterInfo = filterInfo;
        this.filterDir = dir;
        if (this.filterInfo != null) {
            int duration = AppContainer.getInstance().getUpgradeDb().getInt(filterInfo.getId(), 80);
            this.filterInfo.setLevel(duration);
        }
    }

    public void trackEvent(String action) {
        if (CommonUtil.isEmpty(action)) {
            return;
        }
    }

    @Override
    public void onReturnClick() {
        trackEvent("return");
    }

    public boolean isShareVisible() {
        return true;
    }

    protected void onFilterSwitched() {
    }

    protected void dismissGuide() {
    }

    @Override
    public void onPanelVisibilityChanged(boolean show) {
        if (show) {
            disableGesture();
        } else {
            enableGesture();
        }
    }

    private void disableGesture() {
        if (gestureLayout != null) {
            gestureLayout.setGestureLsn(null);
        }
    }

    private void enableGesture() {
        if (gestureLayout != null) {
            gestureLayout.setGestureLsn(gestureListener);
        }
    }

    /**
     * A left fling moves the filter bar to the previous filter and a right fling to the next. Both
     * do nothing until the panel has a filter view.
     */
    protected void onGestureLeft() {
        if (effectFragment != null && effectFragment.getFilterView() != null) {
            com.draletro.beauty.basic.filter.group.FilterFragment switchPanel = (com.draletro.beauty.basic.filter.group.FilterFragment) effectFragment.getFilterView();
            switchPanel.switchToPrevFilterBySlide();
        }
    }

    protected void onGestureRight() {
        if (effectFragment != null && effectFragment.getFilterView() != null) {
            com.draletro.beauty.basic.filter.group.FilterFragment switchPanel = (com.draletro.beauty.basic.filter.group.FilterFragment) effectFragment.getFilterView();
            switchPanel.switchToNextFilterBySlide();
        }
    }

    protected void onFilterChanged() {
    }

    @Override
    public void onFilterBarChanged() {
        onFilterChanged();
    }

    EventListener effectSwitchListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // Ignored while the fragment is inactive. Otherwise it stores the effect id, name
            // (null becomes "") and path, rebuilds through useEffect, and then schedules the
            // touch-effect check. Returning false means the event is not consumed.
            if (isFragmentActive()) {
                EffectChangeEvent effectEvent = (EffectChangeEvent) event;
                effectId = effectEvent.effectId;
                effectName = effectEvent.effectName;
                if (effectName == null) {
                    effectName = "";
                }
                sharePath = effectEvent.effectPath;
                useEffect(effectId);
                showTouchEffectDelayed();
            }
            return false;
        }
    };

    private void showTouchEffectDelayed() {
        // Waits 500ms and reads effectId when the runnable runs, so a quick series of changes is
        // judged by the latest id.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An id of -413 or one without a record in the resource database is not touchable.
                // Touch mode 1 shows the touch-effect layer.
                EffectInfo effectRecord = effectId != -413L
                        ? AppContainer.getInstance().getEffectResDb().findById(effectId) : null;
                boolean isTouchable = effectRecord != null && effectRecord.getTouchMode() == 1;
                refreshEffectUi();
                setTouchEffectVisible(touchEffectLayout, isTouchable);
            }
        }, 500);
    }

    public void setTouchEffectVisible(TouchableEffectBgLayout effectLayout, boolean show) {
        if (effectLayout != null) {
            if (show) {
                effectLayout.setVisibility(View.VISIBLE);
            } else {
                effectLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from the delayed touch-effect check before the touch layer's visibility is set.
     */
    public abstract void refreshEffectUi();

    /**
     * An effect's tip is shown as the page's hint, in the bottom bar's text colour, for its
     * duration in seconds. Effects tell it off the main thread.
     */
    @Override
    public void onShowTip(int id, final String tip, int tipType, final int duration, String effectData,
                          FilterTip filterTip) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The tip's duration in seconds becomes milliseconds, so a 3-second tip is shown
                // for 3000ms. It runs on the UI handler because the tip may arrive off the main
                // thread.
                showHint(tip, shareText.getCurrentTextColor(), duration * 1000, false);
            }
        });
    }

    public void showHint(String hint, int color, int duration, boolean isPersistent) {
        // An empty hint or a duration of 0 or less does nothing. A persistent hint that
        // DecorateTipHelper refuses gets a duration of 0: its text is not shown, and the filter
        // button is hidden and then restored on the next handler pass.
        if (CommonUtil.isEmpty(hint) || duration <= 0) {
            return;
        }
        if (centerButton != null) {
            centerButton.setClickable(true);
        }
        // Both bottom buttons are made visible only when decorateLayout is also set.
        if (bottomLeftLayout != null && bottomShareLayout != null && decorateLayout != null) {
            bottomLeftLayout.setVisibility(View.VISIBLE);
            bottomShareLayout.setVisibility(View.VISIBLE);
        }
        if (isPersistent && !DecorateTipHelper.canShowTip()) {
            duration = 0;
        } else {
            if (hintText != null && hint != null) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setTextColor(color);
                hintText.setText(hint);
                DecorateTipHelper.markTipShown();
            }
            if (isPersistent) {
                DecorateTipHelper.markTipShown();
            }
        }
        if (effectFragment != null) effectFragment.getFilterBtnView().hide();
        if (decorateHint != null) decorateHint.setVisibility(View.GONE);
        // After the duration the hint is hidden. The filter button comes back unless this is a
        // DecorateGalleryPictureFragment with an effect selected (effectId not -413).
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hintText != null) hintText.setVisibility(View.GONE);
                if (!(AlbumImportBaseFragment.this instanceof DecorateGalleryPictureFragment)
                        || effectId == -413L) {
                    if (effectFragment != null) {
                        effectFragment.getFilterBtnView().show();
                        effectFragment.getFilterBtnView().setBtnClickable(true);
                    }
                }
            }
        }, duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FilterDataManager.getInstance().setTempMode(false);
        FilterDataManager.getInstance().addApplyListener(recordTimeListener);
        FilterDataManager.getInstance().applyDefaults();
        FilterDataManager.getInstance().addSelectionListener(cameraListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        FilterDataManager.getInstance().removeApplyListener(recordTimeListener);
        FilterDataManager.getInstance().removeSelectionListener(cameraListener);
        super.onDestroy();
    }

    /**
     * Has no overrides of its own. It is registered in onCreateView and removed in onDestroy as a
     * pair.
     */
    FilterCallbacks.FilterStateListener cameraListener = new FilterCallbacks.FilterStateListener() {
    };

    FilterCallbacks.FilterApplyListener recordTimeListener = new FilterCallbacks.FilterApplyListener() {
        @Override
        public void onApply(long recordTime) {
            // Forwards FilterDataManager's current selection together with the apply time,
            // narrowed to int, as the index that setCameraFilters compares with -1.
            setCameraFilters(FilterDataManager.getInstance().getCurrentResults(), (int) recordTime);
        }
    };

    EventListener filterSwitchListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // The label update is posted to the UI handler, while onFilterSwitched runs at once on
            // the event's calling thread. Returning false leaves the event unconsumed.
            final FilterSwitchEvent switchEvent = (FilterSwitchEvent) event;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (filterNameView != null) {
                        filterNameView.showFilterSwitch(switchEvent.filterId, switchEvent.direction);
                    }
                }
            });
            onFilterSwitched();
            return false;
        }
    };

    private GestureBgLayout.GestureListener gestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(MotionEvent event) {
            if (effectFragment != null) {
                BaseFilter filterView = effectFragment.getFilterView();
                if (filterView != null) {
                    if (effectFragment.isFilterShowing()) {
                        filterView.onHide();
                    }
                }
            }
            return false;
        }

        @Override
        public void onPinchBegin() {
        }

        @Override
        public void onScale(float angle) {
        }

        @Override
        public void onPinchEnd() {
        }

        @Override
        public void onDoubleTap() {
        }

        @Override
        public void onFlingVertical() {
        }

        @Override
        public void onFlingLeft() {
            onGestureLeft();
        }

        @Override
        public void onFlingRight() {
            onGestureRight();
        }
    };

    /**
     * Built on first use and kept for the fragment's lifetime.
     */
    private List<ShareItem> shareItems;

    /**
     * Items are added in display order: WeChat chat, WeChat moments, QQ, Qzone, Weibo, then the
     * system share chooser. The platform items are wired to the callbacks below, and the system
     * item needs only the activity.
     */
    protected List<ShareItem> getShareItems() {
        if (shareItems == null) {
            shareItems = new ArrayList<>();
            if (getActivity() == null) {
                return shareItems;
            }

            WechatShare wechatShare = new WechatShare("YOUR_WECHAT_APP_ID",
                    wechatShareListener, getActivity());
            shareItems.add(new ShareItem(R.drawable.bg_share_wechat, R.string.str_share_wechat, wechatShare));

            WechatTimelineShare wechatTimelineShare = new WechatTimelineShare("YOUR_WECHAT_APP_ID",
                    wechatTimelineShareListener, getActivity());
            shareItems.add(new ShareItem(R.drawable.bg_share_circle, R.string.str_share_circle, wechatTimelineShare));

            QQShare qqtr = new QQShare(qqShareListener,
                    "YOUR_QQ_APP_ID",
                    getActivity());
            shareItems.add(new ShareItem(R.drawable.bg_share_qq, R.string.str_share_qq, qqtr));

            QzoneShare qzoneShare = new QzoneShare(qzoneShareListener,
                    "YOUR_QQ_APP_ID",
                    getActivity());
            shareItems.add(new ShareItem(R.drawable.bg_share_qzone, R.string.str_share_qzone, qzoneShare));

            WeiboShare weiboShare = new WeiboShare(weiboShareListener, "YOUR_WEIBO_APP_KEY", getActivity());
            shareItems.add(new ShareItem(R.drawable.bg_share_sina, R.string.str_share_weibo, weiboShare));

            SystemShare moreShare = new SystemShare(getActivity());
            shareItems.add(new ShareItem(R.drawable.bg_share_more, R.string.share_to_more, moreShare));
        }
        return shareItems;
    }

    /**
     * Every platform callback shows the matching toast and records the outcome with its ShareType.
     * When the app is missing, the toast uses that platform's not-found text.
     */
    private ShareCallback wechatShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            showShareSuccess();
            shareStatistics.onShareSuccess(ShareType.SHARE_TYPE_WECHAT);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            showShareFailure();
            shareStatistics.onShareFailure(ShareType.SHARE_TYPE_WECHAT);
        }

        @Override
        public void onCancel() {
            showShareCancel();
            shareStatistics.onShareCancel(ShareType.SHARE_TYPE_WECHAT);
        }

        @Override
        public void onAppNotFound() {
            showToast(R.string.str_wx_not_found_tips);
            shareStatistics.onAppNotFound(ShareType.SHARE_TYPE_WECHAT);
        }
    };

    private ShareCallback wechatTimelineShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            showShareSuccess();
            shareStatistics.onShareSuccess(ShareType.SHARE_TYPE_WECHATTIMELINE);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            showShareFailure();
            shareStatistics.onShareFailure(ShareType.SHARE_TYPE_WECHATTIMELINE);
        }

        @Override
        public void onCancel() {
            showShareCancel();
            shareStatistics.onShareCancel(ShareType.SHARE_TYPE_WECHATTIMELINE);
        }

        @Override
        public void onAppNotFound() {
            showToast(R.string.str_wx_not_found_tips);
            shareStatistics.onAppNotFound(ShareType.SHARE_TYPE_WECHATTIMELINE);
        }
    };

    private ShareCallback qqShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            showShareSuccess();
            shareStatistics.onShareSuccess(ShareType.SHARE_TYPE_TECENTQQ);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            showShareFailure();
            shareStatistics.onShareFailure(ShareType.SHARE_TYPE_TECENTQQ);
        }

        @Override
        public void onCancel() {
            showShareCancel();
            shareStatistics.onShareCancel(ShareType.SHARE_TYPE_TECENTQQ);
        }

        @Override
        public void onAppNotFound() {
            showToast(R.string.str_qq_not_found_tips);
            shareStatistics.onAppNotFound(ShareType.SHARE_TYPE_TECENTQQ);
        }
    };

    private ShareCallback qzoneShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            showShareSuccess();
            shareStatistics.onShareSuccess(ShareType.SHARE_TYPE_QZONE);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            showShareFailure();
            shareStatistics.onShareFailure(ShareType.SHARE_TYPE_QZONE);
        }

        @Override
        public void onCancel() {
            showShareCancel();
            shareStatistics.onShareCancel(ShareType.SHARE_TYPE_QZONE);
        }

        @Override
        public void onAppNotFound() {
            showToast(R.string.str_qq_not_found_tips);
            shareStatistics.onAppNotFound(ShareType.SHARE_TYPE_QZONE);
        }
    };

    private ShareCallback weiboShareListener = new ShareCallback() {
        @Override
        public void onSuccess() {
            showShareSuccess();
            shareStatistics.onShareSuccess(ShareType.SHARE_TYPE_MICROBLOG);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            showShareFailure();
            shareStatistics.onShareFailure(ShareType.SHARE_TYPE_MICROBLOG);
        }

        @Override
        public void onCancel() {
            showShareCancel();
            shareStatistics.onShareCancel(ShareType.SHARE_TYPE_MICROBLOG);
        }

        @Override
        public void onAppNotFound() {
            showToast(R.string.str_wb_not_found_tips);
            shareStatistics.onAppNotFound(ShareType.SHARE_TYPE_MICROBLOG);
        }
    };

    private void showToast(int id) {
        // The toast uses the custom toast_share layout, is centred and shown for
        // Toast.LENGTH_LONG. It is skipped when the fragment is detached.
        if (getActivity() != null) {
            Toast toast = new Toast(getActivity());
            View containerView = View.inflate(getActivity(), R.layout.toast_share, null);
            TextView textView = (TextView) containerView.findViewById(R.id.tv_toast);
            textView.setText(id);
            toast.setView(containerView);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void showShareSuccess() {
        showToast(R.string.share_success);
    }

    private void showShareFailure() {
        showToast(R.string.share_failure);
    }

    private void showShareCancel() {
        showToast(R.string.share_cancel);
    }

    /**
     * Output of buildFilterGroup. Without any effect data the intensity defaults to 5 and the tip
     * to an empty string.
     */
    protected static class FilterResult {
        public FilterGroup currentFilter = null;
        public int filterType = 5;
        public String filterTag = "";
        public boolean stickerFlag = false;
        public boolean needsRefresh = false;
    }

    /**
     * Output of loadEffectData. loadResult holds the type code from FilterLoader.resolveIntensity
     * and stays 0 when the database has no record. filterType holds the loaded intensity, with a
     * default of 5.
     */
    protected static class EffectData {
        public int loadResult;
        public GpuImageFilter filter;
        public String filterTag = "";
        public int filterType = 5;
        public Uri decorateUri = null;
        public boolean extraFlag = false;
        public boolean stickerFlag = false;
        public boolean needsRefresh = false;
    }
}
