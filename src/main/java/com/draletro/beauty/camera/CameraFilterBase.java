/*
 * Abstract camera fragment that connects a camera preview to an effect panel controller, an
 * optional H5 entrance button, a switch-camera button, a focus indicator and a filter-name label.
 * initView finds the views, builds the EffectPanelController and registers for filter switch
 * events. When the camera opens, onCameraOpened either reruns the attach-time setup or pushes the
 * controller's filter list into the preview. cameraRatio (0, 1 or 2) is the shared state that
 * drives preview size, button layout, touch offsets and preview size choice. updateCameraRatio
 * changes it and passes the change on to the preview, the background view, the panels and the
 * sticker rect. Opening and closing a panel hides or restores the H5 button through onPageChanged,
 * hideH5Button and refreshFuncButtons.
 */
package com.draletro.beauty.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lemon.faceu.common.cache.ClickUtils;
import com.lemon.faceu.common.cache.DisplayUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.LevelConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.editor.config.StickerConfigActivity;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.plugin.camera.preview.CuteCameraFragment;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.camera.controller.main.bottombar.BottomBarController;
import com.draletro.beauty.data.FilterRepository;
import com.draletro.beauty.effect.BaseEffectFragment;
import com.draletro.beauty.effect.EffectPanelController;
import com.draletro.beauty.effect.FilterTextView;
import com.draletro.beauty.navigation.PageNavigator;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.uimodule.event.ModuleEvent;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.view.CameraBgView;
import com.draletro.beauty.view.CameraFocusView;
import com.draletro.beauty.webjs.H5EntranceController;
import com.draletro.beauty.webjs.WebJSActivity;
import com.moru.cdfe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 摄像效果基类
 */
public abstract class CameraFilterBase extends CuteCameraFragment implements BaseEffectFragment.PanelListener, BaseEffectFragment.FilterListener {
    /**
     * 64 dp converted to pixels once, when the class is initialised. The preview's top margin and
     * the touch offset both start from this value.
     */
    public final static int previewTopOffset = ScreenUtils.dpToPx(64);
    /**
     * Bottom margin of the H5 button whenever layoutH5Button aligns it to the parent bottom.
     */
    public final static int bottomButtonMargin = ScreenUtils.dpToPx(135);
    /**
     * Bottom margin shared by every function button that alignBottomRight, alignBottomLeft and
     * alignFilterButtons place.
     */
    public final static int funcButtonBottomMargin = ScreenUtils.dpToPx(64);
    // The square preview sits this far below the top, as updateLayoutParams places it.
    public final static int squarePreviewOffset = previewTopOffset;

    /**
     * Layout root passed to initView. Every findViewById here and the post in initAfterAttach go
     * through it, so it must be set before the camera opens.
     */
    protected View rootView;
    /**
     * Only read in this class, in layoutH5Button. While it is null, bottomBtnSpace stays 0, so the
     * 4:3 case always takes the top-aligned branch.
     */
    protected BottomBarController bottomBarController;

    // 美颜美形滤镜容器类
    protected EffectPanelController effectController;

    protected String extraText = "";
    protected FragmentManager childFragmentManager;
    /**
     * Copied from the camera manager in initAfterAttach when a manager exists.
     */
    protected int checkedIndex = 0;
    /**
     * Preview ratio code, 0 by default. In updateLayoutParams, 0 fills the parent, 1 gives a 4:3
     * box (height = width * 1080 / 810) and 2, like any other value, gives a square box.
     */
    protected int cameraRatio = 0;
    /**
     * Half of the gap between display height and usable screen height, set once in initView.
     */
    protected int halfScreenOffset;
    /**
     * True while the three panel layouts sit 20 dp higher after a positive bar scroll. The next
     * non-positive scroll uses it to undo the shift once.
     */
    private boolean topMarginShifted = false;
    /**
     * Set by hideH5Button and cleared by refreshFuncButtons. While it is true, a finished image
     * load does not show the button and refreshH5Background does nothing.
     */
    private boolean h5Hidden = false;
    // 延迟初始化Effect Fragments
    private boolean delayInitEffects = true;

    /**
     * Set by hideControls and cleared by showControls. While it is set, refreshFuncButtons hides
     * the H5 button instead of loading its image.
     */
    private boolean effectsSuspended = false;
    /**
     * Saved state kept from initView until initAfterAttach restores it into the controller a
     * second time, after ensureFragments, and then clears it.
     */
    private Bundle pendingSavedState;
    /**
     * Optional background view that supplies the sticker rect and screen size sent to FuPi. Every
     * use of it in initView and updateScreenSize is guarded by a null check.
     */
    CameraBgView cameraBgView;

    /**
     * hideControls, setControlsAlpha, showControls, the gesture toggles and onTapOnPreview use
     * this field without a null check, so the layout is expected to contain btn_switch_camera.
     */
    public EffectsButton switchCameraButton; // 切换前后置
    protected EffectsButton h5EntranceButton; // H5入口
    protected CameraFocusView focusView; // 对焦view
    protected FilterTextView filterNameView;  // 滤镜名称
    /**
     * onFilterChanged replaces it and loads its level from the upgrade DB.
     */
    protected FaceModeFilter currentFilter; // 当前滤镜
    /**
     * Created in initEffectFragment only when the button exists. Glide loads into it from
     * refreshFuncButtons and refreshH5Background.
     */
    private Target<Drawable> h5ImageTarget; // h5入口图片加载目标

    /**
     * Registered on the background view in initView. The preview is shown only after the
     * background animation finishes.
     */
    CameraBgView.CameraBgAnimListener cameraBgAnimListener = new CameraBgView.CameraBgAnimListener() {
        @Override
        public void onBgAnimated() {
            showCameraPreview();
        }
    };

    protected CameraFilterBase(){
    }

    /**
     * Reads the "ad_play" parcelable from the activity intent. Without it, delayInitEffects stays
     * true and initEffectFragment skips initFragments, so fragments are left to ensureFragments in
     * initAfterAttach. With it, fragments are created during initView. A null activity also keeps
     * the delay on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Object result = activity != null ? activity.getIntent().getParcelableExtra("ad_play") : null;
        delayInitEffects = result == null;
    }

    @Override
    protected void initView(View viewRoot, Bundle savedInstanceState) {
        super.initView(viewRoot, savedInstanceState);

        Logger.i("CameraFilterBase", "initView");
        // Half of the display height beyond the usable screen height, 0 when they match. This
        // offset is added to previewTopOffset for the preview margin, the H5 button and touch
        // coordinates.
        halfScreenOffset = (DisplayUtils.getDisplayHeight(getContext()) - ScreenUtils.getScreenHeight()) / 2;
        // Status bar made opaque, then the window is forced fullscreen, but only while an activity
        // is attached.
        setStatusBarTranslucent(false);
        if(getActivity() != null){
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        childFragmentManager = getChildFragmentManager();

        rootView = viewRoot;
        // The background view may be absent from the layout. Its listeners and ratio are set only
        // when it is found.
        cameraBgView = (CameraBgView) rootView.findViewById(R.id.view_camera_bg);
        if (cameraBgView != null) {
            cameraBgView.setCameraBgAnimLsn(cameraBgAnimListener);
            cameraBgView.setCameraRatio(cameraRatio);
            cameraBgView.setOnNegativeBarListener(negativeBarListener);
        }

        // The controller must exist before initEffectFragment runs, because that method calls
        // initFragments on it and looks up the H5 button from rootView.
        effectController = new EffectPanelController(rootView, this);
        effectController.updateLayoutForRatio(cameraRatio);
        initEffectFragment();

        // State is restored here and again in initAfterAttach after ensureFragments, so fragments
        // created later also receive it.
        if (savedInstanceState != null) {
            pendingSavedState = savedInstanceState;
            if (effectController != null) {
                effectController.restoreState(pendingSavedState);
            }
        }

        switchCameraButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_camera);
        if (switchCameraButton != null) {
            switchCameraButton.setOnClickEffectButtonListener(switchClickListener);

            // Selected means the front camera is in use.
            switchCameraButton.setSelected(isFrontCamera());
        }

        focusView = (CameraFocusView) rootView.findViewById(R.id.iv_focus_anim_view);
        filterNameView = (FilterTextView) rootView.findViewById(R.id.tv_choose_filter_filter_name);

        // Registered under the "FilterSwitchEvent" key. onDestroyView removes the same listener
        // under the same key, so each view creation is paired with one removal.
        EventBus.getDefault().register("FilterSwitchEvent", filterSwitchListener);
    }

    /**
     * Pauses only the panels that are visible, then runs the panel-hiding hook.
     */
    @Override
    public void pauseEffects() {
        if (effectController != null) {
            effectController.pauseVisiblePanels();
        }
        onPanelHiding();
    }

    @Override
    public void resumeEffects() {
        if (effectController != null) {
            effectController.resumeAllPanels();
        }
    }

    @Override
    public void stopEffects() {
        if (effectController != null) {
            effectController.stopAllPanels();
        }
    }

    /**
     * These three close methods each hide one panel through the controller and do nothing while
     * the controller is null.
     */
    public void closeBeautyPanel() {
        if (effectController != null) {
            effectController.hideBeautyPanel();
        }
    }

    public void closeFilterPanel() {
        if (effectController != null) {
            effectController.hideFilterPanel();
        }
    }

    public void closeStylePanel() {
        if (effectController != null) {
            effectController.hideStylePanel();
        }
    }

    /**
     * Stores the target facing (1 front, 0 rear) under key 20001 in the login editor before
     * switching, so the saved value is the new facing, not the old one.
     */
    protected void switchCamera(){
        boolean front = !isFrontCamera();
        AppContainer.getInstance().getLoginInfo().getEditor().setInt(
                20001,
                                front ? 1 : 0);
        switchCamera(front);
    }

    @Override
    protected void onBeforeFilterApply() {
    }

    /**
     * The controller starts before super.onStart. If a panel is already open, the H5 button stays
     * hidden; otherwise the function buttons are laid out again.
     */
    @Override
    public void onStart() {
        if (effectController != null) {
            effectController.onStart();
        }
        if (isEffectContentShown()) {
            hideH5Button();
        } else {
            refreshFuncButtons();
        }

        super.onStart();
    }

    /**
     * False while the controller is null.
     */
    boolean isEffectContentShown() {
        return effectController != null && effectController.isAnyPanelShown();
    }

    /**
     * Sets effectsSuspended first, so a refreshFuncButtons that runs later keeps the H5 button
     * hidden. The temporary buttons are then hidden through onPauseEffects.
     */
    protected void hideControls() {
        effectsSuspended = true;
        if (effectController != null) {
            effectController.hideAllButtons();
        }
        switchCameraButton.setVisibility(View.GONE);
        if (h5EntranceButton != null) {
            h5EntranceButton.setVisibility(View.GONE);
        }
        onPauseEffects();
    }

    /**
     * The same alpha goes to the panel buttons, the switch button and the H5 button when it
     * exists.
     */
    protected void setControlsAlpha(float ratio) {
        if (effectController != null) {
            effectController.setButtonsAlpha(ratio);
        }
        switchCameraButton.setAlpha(ratio);
        if (h5EntranceButton != null) {
            h5EntranceButton.setAlpha(ratio);
        }
    }

    /**
     * Clears the suspension before the controller recomputes which panel buttons are visible.
     */
    protected void showControls() {
        effectsSuspended = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        // isH5Enabled is false here unless a subclass overrides it (the camera page asks the H5
        // entrance), so by default the H5 button stays as it was.
        if (isH5Enabled() && h5EntranceButton != null) {
            h5EntranceButton.setVisibility(View.VISIBLE);
        }
        if (effectController != null) {
            effectController.updateButtonsVisibility();
        }
    }

    /**
     * Does nothing when the ratio is unchanged. Otherwise the steps run in order: store under key
     * 25 in the default prefs if isStore is set, lay out the preview again, release the camera
     * with true, update the background view and the panels, then update the sticker rect. For
     * example, changing from 0 to 1 with isStore true stores 1 and resizes the preview to 4:3.
     */
    protected void updateCameraRatio(int ratio, boolean isStore) {
        Logger.i("CameraFilterBase", "update camera ratio %d", ratio);
        if (cameraRatio != ratio) {
            cameraRatio = ratio;
            if (isStore) {
                AppContainer.getInstance().getDefaultPrefs().setInt(25, cameraRatio);
            }
            updateLayoutParams();
            releaseCamera(true);
            cameraBgView.applyCameraRatio(cameraRatio);
            if (effectController != null) {
                effectController.updateLayoutForRatio(ratio);
            }
            updateStickerRect();
        }
    }

    /**
     * Same as updateCameraRatio.
     */
    protected void setCameraRatio(int ratio, boolean isStore) {
        updateCameraRatio(ratio, isStore);
    }

    /**
     * A swipe slides the filter panel to its next or previous filter.
     */
    protected void switchToNextFilter() {
        // Calls enableFilterEffects on the controller; switchToPrevFilter calls
        // disableFilterEffects.
        if (effectController != null) {
            effectController.enableFilterEffects();
        }
    }

    protected void switchToPrevFilter() {
        if (effectController != null) {
            effectController.disableFilterEffects();
        }
    }

    /**
     * Back from another page: the panel that was open is paused, or stopped.
     */
    protected void pauseEffects2() {
        // Plain forwards to pauseEffects and stopEffects.
        pauseEffects();
    }

    protected void stopEffects2() {
        stopEffects();
    }

    /**
     * Sizes the GL container and the face view from cameraRatio. Ratio 0 fills the parent with no
     * top margin. Any other ratio uses the screen width: at 1080 px wide, ratio 1 gives 1080x1440
     * and the square gives 1080x1080.
     */
    public void updateLayoutParams(){
        RelativeLayout.LayoutParams params = null;
        RelativeLayout.LayoutParams faceParams = null;
        if (cameraRatio == 0) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            faceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            double ratio = 1.0;
            if(1 == cameraRatio){
                ratio = 1080.0 / 810.0;
            }

            int w = ScreenUtils.getScreenWidth();
            int h = (int) (w * ratio);
            params = new RelativeLayout.LayoutParams(w, h);
            faceParams = new RelativeLayout.LayoutParams(w, h);
            // The exact compare with 1.0 holds for every ratio other than 0 and 1. So the square
            // box always gets the top margin, and the 4:3 box gets it only when halfScreenOffset
            // is positive; otherwise the margin stays 0.
            if(ratio == 1.0 || halfScreenOffset > 0){
                params.topMargin = previewTopOffset + halfScreenOffset;
                faceParams.topMargin = previewTopOffset + halfScreenOffset;
            }
        }
        // The top margin, 0 unless set above, is published to ScreenUtils before the views receive
        // their params.
        ScreenUtils.setPreviewTop(params.topMargin);
        mGpuImageContainer.setLayoutParams(params);
        mFaceView.setLayoutParams(faceParams);
        // Function buttons are laid out again only while no panel is open.
        if (!isEffectContentShown()) {
            refreshFuncButtons();
        }
    }

    /**
     * When the background bar scrolls, bottom heights for panels 1 to 3 and the ratio layout go to
     * the controller and the screen size is updated at once. 50 ms later, in square mode with no
     * panel open, the three panel layouts may be shifted.
     */
    private CameraBgView.NegativeBarListener negativeBarListener = new CameraBgView.NegativeBarListener() {
        @Override
        public void onNegativeBarScroll(final int offset) {
            // The runnable runs after the synchronous calls below, so it reads the panel layout
            // params as they are after those calls.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(cameraBgView != null && cameraRatio == 2 && !isEffectContentShown()){
                        RelativeLayout.LayoutParams filterParams = effectController.getFilterLayoutParams();
                        RelativeLayout.LayoutParams beautyParams = effectController.getBeautyLayoutParams();
                        RelativeLayout.LayoutParams faceParams = effectController.getStyleLayoutParams();
                        // The two 40 dp terms cancel, so the test is screen height minus the
                        // beauty top margin against the bottom rect height. For example, 2340 -
                        // 1900 = 440 > 400 lets the buttons float. Once shifted, topMarginShifted
                        // keeps this branch open so the shift can be undone.
                        if((ScreenUtils.getScreenHeight() - beautyParams.topMargin - ScreenUtils.dpToPx(40)
                                + ScreenUtils.dpToPx(40) > cameraBgView.getBottomRectHeight())
                                || topMarginShifted){ //美颜按钮区域高于下部黑块，这时按钮浮动
                            // Each positive offset raises all three layouts by another 20 dp,
                            // whatever topMarginShifted holds. A non-positive offset lowers them
                            // by 20 dp only while the flag is set, then clears it.
                            if(offset > 0){
                                beautyParams.topMargin -= ScreenUtils.dpToPx(20);
                                filterParams.topMargin -= ScreenUtils.dpToPx(20);
                                faceParams.topMargin -= ScreenUtils.dpToPx(20);
                                topMarginShifted = true;
                            }else if(topMarginShifted){
                                beautyParams.topMargin += ScreenUtils.dpToPx(20);
                                filterParams.topMargin += ScreenUtils.dpToPx(20);
                                faceParams.topMargin += ScreenUtils.dpToPx(20);
                                topMarginShifted = false;
                            }
                            effectController.setLayoutParams(filterParams, beautyParams, faceParams);
                        }
                    }
                }
            }, 50);

            // Runs immediately, before the delayed runnable above.
            if (effectController != null) {
                effectController.applyBottomHeight(1);
                effectController.applyBottomHeight(2);
                effectController.applyBottomHeight(3);
                effectController.updateLayoutForRatio(cameraRatio);
            }

            updateScreenSize();
        }
    };

    /**
     * Listens to the scale animation started by onTapOnPreview. The camera switches only when the
     * animation ends, and the facing is read after the switch call for the "double_click_screen"
     * report.
     */
    Animation.AnimationListener clickScaleAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switchCamera();

            String action = isFrontCamera() ? "front" : "rear";
            PageNavigator.reportAction(action, "double_click_screen");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * The button click switches at once, without the animation, and reports under "click_icon".
     */
    EffectsButton.OnEffectClickListener switchClickListener = new EffectsButton.OnEffectClickListener() {
        @Override
        public void onEffectClick() {
            switchCamera();
            String action = isFrontCamera() ? "front" : "rear";
            PageNavigator.reportAction(action, "click_icon");
        }
    };

    /**
     * Builds the intent from the application context but starts it through the activity.
     */
    View.OnClickListener stickerConfigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext().getApplicationContext(), StickerConfigActivity.class);
            getActivity().startActivity(intent);
        }
    };

    /**
     * The controller may return a different bundle, and that bundle is the one passed to super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState = effectController != null ? effectController.saveState(outState) : outState;
        super.onSaveInstanceState(outState);
    }

    /**
     * Volume keys always go to super. Back returns true only when the camera is open and
     * hasBackInterceptor reports that filters were released; every other key goes to super.
     * Because of short-circuiting, tryReleaseFilters(false) runs only for Back with the camera
     * open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                ? super.onKeyDown(keyCode, event)
                : ((keyCode == KeyEvent.KEYCODE_BACK && isCameraOpened() && hasBackInterceptor())
                        ? true
                        : super.onKeyDown(keyCode, event));
    }

    /**
     * Besides the superclass gestures, the switch button and the panel buttons stop accepting
     * clicks; enableGestures reverses both.
     */
    @Override
    protected void disableGestures() {
        super.disableGestures();
        switchCameraButton.setClickable(false);
        if (effectController != null) {
            effectController.disableButtons();
        }
    }

    @Override
    protected void enableGestures() {
        super.enableGestures();
        switchCameraButton.setClickable(true);
        if (effectController != null) {
            effectController.enableButtons();
        }
    }

    /**
     * Ratios 1 and 2 choose a wide-screen size, the HD one when isHdPreview is true. Ratio 0 and
     * any other value return null.
     */
    @Override
    protected PreviewSize getDefaultPreviewSize() {
        return (1 == cameraRatio
                || 2 == cameraRatio)
                ? (isHdPreview() ? PreviewSize.HD_WideScreen : PreviewSize.WideScreen)
                : null;
    }

    @Override
    public void onPause() {
        Logger.d("event", "parent onPause");
        super.onPause();
    }

    @Override
    protected void onCameraOpening() {
        super.onCameraOpening();
    }

    /**
     * The controller is created if it is missing. If panel 1 or 2 is available, the attach-time
     * setup reruns. Otherwise, if the controller holds filter data, that data goes to the preview
     * with -1 as the default frame id.
     */
    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();

        if (effectController == null) {
            effectController = new EffectPanelController(rootView, this);
        }

        if (effectController.isPanelAvailable(1) ||
            effectController.isPanelAvailable(2)) {
            reinitEffects();
        } else if (effectController.getFilterEffects() != null){
            setCameraFilters(effectController.getFilterEffects(), -1);
        }
    }

    /**
     * The same setup as reinitEffects runs even when the camera fails to open.
     */
    @Override
    protected void onCameraOpenFailed() {
        super.onCameraOpenFailed();
        initAfterAttach();
    }

    /**
     * The level is read from the upgrade DB under the filter id, with 80 passed as the fallback,
     * and set only when the new filter is non-null.
     */
    @Override
    public void onFilterChanged(int faceModel, String path, int l, int h, String storagePath, FaceModeFilter filterInfo) {
        super.onFilterChanged(faceModel, path, l, h, storagePath, filterInfo);
        currentFilter = filterInfo;

        if (currentFilter != null) {
            int filterLevel = AppContainer.getInstance().getUpgradeDb().getInt(filterInfo.getId(), 80);
            currentFilter.setLevel(filterLevel);
        }
    }


    /**
     * False while the controller is null.
     */
    protected boolean isEffectsEnabled() {
        return effectController != null && effectController.isFilterShown();
    }

    /**
     * Fragments are created here only when delayInitEffects is off. The H5 target shows the button
     * on a successful load unless h5Hidden is set, then sizes it from the loaded image. A failed
     * load hides it. The click handler is attached last.
     */
    private void initEffectFragment() {
        Logger.e("CameraFilterBase", "mIsDelayInitEffectFragment: " + delayInitEffects);
        if (!delayInitEffects) {
            effectController.initFragments(getChildFragmentManager(), isStateSaved(), this, this, cameraRatio);
        }

        h5EntranceButton = (EffectsButton) rootView.findViewById(R.id.h5_entrance_btn);
        if (h5EntranceButton != null) {
            h5ImageTarget = new ViewTarget<EffectsButton, Drawable>(h5EntranceButton) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    h5EntranceButton.setBackgroundDrawable(resource);
                    if (!h5Hidden) {
                        h5EntranceButton.setVisibility(View.VISIBLE);
                        layoutH5Button();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    h5EntranceButton.setVisibility(View.GONE);
                }
            };
        }
        setupH5Click();
    }

    /**
     * Removes the listener registered in initView before the superclass tears the view down.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister("FilterSwitchEvent", filterSwitchListener);
        super.onDestroyView();
    }



    /**
     * When the controller releases filters for this touch, the tap is consumed and onDelayedClick
     * runs 300 ms later. Otherwise the superclass decides.
     */
    @Override
    protected boolean onTouchEffectTap(MotionEvent e) {
        if (handleTouch(true)) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDelayedClick();
                }
            }, 300);
            return true;
        }
        return super.onTouchEffectTap(e);
    }

    /**
     * Checked in order: the superclass, filter release (with a delayed click), overlay touch, then
     * focus or metering. Only the last path returns false.
     */
    @Override
    protected boolean onSingleTapEvent(MotionEvent e) {
        if (super.onSingleTapEvent(e)) {
            return true;
        }

        if (handleTouch(true)) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDelayedClick();
                }
            }, 300);
            return true;
        } else if (isOverlayTouch(e)) {
            return true;
        } else {

            // touch动画
            if(!isTouchBlocked() && mFuCameraView != null){
                // The focus ring shows whenever focus or metering is possible, even if neither
                // branch below runs. For example, a rear camera with metering on and touch focus
                // off shows the ring but does nothing else.
                if ((canTouchFocus() || isMetering()) && focusView != null && mGpuImageContainer != null) {
                    focusView.showAt(e.getX(), e.getY());
                }
                if (isMetering() &&  isFrontCamera()) {
                    // 测光
                    meterAt(e);
                } else if (canTouchFocus() && !isFrontCamera()) {
                    // 对焦
                    focusAt(e);
                }
            }
            // Returns false even after focusing, so the tap is not reported as consumed.
            return false;
        }
    }

    /**
     * Hook returning false here; when true, the focus and metering step is skipped.
     */
    boolean isTouchBlocked(){
        return false;
    }

    /**
     * Only the animation starts here; the switch itself happens in clickScaleAnimListener about 50
     * ms later.
     */
    @Override
    protected void onTapOnPreview() {
        super.onTapOnPreview();
        ScaleAnimation scaleAnimation = createClickAnimation();
        scaleAnimation.setAnimationListener(clickScaleAnimListener);
        switchCameraButton.startAnimation(scaleAnimation);
    }

    /**
     * Grows to 1.2x around the view's centre over 50 ms. Fill-after is not set, so the view
     * returns to its normal size when the animation ends.
     */
    ScaleAnimation createClickAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f,
                1.2f,
                1.0f,
                1.2f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(50);
        return scaleAnimation;
    }

    /**
     * The pinch factor goes to setZoom unchanged.
     */
    @Override
    protected void onScaleChanged(float scaleFactor) {
        setZoom(scaleFactor);
    }

    @Override
    protected void onSlideStart() {
    }

    /**
     * Hook that returns false here. When it returns true, onSingleTapEvent consumes the tap
     * without focusing.
     */
    protected boolean isOverlayTouch(MotionEvent e) {
        return false;
    }

    @Override
    public void setCameraFilters(FilterParam[] filterShowDatas, int defaultFrameId) {
        Logger.d("CameraFilterBase", "doUpdateFilterDataList  filterShowDatas:" + filterShowDatas);
        updateFilterDataList(filterShowDatas, defaultFrameId);
    }

    /**
     * Passes level and defaultLevel as the two arguments to setDeformParams. onFrameStart uses the
     * same method with a key in the first slot.
     */
    @Override
    public void onFilterUpdate(long filterId, int level, int defaultLevel) {
        setDeformParams(level, defaultLevel);
    }

    /**
     * Resets the eleven keys 90001 to 90011 to the LevelConfig values for this filter. The long id
     * is narrowed to int before lookup, so an id outside the int range wraps.
     */
    @Override
    public void onFrameStart(long filterId) {
        Logger.d("CameraFilterBase", "onLevelReset()");
        setDeformParams(90001, LevelConfig.getLevelValue((int)filterId, 90001));
        setDeformParams(90002, LevelConfig.getLevelValue((int)filterId, 90002));
        setDeformParams(90003, LevelConfig.getLevelValue((int)filterId, 90003));
        setDeformParams(90004, LevelConfig.getLevelValue((int)filterId, 90004));
        setDeformParams(90005, LevelConfig.getLevelValue((int)filterId, 90005));
        setDeformParams(90006, LevelConfig.getLevelValue((int)filterId, 90006));
        setDeformParams(90007, LevelConfig.getLevelValue((int)filterId, 90007));
        setDeformParams(90008, LevelConfig.getLevelValue((int)filterId, 90008));
        setDeformParams(90009, LevelConfig.getLevelValue((int)filterId, 90009));
        setDeformParams(90010, LevelConfig.getLevelValue((int)filterId, 90010));
        setDeformParams(90011, LevelConfig.getLevelValue((int)filterId, 90011));
    }

    @Override
    public void setRecordingEnabled(boolean enabled) {
        super.setRecordingEnabled(enabled);
    }

    /**
     * Applies the effect for the filter id through useEffect.
     */
    @Override
    public void onFrameTimeChanged(long filterId) {
        Logger.d("CameraFilterBase", "onFaceModeLevelChanged  filterId:" + filterId);
        useEffect(filterId);
    }

    @Override
    public boolean isFilterEnabled() {
        return isFilterEnabledInternal();
    }

    /**
     * When a panel opens, the H5 button is hidden before onPanelShown runs. When it closes, the
     * buttons are laid out again before onPanelHidden runs.
     */
    @Override
    public void onPageChanged(int type,  boolean showContent) {

        Logger.d("CameraFilterBase", "effectOrFilterBtnClick  clickBtnType:" + type + ",isShowContent:" + showContent);
        if (showContent) {
            hideH5Button();
            onPanelShown();
        } else {
            refreshFuncButtons();
            onPanelHidden();
        }
    }

    /**
     * Default of false means refreshFuncButtons and showControls leave the H5 button alone unless
     * a subclass returns true.
     */
    public boolean isH5Enabled(){
        return false;
    }

    /**
     * Height is fixed at h5_btn_size, and the width follows the background's aspect ratio. For
     * example, a 200x100 image with a 120 px size gives a 240x120 button; with no background the
     * button is square.
     */
    private void layoutH5Button(){
        int groupButtonSameH = getDimenPx(R.dimen.h5_btn_size);
        int h5ButtonH = getDimenPx(R.dimen.h5_btn_size);
        int h5ButtonW = groupButtonSameH;
        if (h5EntranceButton != null && h5EntranceButton.getBackground() != null) {
            int width = h5EntranceButton.getBackground().getIntrinsicWidth();
            int height = h5EntranceButton.getBackground().getIntrinsicHeight();
            h5ButtonW = (int) (((float)width / height) * h5ButtonH);
        }
        RelativeLayout.LayoutParams h5layoutParams = new RelativeLayout.LayoutParams(h5ButtonW, h5ButtonH);
        h5layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        // Stays 0 unless halfScreenOffset is positive.
        int previewOffset = 0;
        if(halfScreenOffset > 0){
            previewOffset = halfScreenOffset + previewTopOffset;
        }
        // Ratios 0 and 2 always align the button to the bottom. Any other value adds no vertical
        // rule and leaves only horizontal centring.
        switch (cameraRatio) {
            case 0:
                h5layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                h5layoutParams.bottomMargin = bottomButtonMargin;
                break;
            case 1:
                // Space left below a 4:3 preview (width / 3 * 4) after the bottom bar, 15 dp, the
                // button and the preview offset. For example, 2340 - 1440 - 500 - 45 - 120 - 0 =
                // 235 > 0, so the button is bottom-aligned. Otherwise its top margin places its
                // bottom edge on the preview's bottom edge.
                int bottomBtnSpace = 0;
                if(bottomBarController != null){
                    bottomBtnSpace = ScreenUtils.getScreenHeight() - ScreenUtils.getScreenWidth() / 3 * 4
                            - bottomBarController.getViewHeight() - ScreenUtils.dpToPx(15)
                            - h5layoutParams.height - previewOffset;
                }
                if(bottomBtnSpace > 0){
                    h5layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    h5layoutParams.bottomMargin = bottomButtonMargin;
                }else {
                    h5layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if(halfScreenOffset > 0){
                        h5layoutParams.topMargin = ScreenUtils.getScreenWidth() / 3 * 4 - h5layoutParams.height + halfScreenOffset + previewTopOffset;
                    }else{
                        h5layoutParams.topMargin = ScreenUtils.getScreenWidth() / 3 * 4 - h5layoutParams.height;
                    }
                }

                break;
            case 2:
                h5layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                h5layoutParams.bottomMargin = bottomButtonMargin;
                break;
        }
        if (h5EntranceButton != null && null != h5layoutParams) {
            h5EntranceButton.setLayoutParams(h5layoutParams);
        }
    }

    /**
     * Clears h5Hidden first. For an enabled H5 entry, a forced entry shows its icon at once, while
     * a URL entry only starts a Glide load and the target shows the button when it is ready. An
     * empty URL leaves visibility unchanged. When effects are suspended, the button is hidden and
     * setPanelEnabled(0) is called instead.
     */
    protected void refreshFuncButtons() {
        h5Hidden = false;
        if (h5EntranceButton != null && isH5Enabled()) {

            if (!effectsSuspended) {
                if (H5EntranceController.getInstance().isForced()) {
                    h5EntranceButton.setVisibility(View.VISIBLE);
                    h5EntranceButton.setBackgroundResource(H5EntranceController.getInstance().getIconResId());
                } else {
                    String url = H5EntranceController.getInstance().getImageUrl();
                    if (!CommonUtil.isEmpty(url)) {
                        RequestOptions options = new RequestOptions()
                                .override(h5EntranceButton.getWidth(), h5EntranceButton.getHeight());
                        Glide.with(h5EntranceButton)
                                .load(url)
                                .apply(options)
                                .into(h5ImageTarget);
                    }
                }
            } else {
                if (effectController != null) {
                    effectController.setPanelEnabled(0);
                }
                if (h5EntranceButton != null) {
                    h5EntranceButton.setVisibility(View.GONE);
                }
            }
        }

        // Six parameter sets are built in pairs. Beauty and the temporary filter button are placed
        // left of filter_container and btn_switch_filter_tmp, the filter pair goes bottom right
        // and the style pair bottom left. All use funcButtonBottomMargin.
        RelativeLayout.LayoutParams beautyButtonParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.func_btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        beautyButtonParams.rightMargin = getDimenPx(R.dimen.func_beauty_btn_marginright);

        RelativeLayout.LayoutParams filterSwitchParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.func_btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        filterSwitchParams.rightMargin = getDimenPx(R.dimen.func_filter_btn_marginright);

        RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.func_btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        filterParams.rightMargin = getDimenPx(R.dimen.func_filter_btn_marginright);

        RelativeLayout.LayoutParams filterTmpParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.func_btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        filterTmpParams.rightMargin = getDimenPx(R.dimen.func_beauty_btn_marginright);

        RelativeLayout.LayoutParams styleParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.func_btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        styleParams.leftMargin = getDimenPx(R.dimen.func_style_btn_marginleft);

        RelativeLayout.LayoutParams styleTmpParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.func_btn_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        styleTmpParams.leftMargin = getDimenPx(R.dimen.func_style_btn_marginleft);

        layoutH5Button();
        alignFilterButtons(beautyButtonParams, filterTmpParams);
        alignBottomRight(filterSwitchParams, filterParams);
        alignBottomLeft(styleParams, styleTmpParams);
        if (effectController != null) {
            effectController.updateBeautyLayout(beautyButtonParams, filterTmpParams);
            effectController.updateFilterLayout(filterSwitchParams, filterParams);
            effectController.updateStyleLayout(styleParams, styleTmpParams);
        }
    }

    /**
     * Resolves through the application context and truncates the dimension to int.
     */
    private int getDimenPx(int dimenId) {
        return (int) AppContainer.getInstance().getContext().getResources().getDimension(dimenId);
    }

    /**
     * Sets h5Hidden, so an image load that finishes later does not show the button again until
     * refreshFuncButtons runs. The controller also resets its layouts.
     */
    protected void hideH5Button() {
        if (h5EntranceButton != null) {
            h5EntranceButton.clearAnimation();
            h5EntranceButton.setVisibility(View.GONE);
        }
        h5Hidden = true;
        if (effectController != null) {
            effectController.resetLayouts();
        }
    }

    /**
     * Not a pure check: it calls tryReleaseFilters(false), so asking releases filters as a side
     * effect.
     */
    protected boolean hasBackInterceptor() {
        return handleTouch(false);
    }

    /**
     * Hook run 300 ms after a tap that released filters.
     */
    protected void onDelayedClick() {
        if (effectController != null) {
        }
    }

    /**
     * False while the controller is null; otherwise the controller's result of trying to release
     * filters for this input.
     */
    protected boolean handleTouch(boolean isTouchEvent) {
       return effectController != null && effectController.tryReleaseFilters(isTouchEvent);
    }

    /**
     * Always returns true, whether or not a controller exists.
     */
    public boolean onBackIntercept() {
        if (effectController != null) {
            effectController.tryReleaseFilters(false);
        }
        return true;
    }

    /**
     * Always true: when handled is false, onBackIntercept also returns true.
     */
    public boolean interceptBack(boolean handled) {
        return handled ? true : onBackIntercept();
    }

    /**
     * Reports the controller's isFilterReady, or false without a controller.
     */
    protected boolean isEffectPanelOpen() {
        return effectController != null && effectController.isFilterReady();
    }

    /**
     * Every module event re-enables all panels after the superclass handles it.
     */
    @Override
    protected void onModuleEvent(ModuleEvent moduleEvent) {
        super.onModuleEvent(moduleEvent);

        if (effectController != null) {
            effectController.enableAllPanels();
        }
    }

    /**
     * Pauses the filter repository before super runs, then disables the panels and dismisses any
     * filter-name label.
     */
    @Override
    protected void onPageHidden() {
        FilterRepository.setPaused(true);
        super.onPageHidden();

        if (effectController != null) {
            effectController.disableAllPanels();
        }

        if (filterNameView != null) {
            filterNameView.dismiss();
        }
    }

    /**
     * prepareEffects runs first, so the subclass can set up before the controller shows the filter
     * group for itemId.
     */
    protected void initEffects(int itemId) {
        prepareEffects();

        if (effectController != null) {
            effectController.showFilterGroup(
                    "CameraFilterBase", itemId, getChildFragmentManager(), isStateSaved(), this, this, cameraRatio, mMainHandler);
        }
    }

    /**
     * Called by initEffects before the filter group is shown.
     */
    protected abstract void prepareEffects();

    protected void hideEffectsPanel() {
        if (effectController != null) {
            effectController.hideAllButtons();
        }
    }

    protected void showEffectsPanel() {
        if (effectController != null) {
            effectController.updateButtonsVisibility();
        }
    }

    @Override
    protected void onEffectFiltersLoaded() {
        super.onEffectFiltersLoaded();
    }

    /**
     * Ignores type and returns an empty object.
     */
    protected JSONObject buildStatsJson(int type) {
        return new JSONObject();
    }

    /**
     * Fragments are ensured only while the fragment is added. Pending state is restored once and
     * cleared. Filter-state clearing and button binding are posted to rootView, so they run after
     * the current pass, while the screen size goes to FuPi immediately. Runs on camera open
     * failure and from reinitEffects.
     */
    private void initAfterAttach() {
        if (effectController != null && isAdded()) {
            effectController.ensureFragments(isCameraOpened(), getChildFragmentManager(), isStateSaved(), this, this, cameraRatio);
        }
        if (pendingSavedState != null) {
            if (effectController != null) {
                effectController.restoreState(pendingSavedState);
            }
            pendingSavedState = null;
        }

        if (mCameraManager != null) {
            checkedIndex = mCameraManager.getCheckedIndex();
        }

        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (effectController != null) {
                    effectController.clearFilterState();
                }
                refreshEffectButtons();
            }
        });

        updateScreenSize();
    }

    /**
     * Binds the controller buttons, then hides or lays out the H5 and function buttons depending
     * on whether a panel is open.
     */
    private void refreshEffectButtons() {
        if (effectController != null) {
            effectController.bindButtons();
        }

        if (isEffectContentShown()) {
            hideH5Button();
        } else {
            refreshFuncButtons();
        }
    }

    /**
     * Used by hideControls to hide the panels' temporary buttons.
     */
    private void onPauseEffects() {
        if (effectController != null) {
            effectController.hideTmpButtons();
        }
    }

    /**
     * Sends the top and bottom target rect heights to the preview, and the sticker rect (x 0, top
     * height, view width, content height) to FuPi. Expects cameraBgView to be set.
     */
    public void updateStickerRect(){
        setStickerRectOffset(cameraBgView.getTargetRectTopHeight(), cameraBgView.getTargetRectBottomHeight());
        FuPi.SetStickerRect(0, (float)cameraBgView.getTargetRectTopHeight(),  (float)cameraBgView.getViewWidth(),  (float)cameraBgView.getContentViewHeight());
        Logger.i("CameraFilterBase", "PI_Touch  x:" + 0 + " y:" + cameraBgView.getTargetRectTopHeight() + "width:" + cameraBgView.getViewWidth() + " height:" + cameraBgView.getContentViewHeight());
    }

    /**
     * Skipped entirely when there is no background view; otherwise the sticker rect is refreshed
     * right after the size.
     */
    private void updateScreenSize(){
        if(cameraBgView != null){
            FuPi.SetScreenSize(cameraBgView.getViewWidth(), cameraBgView.getViewHeight());
            Logger.i("CameraFilterBase", "PI_Touch SetScreenSize width:" + cameraBgView.getViewWidth() + " height:" + cameraBgView.getViewHeight());
            updateStickerRect();
        }
    }

    /**
     * Same as initAfterAttach.
     */
    private void reinitEffects() {
        initAfterAttach();
    }

    /**
     * Both helpers anchor each given parameter set to the bottom and one side with the shared
     * bottom margin; adding a rule replaces any earlier rule of the same kind.
     */
    private void alignBottomRight(RelativeLayout.LayoutParams... params) {
        for (RelativeLayout.LayoutParams tmp : params) {
            tmp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tmp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tmp.bottomMargin = funcButtonBottomMargin;
        }
    }

    private void alignBottomLeft(RelativeLayout.LayoutParams... params) {
        for (RelativeLayout.LayoutParams tmp : params) {
            tmp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tmp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmp.bottomMargin = funcButtonBottomMargin;
        }
    }

    /**
     * The beauty button is placed left of filter_container, and the second set left of
     * btn_switch_filter_tmp, both bottom-aligned.
     */
    private void alignFilterButtons(RelativeLayout.LayoutParams beautyParams,
                                    RelativeLayout.LayoutParams filterSwitchParams) {
        beautyParams.addRule(RelativeLayout.LEFT_OF, R.id.filter_container);
        beautyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        beautyParams.bottomMargin = funcButtonBottomMargin;

        filterSwitchParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_switch_filter_tmp);
        filterSwitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        filterSwitchParams.bottomMargin = funcButtonBottomMargin;
    }

    /**
     * The position is passed to findFilterByType as a type.
     */
    @Override
    public Filter getFilterItem(int position) {
        return findFilterByType(position);
    }

    /**
     * Ignored while the camera is closed. Otherwise the label update is posted to the main
     * handler. The listener returns false in every case.
     */
    EventListener filterSwitchListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            if (isCameraOpened()) {
                final FilterSwitchEvent switchEvent = (FilterSwitchEvent) event;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterNameView != null) {
                            filterNameView.showFilterSwitch(switchEvent.filterId, switchEvent.direction);
                        }
                    }
                });
            }
            return false;
        }
    };

    /**
     * Unlike refreshFuncButtons, this never changes visibility or h5Hidden. It only swaps the
     * background, and it skips when detached, when the button is gone or when the entry is hidden.
     */
    public void refreshH5Background() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || h5EntranceButton == null || h5Hidden) {
                    return;
                }

                if (H5EntranceController.getInstance().isForced()) {
                    h5EntranceButton.setBackgroundResource(H5EntranceController.getInstance().getIconResId());
                } else {
                    String url = H5EntranceController.getInstance().getImageUrl();
                    if (!CommonUtil.isEmpty(url)) {
                        RequestOptions options = new RequestOptions()
                                .override(h5EntranceButton.getWidth(), h5EntranceButton.getHeight());
                        Glide.with(h5EntranceButton)
                                .load(url)
                                .apply(options)
                                .into(h5ImageTarget);
                    }
                }
            }
        });
    }

    /**
     * Fast repeat clicks are ignored. 200 ms after a click, the button is hidden and the field set
     * to null, so every later H5 method skips it. WebJSActivity opens with request code 14 only
     * for a non-empty URL. A forced entry clears its flag and stores "sys_local_h5_show_not_need";
     * otherwise H5 display is turned off. The click is tracked even when the URL is empty.
     */
    private void setupH5Click() {
        if (h5EntranceButton != null) {
            h5EntranceButton.setOnClickEffectButtonListener(new EffectsButton.OnEffectClickListener() {
                @Override
                public void onEffectClick() {
                    if (!ClickUtils.isFastClick()) {
                        if (h5EntranceButton != null) {
                            h5EntranceButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (h5EntranceButton != null) {
                                        h5EntranceButton.setVisibility(View.GONE);
                                        h5EntranceButton = null;
                                    }
                                }
                            }, 200);
                        }

                        String url = H5EntranceController.getInstance().getJumpUrl();
                        if (getActivity() != null && !CommonUtil.isEmpty(url)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClass(getActivity(), WebJSActivity.class);
                            bundle.putString("web_js_activity_arg_page_url", url);
                            intent.putExtras(bundle);
                            getActivity().startActivityForResult(intent, 14);
                        }

                        if (H5EntranceController.getInstance().isForced()) {
                            AppContainer.getInstance().getKeyValueStore().setInt("sys_local_h5_show_not_need", 1);
                            H5EntranceController.getInstance().setForced(false);
                        } else {
                            AppContainer.getInstance().setShouldDisplayH5(false);
                        }

                        Map<String, String> map = new HashMap<>(2);
                        map.put("project:", "wenjuandiaocha");
                        map.put("url", url);
                        Analytics.trackWithParams("click_h5_option", map);
                    }
                }
            });
        }
    }

    /**
     * The touch point from getTouchPoint is passed with the GL container's size, and tracking
     * happens only when focusing is allowed.
     */
    @Override
    public void focusAt(MotionEvent e) {
        if (canTouchFocus()) {
            Point point = getTouchPoint(e);
            CameraViewHelper.Companion.startAutoFocus(mFuCameraView, point, mGpuImageContainer.getWidth(), mGpuImageContainer.getHeight());
            Analytics.track("touch_auto_focus");
        }
    }

    /**
     * Same as focusAt, but for metering; it runs only while metering is on.
     */
    @Override
    public void meterAt(MotionEvent e) {
        if (isMetering()) {
            Point point = getTouchPoint(e);
            CameraViewHelper.Companion.startAutoMetering(mFuCameraView, point, mGpuImageContainer.getWidth(), mGpuImageContainer.getHeight());
            Analytics.track("touch_auto_metring");
        }
    }

    private Point getTouchPoint(MotionEvent e) {
        // touch坐标计算，需要计算预览图区域偏移，处理后的Y，传递给Camera实现
        // 区域   ---------------------------  0
        //          |    黑色区域
        // 预览图区域 --------------------------- previewTopOffset + halfScreenOffset
        //          |     |
        //          | 显示图像
        //          |     |
        // --------------------------------------
        //        |     |     |
        //        | 黑色区域  |
        //        |     |     |
        //   |-----------------------|
        int touchOffset = 0;
        // Ratio 2 always subtracts the preview offset, and ratio 1 only when halfScreenOffset is
        // positive. At 3x density, previewTopOffset is 192 px; with halfScreenOffset 0, rawY 1500
        // becomes 1308. X passes through unchanged.
        if((cameraRatio == 1 && halfScreenOffset > 0) || cameraRatio == 2){
            touchOffset = previewTopOffset + halfScreenOffset;
        }
        return new Point((int) e.getRawX(), (int) e.getRawY() - touchOffset);
    }
}
