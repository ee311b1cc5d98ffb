/*
 * Runs the camera preview page: it opens the camera into a GPU preview view, builds a chain of GPU
 * filters from the user's beauty, makeup, filter and sticker choices, and shows effect tips and
 * permission prompts. Opening goes from onPageShown or showCameraPreview into onCameraEventSetup
 * and mOpenCameraRunnable. That runnable builds the view and config, opens the camera through
 * CameraViewHelper, and on success posts applyEffectFilters and a first-frame listener to the main
 * thread. Choices flow from updateFilterDataList, saveAndApplyFilters or useEffect into
 * mEffectItems and mEffectId, and applyEffectFilters turns them into a keyed or composed group
 * that setFilterGroup hands to the renderer. Camera, event-bus and face-detect callbacks share
 * fields such as mFuCameraView, mFilterGroup and mNeedUpdateFilter, and post to mMainHandler
 * before touching views; many protected empty methods are hooks for subclasses.
 */
package com.lemon.faceu.plugin.camera.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.app.util.PermissionCallback;
import com.lemon.app.util.PermissionUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.compatibility.CompatibilityHelper;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.deform.DeformConfigLoader;
import com.lemon.faceu.common.event.DeviceUpdateEvent;
import com.lemon.faceu.common.event.GenericEvent;
import com.lemon.faceu.common.event.ReqResumeCameraEvent;
import com.lemon.faceu.common.event.ShowAdjustBarEvent;
import com.lemon.faceu.common.monitor.PerfLogger;
import com.lemon.faceu.common.monitor.TimeMonitor;
import com.lemon.faceu.common.settings.SettingsNavigator;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.editor.config.EditorConfig;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterLoader;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterTip;
import com.lemon.faceu.openglfilter.gpuimage.base.ReshapeFilter;
import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilter;
import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.effect.EffectConfig;
import com.lemon.faceu.openglfilter.gpuimage.effect.EffectFilter;
import com.lemon.faceu.openglfilter.gpuimage.group.ComposedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.group.DefaultFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.group.FaceMarker;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterFactory;
import com.lemon.faceu.openglfilter.gpuimage.group.KeyedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiConfig;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterHolder;
import com.lemon.faceu.openglfilter.gpuimage.resource.ResourceFilter;
import com.lemon.faceu.openglfilter.gpuimage.scroll.ScrollFilter;
import com.lemon.faceu.openglfilter.gpuimage.scroll.ScrollFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.shape.FaceShapeFilter;
import com.lemon.faceu.openglfilter.gpuimage.skin.SkinFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.BlankFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.PassthroughFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilter;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilterConfig;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.misc.CustomEffectItem;
import com.lemon.faceu.plugin.camera.misc.EffectItem;
import com.lemon.faceu.plugin.camera.misc.EffectResolver;
import com.lemon.faceu.plugin.camera.misc.FaceView;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.plugin.camera.render.CameraParams;
import com.lemon.faceu.plugin.camera.render.DisplayConfig;
import com.lemon.faceu.plugin.camera.render.FilterRenderer;
import com.lemon.faceu.plugin.camera.render.GlSurfaceCallback;
import com.lemon.faceu.plugin.camera.stats.CameraStats;
import com.lemon.faceu.plugin.camera.stats.CameraStatsListener;
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout;
import com.lemon.faceu.plugin.camera.tuning.CameraTuner;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.FileUtils;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.FrameTimer.FrameTimerCallback;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.res.R;
import com.draletro.beauty.uimodule.base.BaseFragment;
import com.draletro.beauty.uimodule.base.PageState;
import com.draletro.beauty.uimodule.widget.PermissionDialog;
import com.lm.camerabase.event.CameraEvents;
import com.lm.camerabase.manager.CameraManager;
import com.lm.camerabase.detect.FaceDetector;
import com.lm.face.CvFaceDetector;
import com.lm.fucamera.config.CameraConfig;
import com.lm.fucamera.controller.CameraController;
import com.lm.fucamera.controller.CameraInfo;
import com.lm.fucamera.display.FaceDetectCallback;
import com.lm.fucamera.display.FuCameraCore;
import com.lm.fucamera.display.FuCameraView;
import com.lm.fucamera.display.FuCameraViewApi;
import com.lm.fucamera.display.PreviewFrame;
import com.lm.fucamera.display.SurfaceCallback;
import com.lm.fucamera.factory.CameraFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives filter tips from two sources. FuPi calls onFilterTipShow with a time in seconds, and
 * sticker groups registered under key 3 call onShowTip. Both store the tip and post showTip to
 * mMainHandler, so showTip, which touches views, runs on the main thread.
 */
public class CuteCameraFragment extends BaseFragment
        implements FuPi.ShowTipsListener, FilterGroup.Listener {

    protected static boolean sDebugMode = false;
    /**
     * Null until createPreviewView builds it, and null again after releaseCamera(true) takes it
     * out of the container. It is volatile because ResetCameraListener clears it while callbacks
     * such as onShowTip and RefreshSurfaceListener read it.
     */
    protected volatile FuCameraViewApi mFuCameraView;
    protected RelativeLayout mGpuImageContainer;
    protected GestureBgLayout mEmptyBgLayout;
    protected TouchableEffectBgLayout mTouchableBgLayout;
    protected TextView mOpenMouthText;
    protected ImageView mOpenMouthIcon;
    public TextView mNoFaceText;
    ViewGroup mRootView;
    protected View mPhotoCaptureAnimView;
    /**
     * Created on the first buildEffectFilters call with type 5, then reused at key 1 of every
     * rebuilt chain, so it outlives any single chain.
     */
    protected BaseGroupFilter mBaseFilter;
    public FaceView mFaceView;
    /**
     * Optional observer set from outside. Camera-open, face-detect and adjust-bar calls reach it
     * from runnables posted to mMainHandler; touch-start comes from the preview's gesture
     * callback.
     */
    CameraUiListener mCameraUiListener;
    /**
     * Tip text and type that showTip reads. They are set from the built effect state in
     * applyEffectFilters and from the two tip callbacks.
     */
    String mTipText;
    int mTipType;

    protected boolean mIsPaused = false;
    protected boolean mIsShowUpgradeFragment = false;
    /**
     * Records that pauseCameraPreview used the model-specific pause, so that resumeCameraPreview
     * calls the matching resumeForModel once and then clears the flag. It is volatile because
     * listener callbacks read and write it as well as the page.
     */
    private volatile boolean mPausedForModel = false;
    /**
     * Built once when the GPU config enables it, then reused at key 9 of each rebuilt chain. Its
     * enabled flag and value are refreshed from DeviceCompat.gpuConfig on every build.
     */
    private ReshapeFilter mReshapeFilter;
    /**
     * The config last made by createCameraConfig. The preview-size listener casts it to
     * CameraParams to refresh its quality options before resuming, so it must stay a CameraParams.
     */
    private CameraConfig mCameraConfig;
    private PermissionDialog mPermissionDialog;
    // 用于判断gpuImageView容器的宽高是否改变
    int mLastViewWidth;
    int mLastViewHeight;

    private RefreshSurfaceListener mRefreshSurfaceListener = null;
    /**
     * The surface callback is handed to the core in createPreviewView. The stats listener is
     * registered with CameraEvents in onCreate and unregistered in onDestroy.
     */
    private final SurfaceCallback mFuCameraListener = new GlSurfaceCallback();
    private final CameraStatsListener mCameraListener = new CameraStatsListener();

    final protected int REQUEST_CODE = 291;
    /**
     * Gates the permission request after a failed open. onActivityResult clears it when the
     * settings screen comes back not OK, and onNetworkUnavailable sets it again while the camera
     * is still not open.
     */
    private boolean mShowPermissionPrompt = true;

    protected CameraManager mCameraManager;
    /** The camera manager under the name the camera page reads it by. */
    protected CameraManager cameraDevice;
    /** The parameters of the editor filter (effect 0 with the sticker config pref on). */
    protected final FilterParamManager mFilterManager = new FilterParamManager();
    /**
     * Set on the main thread when the first-frame GenericEvent arrives and cleared in
     * releaseCamera; isFirstFrameReceived reads it.
     */
    private volatile boolean mFirstFrameReceived = false;
    private GestureDetector mSwipeDetector;
    int mCameraDirection = 0;
    /**
     * showTip creates it lazily on the main looper and restarts it for each tip. onPause stops and
     * drops it, so the next tip builds a new one.
     */
    FrameTimer mTipTimer;

    /**
     * The chain the renderer draws. It starts as a DefaultFilterGroup holding one plain filter.
     * applyEffectFilters or setFilterGroup replace it wholesale, while updateFilterList edits it
     * in place.
     */
    protected FilterGroup mFilterGroup = new DefaultFilterGroup();
    /**
     * Filters that setCompareMode(true) switched off; setCompareMode(false) switches them back on
     * and empties this list.
     */
    private final List<GpuImageFilter> mCompareFilters = new ArrayList<>();
    boolean mBeautyDisabled;
    boolean mHideTip = false;
    boolean mFilterEnabled = true;
    /**
     * Time in ms when updateEffectState last marked the effect active.
     */
    long mLastFilterTime = 0;
    /**
     * Whether updateEffectState found the effect active. Each face-state change passes it to
     * onFaceStatusChanged and uses it as the adjust-bar visibility.
     */
    boolean mEffectActive = true;

    /**
     * 人脸识别功能是否不可用
     */
    boolean mFaceDetectPaused = false;

    /**
     * 完全隐藏提示文字
     */
    boolean mTipHidden = false;

    /**
     * Current choices keyed by item.slot, so a second item for the same slot replaces the first.
     * Disabled items are removed rather than stored, and buildEffectFilters maps these slots to
     * chain keys.
     */
    private SparseArray<EffectItem> mEffectItems = new SparseArray<>();
    /**
     * The sticker effect shown. It starts from the saved id, and -413 stands for no sticker
     * (resetEffect passes it). useEffect sets it and applyEffectFilters reads it.
     */
    protected long mEffectId = ScreenUtils.getDefaultEffectId();
    /**
     * Set by loadEffectData from the record's effect flag (1 means true), whichever db was read
     * last.
     */
    protected boolean mIsStickerEffect = false;
    /**
     * A second effect loaded from the download db. While it is -413, buildCurrentEffect returns
     * null and applyEffectFilters builds a single chain.
     */
    private long mCurrentEffectId = -413;
    private int mIntensity = 1;
    /**
     * When false, showTip hides any tip; mEnableTipRunnable sets it back to true.
     */
    boolean mCanShowTip = true;

    /**
     * True after createDeformFilter loads a Pi deform filter, and cleared when a sticker filter is
     * put at key 3. While it is true, updateEffectState keeps mEffectActive false.
     */
    private boolean mHasDeformFilter = false;
    /**
     * Passed on as the render mode of the core and of PiFilter. buildEffectFilters adds a
     * FaceShapeFilter at key 2 when it is 1, and at key 11 when it is 2.
     */
    protected int mFilterType = 0;
    protected DistortionFilter mDeformFilter = null;
    protected long mDeformFaceId = -1;
    /**
     * Set when the editor filter takes over (options 3, or a sticker group that loads disabled)
     * and cleared by useEffect. While it is true, kind-4 and kind-9 sticker groups are created
     * disabled, and applyFilterParams keeps the key-10 filter active.
     */
    public boolean mNeedUpdateFilter = false;
    public boolean mCanTouchFocus = true;
    public boolean mCanMeter = true;

    /**
     * True while the page's own permission dialog is up; onCameraOpeningRequest does not ask for
     * the permission again while it is set.
     */
    protected boolean mPermissionDialogShowing = false;
    /**
     * Starts true and is set by the open callbacks. It becomes false after a failed open, which
     * lets onCameraOpeningRequest ask for the permission.
     */
    protected boolean mCameraOpened = true;
    /**
     * Cleared when the camera permission is requested and set again when it is granted;
     * ResumeCameraListener resumes the preview only while it is true.
     */
    protected boolean mCanResumeCamera = true;
    /**
     * Set when the first frame arrives and cleared by onResumeFinished at the end of
     * releaseCamera; read through isActionForbidden.
     */
    private boolean mActionForbidden = false;

    /**
     * Set by setRecordingEnabled; while it is true, syncBeautyFlags disables makeup items other
     * than type 4.
     */
    private boolean mFilterHidden = false;
    /**
     * Registered in onResume and unregistered in onPause. On a preview-size change it pauses the
     * preview, refreshes the stored config's quality options, applies the camera tuner and
     * resumes, so the option change happens between the pause and the resume.
     */
    private EventListener mPreviewSizeListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {

            pauseCameraPreview();
            if (mCameraConfig != null) {
                ((CameraParams) mCameraConfig).setHqOptions(useCameraOptimization(DeviceCompat.deviceInfo.cameraLevel),
                        useRecordingSize());
            }
            CameraTuner.apply(CameraViewHelper.INSTANCE.getController(mFuCameraView), 3999);

            resumeCameraPreview();
            return false;
        }
    };

    /**
     * Moves the tip views when the adjust bar shows or hides, and returns true early until
     * initView has bound all three views. Example: screen height 1920 and progress 400 give
     * noFaceTextY 760 and mouthTextY 200. Shown, the mouth text and icon rise 200 px; hidden, they
     * go back to 0. The no-face text gets the same offset either way.
     */
    private EventListener mAdjustBarListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            if (mNoFaceText == null || mOpenMouthText == null
                    || mOpenMouthIcon == null) {
                return true;
            }

            ShowAdjustBarEvent adjustBarEvent = (ShowAdjustBarEvent) event;
            boolean isShow = adjustBarEvent.isVisible();
            int noFaceTextY = (ScreenUtils.getScreenHeight() - adjustBarEvent.getProgress()) / 2;
            int mouthTextY = adjustBarEvent.getProgress() / 2;
            if (isShow) {
                mNoFaceText.setTranslationY(noFaceTextY);
                mOpenMouthText.setTranslationY(-mouthTextY);
                mOpenMouthIcon.setTranslationY(-mouthTextY);
            } else {
                mNoFaceText.setTranslationY(noFaceTextY);
                mOpenMouthText.setTranslationY(0.0f);
                mOpenMouthIcon.setTranslationY(0.0f);
            }

            return false;
        }
    };

    /**
     * Opens the camera once per view and returns at once when CameraViewHelper reports the view's
     * camera as open. It runs on the caller's thread from onCameraEventSetup; the UI work after
     * the open goes through mMainHandler.
     */
    Runnable mOpenCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CameraViewHelper.INSTANCE.isCameraOpened(mFuCameraView)) {
                PerfLogger.markBegin("Cute Camera open");
                onCameraOpening();
                //进行相机初始化
                TimeMonitor.cameraInitBeginTime = System.currentTimeMillis();
                // The camera manager is created once and started on every open; later opens reuse it.
                if (mCameraManager == null) {
                    mCameraManager = CameraFactory.create(getContext());
                    mCameraManager.start();
                    mCameraDirection = mCameraManager.getDirection();
                    cameraDevice = mCameraManager;
                } else {
                    mCameraManager.start();
                }
                // The detector listener is set before opening, so face results reach onCameraEvent
                // through mCameraCallback.
                CvFaceDetector.getInstance().setListener(mCameraCallback);
                Logger.i("CuteCameraFragment", "init camera");
                final PreviewSize previewSize = getPreviewSize();
                Point targetSize = new Point(previewSize.getWidth(), previewSize.getHeight());
                int degree = previewSize.getRotation();

                // The manager has already started at this point; without an activity, no view or
                // camera is made.
                if (getActivity() == null) {
                    Logger.e("CuteCameraFragment", "init runnable fragment getactivity null");
                    return;
                }

                // Resets the helper's camera state before the view and config are built;
                // createPreviewView builds a view only when none exists.
                CameraViewHelper.INSTANCE.resetCamera();
                createPreviewView(targetSize);
                // createCameraConfig may swap the target size for its HD variant, so the requested
                // size can differ from previewSize.
                CameraConfig params = createCameraConfig(mUseFrontCamera, targetSize, degree);
                CameraViewHelper.INSTANCE.openCamera(mFuCameraView, params, new CameraController.OpenCallback() {
                    @Override
                    public void onOpened(CameraInfo cameraInfo) {
                        // The callback can come after the page has gone, so it does nothing once
                        // the fragment is destroyed or detached.
                        if (isDestroyedState() || getActivity() == null) {
                            return;
                        }
                        // 相机打开成功
                        PerfLogger.markBegin("Cute Camera open");

                        // The facing actually opened is stored, since it can differ from the one
                        // asked for. It is also passed to CameraStats and, below, to FuPi.
                        mUseFrontCamera = cameraInfo.frontCamera;
                        CameraStats.getInstance().setFrontCamera(cameraInfo.frontCamera);
                        mCameraOpened = true;
                        Logger.i("CuteCameraFragment", "initCamera succeed");

                        reportCameraLaunch("success");

                        // The gesture listeners are attached again, since disableGestures may have
                        // cleared them.
                        if (mEmptyBgLayout != null) {
                            mEmptyBgLayout.setGestureLsn(mGestureListener);
                        }

                        if (mTouchableBgLayout != null) {
                            mTouchableBgLayout.setGestureLsn(mTouchEffectGestureListener);
                        }

                        // Only the first successful open time is kept.
                        if (TimeMonitor.cameraInitTime == 0) {
                            TimeMonitor.cameraInitTime = System.currentTimeMillis();
                        }

                        // The preview starts on this thread. The hooks, the filter chain and the
                        // fade need the main thread, so they are posted.
                        CameraViewHelper.INSTANCE.startCamera(mFuCameraView);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onCameraOpened();
                                if (mCameraUiListener != null) {
                                    mCameraUiListener.onCameraOpened();
                                }
                                applyEffectFilters();
                                // A view with id capture_view in the container, if there is one,
                                // fades out over 300 ms after the first preview frame and is then
                                // removed. Without it, only the first-frame event is sent.
                                final View captureView = mGpuImageContainer.findViewById(R.id.capture_view);
                                final Runnable fadeRunnable = captureView == null ? null : new Runnable() {
                                    @Override
                                    public void run() {
                                        ObjectAnimator anim = ObjectAnimator.ofFloat(captureView, "alpha", 1.f, 0.f);
                                        anim.setDuration(300);
                                        anim.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                mGpuImageContainer.removeView(captureView);
                                            }
                                        });
                                        anim.start();
                                    }
                                };
                                listenForFirstFrame(fadeRunnable);

                            }
                        });
                        FuPi.SetFrontCamera(cameraInfo.frontCamera);
                    }

                    @Override
                    public void onFailed() {
                        // A failed open is reported and marks the camera not opened. The
                        // permission request (when prompts are allowed) and onCameraOpenFailed
                        // then run on the main thread.
                        if (isDestroyedState() || getActivity() == null) {
                            return;
                        }
                        reportCameraLaunch("failed");
                        mCameraOpened = false;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mShowPermissionPrompt) {
                                    onCameraOpeningRequest();
                                }
                                Logger.e("CuteCameraFragment", "initCamera failed");
                                onCameraOpenFailed();
                            }
                        });
                    }
                });
                PerfLogger.markEnd("Cute Camera open");
            }
        }
    };

    ResetCameraListener mResetCameraListener = null;
    ResumeCameraListener mResumeCameraListener = null;

    /**
     * Listener for the touch-effect layer. Only single taps matter; they are forwarded to
     * onTouchEffectTap, and the other gestures are ignored.
     */
    GestureBgLayout.GestureListener mTouchEffectGestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(MotionEvent event) {
            Logger.e("CuteCameraFragment", "onTouchableEffectSingleTap()");
            return onTouchEffectTap(event);
        }

        @Override
        public void onTouchStart() {

        }

        @Override
        public void onScale(float factor) {

        }

        @Override
        public void onSlideStart() {

        }

        @Override
        public void onSlideEnd() {

        }

        @Override
        public void onActionUp() {

        }

        @Override
        public void onPinchBegin() {

        }

        @Override
        public void onPinchEnd() {

        }
    };

    /**
     * Listener for the preview background: each gesture goes to the matching overridable hook of
     * the page. A touch start notifies mCameraUiListener first, then calls onTapOnPreview, then
     * onEncoderTouchDown.
     */
    GestureBgLayout.GestureListener mGestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(MotionEvent event) {
            Log.e("CuteCameraFragment", "onSingleTap");
            return onSingleTapEvent(event);
        }

        @Override
        public void onTouchStart() {
            if (mCameraUiListener != null) {
                mCameraUiListener.onCameraTouchStart();
            }
            onTapOnPreview();
            onEncoderTouchDown();
        }

        @Override
        public void onScale(float factor) {
            CuteCameraFragment.this.onScaleChanged(factor);
        }

        @Override
        public void onSlideStart() {
            CuteCameraFragment.this.onSlideStart();
        }

        @Override
        public void onSlideEnd() {
            CuteCameraFragment.this.onSlideEnd();
        }

        @Override
        public void onActionUp() {
            Log.e("CuteCameraFragment", "onActionUp");
            CuteCameraFragment.this.onActionUp();
        }

        @Override
        public void onPinchBegin() {
            CuteCameraFragment.this.onPinchBegin();
        }

        @Override
        public void onPinchEnd() {
            CuteCameraFragment.this.onPinchEnd();
        }
    };

    /**
     * Both callbacks post their work to mMainHandler, so the face hooks and mCameraUiListener run
     * on the main thread.
     */
    public FaceDetectCallback.Listener mFaceDetectListener = new FaceDetectCallback.Listener() {
        void updateFaceRects(Rect faceRect, PointF[] facePoints) {
        }

        @Override
        public void onFaceDetected(final Rect faceRect, final PointF[] facePoints) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFaceDetectChanged();
                    updateFaceRects(faceRect, facePoints);
                    if (mCameraUiListener != null) {
                        mCameraUiListener.onFaceDetectChanged();
                    }
                }
            });
        }

        void updateFaceTip() {
            if (mEffectActive && !mFaceDetectPaused) {
            }
        }

        @Override
        public void onFaceStateChanged() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFaceStatusChanged(mEffectActive);
                    updateFaceTip();
                    if (mCameraUiListener != null) {
                        mCameraUiListener.onAdjustBarVisibility(mEffectActive);
                    }
                }
            });
        }
    };

    /**
     * Runs when mTipTimer fires after the tip's duration. The tip text fades out and is removed,
     * and the icon is faded and removed only if it was shown. It is skipped without an activity,
     * which the animations need.
     */
    FrameTimerCallback mTipCallbackTimer = new FrameTimerCallback() {
        @Override
        public void onTick() {
            if (getActivity() != null) {
                mOpenMouthText.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
                mOpenMouthText.setVisibility(View.GONE);
                if (mOpenMouthIcon.getVisibility() == View.VISIBLE) {
                    mOpenMouthIcon.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
                    mOpenMouthIcon.setVisibility(View.GONE);
                }
            }
        }
    };

    Runnable mEnableTipRunnable = new Runnable() {
        @Override
        public void run() {
            mCanShowTip = true;
        }
    };

    /**
     * Reacts only to real size changes of the preview container. Example: a change from 1080x1440
     * to 1080x1920 with top margin 120 stores the new size and calls onPreviewSizeChanged. The
     * capture animation view then gets height 1920 and top margin 120, so it lies over the
     * preview.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int curWidth = mGpuImageContainer.getWidth();
            int curHeight = mGpuImageContainer.getHeight();
            if (curWidth != mLastViewWidth || curHeight != mLastViewHeight) {
                mLastViewWidth = curWidth;
                mLastViewHeight = curHeight;
                onPreviewSizeChanged();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mGpuImageContainer.getLayoutParams();
                RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams)mPhotoCaptureAnimView.getLayoutParams();
                viewLayoutParams.height = curHeight;
                viewLayoutParams.topMargin = layoutParams.topMargin;
                mPhotoCaptureAnimView.setLayoutParams(viewLayoutParams);
            }
        }
    };

    /**
     * Where the camera was entered from; while it is empty, reportCameraLaunch sends nothing.
     */
    private String mEnterFrom = "";

    ForegroundTracker.Listener mNetworkListener = new ForegroundTracker.Listener() {
        @Override
        public void onNetworkAvailable() {
            CuteCameraFragment.this.onNetworkAvailable();
        }

        @Override
        public void onNetworkUnavailable() {
            CuteCameraFragment.this.onNetworkUnavailable();
        }
    };

    /**
     * Registered for GenericEvent, which the first-frame listener posts. On the main thread it
     * marks the first frame, sets mActionForbidden (onResumeFinished clears it again) and calls
     * onFirstFrameReady.
     */
    EventListener mTipCallback = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActionForbidden = true;
                    mFirstFrameReceived = true;
                    onFirstFrameReady();
                }
            });
            return false;
        }
    };

    /**
     * Refreshes the device compatibility data when a DeviceUpdateEvent arrives; registered in
     * initView and unregistered in onDestroyView.
     */
    private EventListener mLoginReceiver = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            CompatUtil.refreshCompat();
            return false;
        }
    };

    // The detector's result reaches onCameraEvent as 1 when a face was found and 0 when none was.
    FaceDetector.DetectListener mCameraCallback = new FaceDetector.DetectListener() {
        @Override
        public void onDetectResult(boolean found) {
            CuteCameraFragment.this.onCameraEvent(found ? 1 : 0);
        }
    };

    /**
     * Wanted camera facing. It is taken from login config 20001, where 1 (the default) means
     * front, and replaced by the facing the camera reports on open.
     */
    private boolean mUseFrontCamera;
    protected Handler mMainHandler;

    /**
     * The time comes in seconds and becomes ms, so 2.5 becomes 2500. The tip type keeps its
     * earlier value.
     */
    @Override
    public void onFilterTipShow(final String tips, final float time) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipText = tips;
                showTip((int) (time * 1000));
            }
        });
    }

    @Override
    public void onTipUpdate(String str, String str2) {

    }

    public void setIsShowUpgradeFragment(boolean isShowUpgradeFragment) {
        mIsShowUpgradeFragment = isShowUpgradeFragment;
        Logger.d("CuteCameraFragment", "setIsShowUpgradeFragment = " + mIsShowUpgradeFragment);
    }

    /**
     * Reads the login config at construction, so AppContainer must be set up before this fragment
     * is made. The main-thread handler is created here, so callbacks can post from the start.
     */
    public CuteCameraFragment() {
        mUseFrontCamera = AppContainer.getInstance().getLoginInfo().getConfig().getInt(20001, 1) == 1 ? true : false;
        // The initial group holds one GpuImageFilter before any effect is applied.
        mFilterGroup.addFilter(new GpuImageFilter());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cute_camera_fragment;
    }

    /**
     * The reset, resume and refresh listeners hold the fragment weakly and live from onCreate to
     * onDestroy, unlike the view-bound listeners that initView registers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraEvents.getInstance().register(mCameraListener);

        mResetCameraListener = new ResetCameraListener(CuteCameraFragment.this);
        EventBus.getInstance().register("ReqResetCameraAllEvent", mResetCameraListener);

        mResumeCameraListener = new ResumeCameraListener(CuteCameraFragment.this);
        EventBus.getInstance().register("ReqResumeCameraEvent", mResumeCameraListener);

        mRefreshSurfaceListener = new RefreshSurfaceListener(CuteCameraFragment.this);
        EventBus.getInstance().register("ReFreshSurfaceEvent", mRefreshSurfaceListener);
    }

    /**
     * The helper's camera is reset before the base class tears down, but only when a preview view
     * exists.
     */
    @Override
    public void onDestroy() {
        if (mFuCameraView != null) {
            CameraViewHelper.INSTANCE.resetCamera();
        }
        super.onDestroy();

        EventBus.getInstance().unregister("ReqResetCameraAllEvent", mResetCameraListener);
        EventBus.getInstance().unregister("ReqResumeCameraEvent", mResumeCameraListener);
        EventBus.getInstance().unregister("ReFreshSurfaceEvent", mRefreshSurfaceListener);

        CvFaceDetector.getInstance().setListener(null);
        CameraEvents.getInstance().unregister(mCameraListener);
    }

    /**
     * Binds the views and wires up gestures and event listeners. onDestroyView undoes the layout
     * listener, the event-bus registrations and the network listener.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        // Compatibility data is refreshed only once a device id exists, but the device is
        // initialised either way.
        if (!TextUtils.isEmpty(AppContainer.getInstance().getDeviceId())) {
            CompatUtil.refreshCompat();
        }
        CompatibilityHelper.initDevice();

        mRootView = (ViewGroup) view;
        mOpenMouthText = (TextView) mRootView.findViewById(R.id.tv_open_mouth);
        mOpenMouthText.setShadowLayer(ScreenUtils.dpToPx(5.0f), 0.0f, 0.0f,
                ContextCompat.getColor(getContext(), R.color.black_thirty_percent));
        mOpenMouthIcon = (ImageView) mRootView.findViewById(R.id.iv_open_mouth);
        mGpuImageContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_activity_gpuimage_container);

        // The layout listener keeps the capture animation view sized to the container;
        // onDestroyView removes it.
        mGpuImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        mPhotoCaptureAnimView = mRootView.findViewById(R.id.photo_capture_anim_view);

        /* 人脸区域描框 */
        mFaceView = (FaceView) mRootView.findViewById(R.id.fv_face_detect);
        mNoFaceText = (TextView) mRootView.findViewById(R.id.tv_no_face_found);
        mEmptyBgLayout = (GestureBgLayout) mRootView.findViewById(R.id.rl_empty_background);
        Log.e("CuteCameraFragment", "mRlEmptyBg: " + mEmptyBgLayout);

        if (mEmptyBgLayout != null) {
            mEmptyBgLayout.setGestureLsn(mGestureListener);
            // The page sees each touch first; a horizontal fling is a swipe left or right.
            mSwipeDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only flings faster sideways than up or down count, and a negative X velocity
                    // is a left swipe. Mostly vertical flings return false.
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        if (velocityX < 0) {
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Each touch first goes to onTouchGesture. That returns false, so the layout still
            // handles the touch itself.
            mEmptyBgLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchGesture(event);
                }
            });
        }

        mTouchableBgLayout = (TouchableEffectBgLayout) mRootView.findViewById(R.id.rl_toucheffect_background);
        if (mTouchableBgLayout != null) {
            mTouchableBgLayout.setGestureLsn(mTouchEffectGestureListener);
        }

        ForegroundTracker.getInstance().register(mNetworkListener);

        // Centres the no-face text above a 144 dp band: on a 1920 px screen at 3x density, (1920 -
        // 432) / 2 = 744 px.
        int noFaceY = (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(144.0f)) / 2;
        mNoFaceText.setTranslationY(noFaceY);

        EventBus.getInstance().register(GenericEvent.ID, mTipCallback);
        EventBus.getInstance().register(DeviceUpdateEvent.ID, mLoginReceiver);
    }

    /**
     * Undoes what initView registered; the layout listener is removed before the base class runs.
     */
    @Override
    public void onDestroyView() {
        mGpuImageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        EventBus.getInstance().unregister(GenericEvent.ID, mTipCallback);
        EventBus.getInstance().unregister(DeviceUpdateEvent.ID, mLoginReceiver);
        super.onDestroyView();
        ForegroundTracker.getInstance().unregister(mNetworkListener);
    }

    /**
     * By default releaseCamera(false) stops the manager and pauses the view; a subclass that keeps
     * the preview stops only the manager. Either way, the tip timer and the listeners added in
     * onResume are dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (shouldStopPreviewOnPause()) {
            stopCameraPreviewInternal();
        } else {
            stopCameraManager();
        }
        if (mTipTimer != null) {
            mTipTimer.stop();
            mTipTimer = null;
        }
        EventBus.getInstance().unregister("ShowAdjustBarEvent", mAdjustBarListener);
        EventBus.getInstance().unregister("CamerPreviewSizeChange", mPreviewSizeListener);
    }

    private void stopCameraManager() {
        if (mCameraManager != null) {
            mCameraManager.stop();
        }
    }

    /**
     * Hook: subclasses return false to keep the preview view running and stop only the camera
     * manager on pause.
     */
    protected boolean shouldStopPreviewOnPause() {
        return true;
    }

    /**
     * Hides stale tip views and dismisses the page's own permission dialog once the camera
     * permission is granted. The listeners added here are removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mOpenMouthText != null) {
            mOpenMouthText.setVisibility(View.GONE);
        }
        if (mOpenMouthIcon != null) {
            mOpenMouthIcon.setVisibility(View.GONE);
        }
        if (mNoFaceText != null) {
            mNoFaceText.setVisibility(View.GONE);
            mNoFaceText.clearAnimation();
        }
        if (PermissionUtils.hasPermissions(AppContainer.getInstance().getContext(), new String[]{"android.permission.CAMERA"})
                && mPermissionDialog != null) {
            mPermissionDialog.dismiss();
        }
        EventBus.getInstance().register("ShowAdjustBarEvent", mAdjustBarListener);
        EventBus.getInstance().register("CamerPreviewSizeChange", mPreviewSizeListener);
    }

    protected void onCameraSwitched() {
    }

    /**
     * Ignored without a preview view, or when the wanted facing is already in use. Otherwise it
     * stops the view, flips the facing and opens with a new config. On open, the reported facing
     * wins and onCameraSwitched runs on the main thread.
     */
    public void switchCamera(boolean useFrontCamera) {
        if (mFuCameraView == null) {
            Logger.e("CuteCameraFragment", "switch camera on mGpuImageView is null");
        } else if (useFrontCamera == mUseFrontCamera) {
            Logger.i("CuteCameraFragment", "is same camera, ignore it");
        } else {
            CameraViewHelper.INSTANCE.stopCamera(mFuCameraView);
            PreviewSize previewSize = getPreviewSize();
            Point targetSize = new Point(previewSize.getWidth(), previewSize.getHeight());
            int degree = previewSize.getRotation();
            mUseFrontCamera = !mUseFrontCamera;
            CameraConfig params = createCameraConfig(mUseFrontCamera, targetSize, degree);
            CameraViewHelper.INSTANCE.openCamera(mFuCameraView, params, new CameraController.OpenCallback() {
                @Override
                public void onOpened(CameraInfo cameraInfo) {
                    mUseFrontCamera = cameraInfo.frontCamera;
                    FuPi.SetFrontCamera(cameraInfo.frontCamera);
                    CameraStats.getInstance().setFrontCamera(cameraInfo.frontCamera);
                    CameraViewHelper.INSTANCE.startCamera(mFuCameraView);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraSwitched();
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Returns without change until the tip views and the camera core exist. A keyed group gets
     * this page as its listener only for key 3, the sticker key. The chain then goes to a new
     * renderer; the intensity becomes the display mode and mFilterType the render mode.
     */
    public void setFilterGroup(FilterGroup filterGroup, int intensity, String tip, int filterType) {
        if (mOpenMouthText == null || mOpenMouthIcon == null || mFuCameraView == null) {
            return;
        }
        if (mFuCameraView.getFuCameraCore() == null) {
            return;
        }
        mFilterType = filterType;
        mFilterGroup = filterGroup;

        if (mFilterGroup instanceof KeyedFilterGroup) {
            ((KeyedFilterGroup) mFilterGroup).setListener(3, this);
        } else {
            mFilterGroup.setListener(this);
        }

        setupFrameRenderer();
        mFuCameraView.getFuCameraCore().setDisplayMode(intensity);
        mFuCameraView.getFuCameraCore().setRenderMode(mFilterType);
        PiFilter.setRenderMode(mFilterType);

    }

    /**
     * Hook for the renderer; the default wraps mFilterGroup in a new FilterRenderer each time the
     * chain is set.
     */
    protected void setupFrameRenderer() {
        mFuCameraView.setFrameRender(new FilterRenderer(mFilterGroup));
    }

    /**
     * Compare mode shows the raw frame: on, every active filter of the chain is switched off and
     * remembered; off, the remembered ones are switched on again.
     */
    public void setCompareMode(boolean compare) {
        // Only filters active now are recorded, so a second call with true adds nothing, and false
        // turns back on exactly the recorded ones.
        if (compare) {
            for (GpuImageFilter filter : mFilterGroup.getFilters()) {
                if (filter.isActive()) {
                    filter.setActive(false);
                    mCompareFilters.add(filter);
                }
            }
        } else {
            for (GpuImageFilter filter : mCompareFilters) {
                filter.setActive(true);
            }
            mCompareFilters.clear();
        }
    }

    /**
     * Merges items into mEffectItems by slot: null items are skipped, enabled ones replace the
     * slot and disabled ones clear it. With options 3 the sticker chain is turned off and the
     * filter is swapped in place; any other value rebuilds the whole chain.
     */
    public void saveAndApplyFilters(EffectItem[] items, int options) {
        for (EffectItem item : items) {
            if (item != null) {
                if (item.enabled) {
                    mEffectItems.put(item.slot, item);
                } else {
                    mEffectItems.delete(item.slot);
                }
            }
        }

        // Applies the recording state to the stored items again before anything is saved or built.
        syncBeautyFlags();

        saveSelectedSticker(mEffectItems);

        if (options == 3) {
            mNeedUpdateFilter = true;
            // The sticker chain is turned off whether it is the whole group or, in a keyed chain,
            // the group at key 3.
            if (mFilterGroup instanceof ToggleFilterGroup) {
                ((ToggleFilterGroup) mFilterGroup).setEnabled(false);
            } else if (mFilterGroup instanceof KeyedFilterGroup) {
                GpuImageFilter baseFilter = ((KeyedFilterGroup) mFilterGroup).get(3);
                if (baseFilter instanceof ToggleFilterGroup) {
                    // 关闭贴纸滤镜链
                    ((ToggleFilterGroup) baseFilter).setEnabled(false);
                }
            }
            updateFilterList(items, options);
        } else {
            applyEffectFilters();
        }
    }

    /**
     * Picks the filter item (category 3) and the beauty item (category 1) from items; if several
     * share a category, the last one wins. Keyed chains are patched by key, other chains by
     * scanning their lists.
     */
    private void updateFilterList(EffectItem[] items, int options) {
        if (mFilterGroup == null || mFuCameraView == null) {
            return;
        }
        if (mFuCameraView.getFuCameraCore() == null) {
            return;
        }
        EffectItem effectItem = null;
        EffectItem beautyItem = null;
        for (EffectItem item : items) {
            if (item == null) {
                Logger.e("CuteCameraFragment", "filter data list item is null");
            } else {
                if (item.category == 3) {
                    effectItem = item;
                } else if (item.category == 1) {
                    beautyItem = item;
                }
            }
        }

        if (mFilterGroup instanceof KeyedFilterGroup) {
            updateFilterOnly(options, effectItem, beautyItem);
        } else {
            updateFilterListInternal(options, effectItem, beautyItem);
        }
    }

    /**
     * Patches a keyed chain. Options 3 puts the editor filter at key 10 and turns off the sticker
     * at key 3; options 1 puts a new beauty filter at key 4. Other values change nothing.
     */
    private void updateFilterOnly(int options, EffectItem effect, EffectItem beauty) {
        if (options == 3) {
            // 关闭美妆滤镜链
            FuPi.SetFilterEnabled(false);
            // Any failure while building or swapping is logged, and the remaining steps in the
            // block are skipped.
            try {
                GpuImageFilter baseFilter = createEditorFilter(effect);
                ((KeyedFilterGroup) mFilterGroup).replace(10, baseFilter);
                // 关闭贴纸滤镜链
                GpuImageFilter stickerFilter = ((KeyedFilterGroup) mFilterGroup).get(3);
                if (stickerFilter instanceof PiFilterHolder) {
                    ((PiFilterHolder) stickerFilter).setEnabled(false);
                } else if (stickerFilter instanceof ToggleFilterGroup) {
                    ((ToggleFilterGroup) stickerFilter).setEnabled(false);
                }

            } catch (Exception e) {
                Logger.e("CuteCameraFragment", "updateFilterOnly parseNewFilter error", e);
            }
        } else if (options == 1) {
            GpuImageFilter baseFilter = createBeautyFilter(beauty);
            ((KeyedFilterGroup) mFilterGroup).replace(4, baseFilter);
        }
    }

    /**
     * Used for chains that are not keyed; it replaces filters inside the lists the group returns.
     * Options 3 swaps the first main-list ResourceFilter of mType 1, then the first such
     * before-filter. Options 1 swaps the first before-filter that is a SkinFilter or a
     * ResourceFilter of mType 2.
     */
    private void updateFilterListInternal(int options, EffectItem effect, EffectItem beauty) {
        // 首先更新主滤镜链
        List<GpuImageFilter> mainFilters = mFilterGroup.getFilters();
        if (options == 3) {
            for (int i = 0; i < mainFilters.size(); i++) {
                GpuImageFilter baseFilter = mainFilters.get(i);
                if (baseFilter instanceof ResourceFilter) {
                    final ResourceFilter filter = (ResourceFilter) baseFilter;
                    if (filter.mType == 1) {
                        // Without a filter item, the main list is left unchanged.
                        if (effect == null) {
                            break;
                        }
                        if (mFilterGroup instanceof PiFilterHolder) {
                            FuPi.SetFilterEnabled(false);
                            ((PiFilterHolder) mFilterGroup).setEnabled(false);
                        } else if (mFilterGroup instanceof ToggleFilterGroup) {
                            ((ToggleFilterGroup) mFilterGroup).setEnabled(false);
                        }

                        // The old filter is destroyed on the GL thread, where its GL objects were
                        // made; the new one is put in its place right away.
                        mFuCameraView.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                filter.destroy();
                            }
                        });
                        // 没有着色器源码时使用直通着色器
                        if (CommonUtil.isEmpty(effect.fragmentSrc)) {
                            effect.fragmentSrc = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
                            effect.vertexSrc = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
                        }
                        // The default shaders above are written into the item itself, so the
                        // before-list swap below uses the same shaders.
                        ResourceFilter newMainFilter = new ResourceFilter(effect.resId,
                                effect.type, effect.dir,
                                effect.vertexSrc, effect.fragmentSrc,
                                effect.extra);
                        newMainFilter.mType = 1;
                        mainFilters.set(i, newMainFilter);

                        // The new filter takes its stored strength from StrengthManager, keyed by
                        // its id and type, and is saved back.
                        StrengthManager manager = StrengthManager.getInstance();
                        newMainFilter.setStrength(manager.get(newMainFilter.getId(), newMainFilter.getType()));
                        manager.save(newMainFilter);
                        break;
                    }
                }
            }
        }

        // 然后更新前置滤镜链
        List<GpuImageFilter> beforeFilters = mFilterGroup.getBeforeFilters();
        // Groups without a before list stop here.
        if (beforeFilters == null) {
            return;
        }

        if (options == 3) {
            for (int i = 0; i < beforeFilters.size(); i++) {
                GpuImageFilter baseFilter = beforeFilters.get(i);
                if (baseFilter instanceof ResourceFilter) {
                    ResourceFilter filter = (ResourceFilter) baseFilter;
                    if (filter.mType == 1) {
                        // Without a filter item, the before list is left as it is.
                        if (effect == null) {
                            return;
                        }

                        ResourceFilter newFilter = new ResourceFilter(effect.resId,
                                effect.type, effect.dir,
                                effect.vertexSrc, effect.fragmentSrc,
                                effect.extra);
                        newFilter.mType = 1;
                        beforeFilters.set(i, newFilter);
                        break;
                    }
                }
            }
        } else if (options == 1) {
            for (int i = 0; i < beforeFilters.size(); i++) {
                GpuImageFilter baseFilter = beforeFilters.get(i);
                // Passes over everything except SkinFilters and ResourceFilters of mType 2: a
                // ResourceFilter with another mType, or any other filter class, is skipped.
                if (!(baseFilter instanceof ResourceFilter) && !(baseFilter instanceof SkinFilter)
                        || baseFilter instanceof ResourceFilter && ((ResourceFilter) baseFilter).mType != 2) {
                    continue;
                }
                // The first match is replaced and the loop ends; with no beauty item, the match is
                // left as it is. A CustomEffectItem becomes a SkinFilter (with its six custom
                // params when it has them) at its blend level. Other items become a ResourceFilter
                // built from their shaders.
                if (beauty != null) {
                    if (beauty instanceof CustomEffectItem) {
                        SkinFilter filter;
                        CustomEffectItem item = (CustomEffectItem)beauty;
                        if (item.hasCustomParams()) {
                            filter = new SkinFilter(item.resId, item.type,
                                    item.paramA, item.paramB, item.paramC,
                                    item.paramD, item.paramE, item.paramF);
                        } else {
                            filter = new SkinFilter(item.resId, item.type);
                        }
                        filter.setLevel(item.blend);
                        filter.mType = 2;

                        beforeFilters.set(i, filter);
                    } else {
                        ResourceFilter filter = new ResourceFilter(beauty.resId,
                                beauty.type, beauty.dir,
                                beauty.vertexSrc, beauty.fragmentSrc,
                                beauty.extra);
                        filter.mType = 2;
                        beforeFilters.set(i, filter);
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears mNeedUpdateFilter so sticker groups load enabled, then rebuilds the chain. The id is
     * saved before the mapping below, so with the sticker-config pref on, -413 is saved but effect
     * 0 is built, which puts the editor filter at key 5.
     */
    public void useEffect(long effectId) {
        Logger.i("CuteCameraFragment", "use effect:" + effectId);
        mEffectId = effectId;
        syncBeautyFlags();
        ScreenUtils.saveEffectId(mEffectId);
        mNeedUpdateFilter = false;
        if ("true".equals(PrefUtils.getString("pref_show_sticker_config")) && mEffectId
                == -413) {
            mEffectId = 0;
        }
        // The touch-effect layer is shown or hidden for the new effect before the chain is built.
        updateTouchEffectVisibility();
        applyEffectFilters();
    }

    /**
     * Runs only when a sticker filter was put at key 3. The key-10 filter stays active only while
     * mNeedUpdateFilter is set, so after useEffect it is switched off.
     */
    private void applyFilterParams(KeyedFilterGroup filterGroup) {
        GpuImageFilter baseFilter = filterGroup.get(10);
        if (baseFilter != null) {
            baseFilter.setActive(mNeedUpdateFilter);
        }
    }

    /**
     * 禁用触摸功能
     */
    protected void disableGestures() {
        // The preview gestures stay on when login config 20092 is 1; the touch-effect layer loses
        // its listener either way.
        Log.e("CuteCameraFragment", "forbidAllAction");

        if (mFuCameraView != null && mEmptyBgLayout != null
                && AppContainer.getInstance().getLoginInfo().getConfig().getInt(20092, 0) != 1) {
            mEmptyBgLayout.setGestureLsn(null);
        }

        if (mTouchableBgLayout != null) {
            mTouchableBgLayout.setGestureLsn(null);
        }
    }

    /**
     * 启用触摸功能
     */
    protected void enableGestures() {
        Log.e("CuteCameraFragment", "recoverAllAction mFuCameraView: " + mFuCameraView + "  mRlEmptyBg: " + mEmptyBgLayout);

        // Puts back both gesture listeners; the preview listener is restored only when the camera
        // view exists.
        if (mFuCameraView != null && mEmptyBgLayout != null) {
            mEmptyBgLayout.setGestureLsn(mGestureListener);
        }

        if (mTouchableBgLayout != null) {
            mTouchableBgLayout.setGestureLsn(mTouchEffectGestureListener);
        }
    }

    /**
     * Hook for the wanted preview size; the default is the full-screen size, in HD when the device
     * asks for it.
     */
    protected PreviewSize getDefaultPreviewSize() {
        return isHdPreview() ? PreviewSize.HD_FullScreen : PreviewSize.FullScreen;
    }

    /**
     * FullScreen and WideScreen targets are raised to their HD sizes; any other size is used as
     * given. The optimisation choice is also written to DisplayConfig.enabled, a shared static,
     * before the new CameraParams is stored in mCameraConfig.
     */
    private CameraConfig createCameraConfig(boolean isFrontCamera, Point targetPreviewSize, int degree) {
        if (targetPreviewSize.x == PreviewSize.FullScreen.getWidth() && targetPreviewSize.y == PreviewSize.FullScreen.getHeight()) {
            targetPreviewSize = new Point(PreviewSize.HD_FullScreen.getWidth(), PreviewSize.HD_FullScreen.getHeight());
        } else if (targetPreviewSize.x == PreviewSize.WideScreen.getWidth() && targetPreviewSize.y == PreviewSize.WideScreen.getHeight()) {
            targetPreviewSize = new Point(PreviewSize.HD_WideScreen.getWidth(), PreviewSize.HD_WideScreen.getHeight());
        }

        boolean optimize = DisplayConfig.enabled = useCameraOptimization(DeviceCompat.deviceInfo.cameraLevel);

        mCameraConfig = new CameraParams(isFrontCamera, targetPreviewSize.x, targetPreviewSize.y, degree,
                optimize, useRecordingSize());
        return mCameraConfig;
    }

    /**
     * Falls back to full screen when a subclass's getDefaultPreviewSize returns null.
     */
    protected PreviewSize getPreviewSize() {
        PreviewSize previewSize = getDefaultPreviewSize();

        if (previewSize != null) {
            return previewSize;
        }

        return isHdPreview() ? PreviewSize.HD_FullScreen : PreviewSize.FullScreen;
    }

    /**
     * Does nothing when the permission is already held; otherwise the camera may not resume until
     * it is granted. A denial shows the page's own dialog only when the system says a rationale
     * should be shown, and onRetry asks again with the same callback. Without an activity, the
     * page's dialog is shown directly. Each step is logged to analytics.
     */
    private void requestCameraPermission() {
        if (PermissionUtils.hasPermissions(AppContainer.getInstance().getContext(), new String[]{"android.permission.CAMERA"})) {
            Logger.i("CuteCameraFragment", "requestCameraPermission: already got camera permission");
            return;
        }
        mCanResumeCamera = false;
        final Activity activity = getActivity();
        if (activity != null) {
            final Map<String, String> extra = new HashMap<>();
            extra.put("permission", "camera");
            PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (!granted) {
                        boolean shouldShow = PermissionUtils.shouldShowRationale(activity, "android.permission.CAMERA");
                        if (shouldShow) {
                            showPermissionDialog();
                        }
                        Analytics.logEvent("click_reject_sys_popup", extra, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
                    } else {
                        mCanResumeCamera = true;
                        Analytics.logEvent("click_allow_sys_popup", extra, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
                    }
                }

                @Override
                public void onRetry() {
                    PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, this);
                }
            });
            Analytics.logEvent("show_target_sys_popup", extra, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Shows at most one dialog: a call while one is up does nothing. Back is swallowed and outside
     * taps do not cancel it. Confirming opens the app's permission settings and writes pref 63 as
     * 1; dismissing clears the field so a later call can show it again.
     */
    private void showPermissionDialog() {
        if (mPermissionDialog == null) {// 避免重复弹出权限提示框
            mPermissionDialog = new PermissionDialog(getContext());
            mPermissionDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsNavigator.openPermissionSettings(getActivity());
                    AppContainer.getInstance().getDefaultPrefs().setInt(63, 1);
                }
            });
            mPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            mPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mPermissionDialogShowing = false;
                    mPermissionDialog = null;// 关闭授权dialog时，将dialog对象置空
                }
            });
            mPermissionDialog.setCanceledOnTouchOutside(false);
            mPermissionDialog.setTitleText(getString(R.string.str_camera_permission_closed));
            mPermissionDialog.setMessageText(getString(R.string.str_open_camera_perm));
            mPermissionDialog.show();
            mPermissionDialogShowing = true;
            final Map<String, String> extra = new HashMap<>();
            extra.put("permission", "camera");
            Analytics.logEvent("show_target_own_popup", extra, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
        }

    }


    /**
     * Handles only the result for REQUEST_CODE. OK opens the permission settings and writes pref
     * 63 as 1; any other result turns off further prompts and writes 0. Either way, the dialog no
     * longer counts as shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle whatIsThis) {
        super.onActivityResult(requestCode, resultCode, data, whatIsThis);
        if (REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                SettingsNavigator.openPermissionSettings(getActivity());
                AppContainer.getInstance().getDefaultPrefs().setInt(63, 1);
                final Map<String, String> extra = new HashMap<>();
                extra.put("permission", "camera");
                Analytics.logEvent("click_allow_own_popup", extra, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
            } else {
                mShowPermissionPrompt = false;
                AppContainer.getInstance().getDefaultPrefs().setInt(63, 0);
            }
            mPermissionDialogShowing = false;
        }
    }

    protected void setFaceDetectPaused(boolean pause) {
        mFaceDetectPaused = pause;
    }

    protected boolean isCameraOpened() {
        return mCameraOpened;
    }

    /**
     * The empty methods from here to onGestureReset are hooks for subclasses; the tap hooks return
     * false, which leaves the touch unhandled.
     */
    protected void onCameraOpening() {
    }

    protected void onCameraOpened() {
    }

    protected void onCameraOpenFailed() {
    }

    protected void onFirstFrameReady() {
    }

    protected boolean onSingleTapEvent(MotionEvent e) {
        return false;
    }

    protected boolean onTouchEffectTap(MotionEvent e) {
        return false;
    }

    protected void onTapOnPreview() {
    }

    protected void onScaleChanged(float factor) {

    }

    protected void onSlideStart() {

    }

    protected void onSlideEnd() {

    }

    protected void onActionUp() {

    }

    protected void onPinchBegin() {

    }

    protected void onPinchEnd() {

    }

    protected void onGestureReset() {

    }

    private void stopCameraPreviewInternal() {
        releaseCamera(false);
    }

    /**
     * The steps run in order: hooks first, then the first-frame flag is cleared, then the manager
     * stops. With isDestroy, the view is unpaused, taken out of the container and dropped, so the
     * next open builds a new one. Otherwise it is only paused. onResumeFinished then clears
     * mActionForbidden.
     */
    protected void releaseCamera(boolean isDestroy) {
        onCameraStopping();
        mFirstFrameReceived = false;
        onGestureReset();

        if (mCameraManager != null) {
            mCameraManager.stop();
        }

        if (isDestroy) {
            FuPi.setOnTouchCommondListener(null);
            CameraViewHelper.INSTANCE.setPaused(mFuCameraView, false);
            mGpuImageContainer.removeView((View) mFuCameraView);
            mFuCameraView = null;
        } else {
            CameraViewHelper.INSTANCE.setPaused(mFuCameraView, true);
        }
        onResumeFinished();
    }

    /**
     * One device model, matched by Build.MODEL, uses pauseForModel and sets mPausedForModel; other
     * devices pause and then stop the controller. Without a controller, nothing happens.
     */
    protected void pauseCameraPreview() {
        CameraController controller = CameraViewHelper.INSTANCE.getController(mFuCameraView);
        if (controller != null) {
            String name = Build.MODEL;
            // MIX 2S 使用单独的暂停方式
            if (name != null && name.equalsIgnoreCase("MIX 2S")) {
                mPausedForModel = true;
                controller.pauseForModel();
            } else {
                controller.pause();
                controller.stop();
            }
        }
    }

    /**
     * Reverses the matching pause: the model-specific resume when the flag is set (clearing it),
     * otherwise a plain resume.
     */
    protected void resumeCameraPreview() {
        CameraController controller = CameraViewHelper.INSTANCE.getController(mFuCameraView);
        if (controller != null) {
            if (mPausedForModel) {
                mPausedForModel = false;
                controller.resumeForModel();
            } else {
                controller.resume();
            }
        }
    }

    protected void onResumeFinished() {
        mActionForbidden = false;
    }

    /**
     * The effect data goes to the core at once, on the calling thread. The tip is shown on the
     * main thread, with its duration in seconds turned into ms, so 3 becomes 3000.
     */
    @Override
    public void onShowTip(int id, final String tip, final int tipType, final int duration, String effectData, FilterTip filterTip) {
        if (mFuCameraView != null && mFuCameraView.getFuCameraCore() != null) {
            mFuCameraView.getFuCameraCore().setEffectData(effectData);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipText = tip;
                mTipType = tipType;
                showTip(duration * 1000);
            }
        });
    }

    /**
     * Starts from an invisible empty text. A tip with no text, or one arriving while mCanShowTip
     * is false or tips are hidden, hides both text and icon. Types 10, 13, 15 and 11 show only an
     * icon; any other type shows the text. The timer starts on every call, so showTip(1500) fades
     * after 1.5 s even when nothing was shown.
     */
    protected void showTip(int duration) {
        mOpenMouthText.setText("");
        mOpenMouthText.setVisibility(View.INVISIBLE);
        if (CommonUtil.isEmpty(mTipText) || !mCanShowTip || mHideTip) {
            mOpenMouthText.setText("");
            mOpenMouthText.setVisibility(View.INVISIBLE);
            mOpenMouthIcon.setVisibility(View.INVISIBLE);
        } else {
            if (mNoFaceText != null) {
                mNoFaceText.setVisibility(View.GONE);
                mNoFaceText.clearAnimation();
            }
            if (mTipType == 10) {
                mOpenMouthIcon.setVisibility(View.VISIBLE);
                mOpenMouthIcon.setImageResource(R.drawable.palms_to_the_screen_open);
            } else if (mTipType == 13) {
                mOpenMouthIcon.setVisibility(View.VISIBLE);
                mOpenMouthIcon.setImageResource(R.drawable.hands_palm_upward);
            } else if (mTipType == 15) {
                mOpenMouthIcon.setVisibility(View.VISIBLE);
                mOpenMouthIcon.setImageResource(R.drawable.single_hand_than_xinxin);
            } else if (mTipType == 11) {
                mOpenMouthIcon.setVisibility(View.VISIBLE);
                mOpenMouthIcon.setImageResource(R.drawable.turn_up_the_thumb);
            } else {
                mOpenMouthText.setText(mTipText);
                mOpenMouthText.setVisibility(View.VISIBLE);
                mOpenMouthIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (mTipTimer == null) {
            mTipTimer = new FrameTimer(Looper.getMainLooper(), mTipCallbackTimer);
        }
        mTipTimer.start(duration);
    }

    /**
     * When a current effect exists, the chain is a ComposedFilterGroup of the chain from
     * buildEffectFilters and that effect's group, and the intensity is the larger of the two (2
     * and 5 give 5). Without one, the built chain is used alone and also sets mBeautyDisabled.
     * Either way, onBeforeFilterApply, setFilterGroup and updateEffectState then run in that
     * order.
     */
    protected void applyEffectFilters() {
        EffectState newState = buildCurrentEffect();
        EffectState oldState;
        // If the current effect is unavailable, the sticker is dropped (-413); if the chosen
        // sticker itself is unavailable, -413 is built instead.
        if (newState != null) {
            if (newState.unavailable) {
                oldState = buildEffectFilters(-413);
            } else {
                oldState = buildEffectFilters(mEffectId);
            }

            if (oldState.unavailable) {
                oldState = buildEffectFilters(-413);
            }

            mFilterGroup = new ComposedFilterGroup(oldState.filterGroup, newState.filterGroup);
            mIntensity = Math.max(oldState.intensity, newState.intensity);
            mTipText = oldState.tipText;
            mTipType = oldState.tipType;
        } else {
            oldState = buildEffectFilters(mEffectId);

            mFilterGroup = oldState.filterGroup;
            mIntensity = oldState.intensity;
            mTipText = oldState.tipText;
            mTipType = oldState.tipType;
            mBeautyDisabled = oldState.beautyDisabled;
        }

        // The auto-focus flag of the built chain decides whether updateEffectState can mark the
        // effect active.
        mFilterEnabled = oldState.canAutoFocus;

        onBeforeFilterApply();
        setFilterGroup(mFilterGroup, mIntensity, mTipText, mFilterType);
        updateEffectState();
        refreshFilterType();
        // A 1.5 s tip is shown only when the final chain is a DefaultFilterGroup.
        if (mFilterGroup instanceof DefaultFilterGroup) {
            showTip(1500);
        }
    }

    protected void onBeforeFilterApply() {
    }

    /**
     * Does nothing without a camera view. Unless mEffectId is 3, the effect data sent to the core
     * is the chain's distinct filter keys joined with no separator, in hash-set order: keys A, B,
     * A give AB or BA.
     */
    protected void updateEffectState() {
        if (mFuCameraView != null) {
            FuCameraCore core = mFuCameraView.getFuCameraCore();
            if (3 != mEffectId) {
                final List<GpuImageFilter> filters = mFilterGroup.getFilters();
                final HashSet<String> set = new HashSet<>(filters.size());
                for (GpuImageFilter filter : filters) {
                    set.add(filter.getKey());
                }

                StringBuilder builder = new StringBuilder();
                for (String item : set) {
                    builder.append(item);
                }
                core.setEffectData(builder.toString());
            }

            // No sticker, no current effect and no deform filter leave the effect inactive.
            // Otherwise the effect is active only when the chain allows auto focus and there is no
            // deform filter, and in that case the time is noted.
            if (mEffectId == -413 && !mHasDeformFilter && mCurrentEffectId == -413) {
                mEffectActive = false;
            } else if (mFilterEnabled && !mHasDeformFilter) {
                mEffectActive = true;
                mLastFilterTime = System.currentTimeMillis();
            } else {
                mEffectActive = false;
            }

        }
    }

    /**
     * Returns null while mCurrentEffectId is -413. Otherwise the effect comes from the download
     * db, and a filter that is not already a toggle group is wrapped in a new DefaultFilterGroup.
     */
    protected EffectState buildCurrentEffect() {
        EffectState state = null;
        if (-413 != mCurrentEffectId) {
            state = new EffectState();
            EffectData data = loadEffectData(mCurrentEffectId, 1);
            state.intensity = data.intensity;
            state.tipText = data.tipText;
            state.unavailable = data.unavailable;
            state.tipType = data.tipType;
            state.canAutoFocus = data.canAutoFocus;

            FilterGroup group;
            if (data.filter instanceof ToggleFilterGroup) {
                group = (FilterGroup) data.filter;
            } else {
                group = new DefaultFilterGroup();
                group.addFilter(data.filter);
            }
            state.filterGroup = group;
        }
        return state;
    }

    /**
     * dbType 1 reads the download db; any other value reads the resource db. A missing record
     * yields the defaults (no filter, intensity 5), and each found record sets mIsStickerEffect.
     * The value FilterLoader.resolveIntensity returns picks the loader in createFilter and ends up
     * in resultCode; resultCode stays 0 only if resolving itself threw.
     */
    protected EffectData loadEffectData(long effectId, int dbType) {
        EffectData data = new EffectData();

        EffectStorage db;
        if (dbType == 1) {
            db = AppContainer.getInstance().getEffectDownloadDb();
        } else {
            db = AppContainer.getInstance().getEffectResDb();
        }

        EffectInfo record = db.findById(effectId);
        if (record != null) {
            mIsStickerEffect = (record.getEffectFlag() == 1);

            boolean success = false;
            int intensity = 0;
            try {
                intensity = FilterLoader.resolveIntensity(record.getFilePath(), effectId);
                // Built with enabled false, so toggle and Pi groups follow mNeedUpdateFilter and
                // FaceMarker filters stay in.
                createFilter(intensity, effectId, record.type, record.getFilePath(), data, false);
                success = true;
            } catch (IOException e) {
                Logger.e("CuteCameraFragment", "read effect filter data failed, " + e.getMessage());
                data.fileUri = null;
            } catch (JSONException e) {
                Logger.e("CuteCameraFragment", "parse effect filter data failed, " + e.getMessage());
                data.fileUri = null;
            }
            // On a read or parse failure the record is reset (state 0, empty path, flag 0) and
            // written back to the db, so the effect is not treated as loaded next time. A plain
            // GpuImageFilter stands in for the effect.
            if (!success) {
                record.setState(0);
                record.setFilePath("");
                record.setFlag(0);
                db.update(record);
                data.filter = new GpuImageFilter();
                onEffectFiltersLoaded();
            }
            data.resultCode = intensity;
        }
        return data;
    }

    protected void onEffectFiltersLoaded() {
    }

    /**
     * Kinds 1 to 9 each build a different filter from the file at path; any other kind leaves
     * data.filter as it was. Kinds 6 to 8 use fixed intensities (2, 5 and 2) and no tip. Kind 4
     * also sets the tip type and the auto-focus flag, and kind 9 sets the auto-focus flag.
     */
    private GpuImageFilter createFilter(int intensity, long effectId, int type, String path, EffectData data, boolean enabled)
            throws IOException, JSONException {
        if (intensity == 1) {
            ColorFilterConfig colorFilterConfig = FilterLoader.loadBasicFilter(path);
            data.filter = new ColorFilter(path, colorFilterConfig);
            data.tipText = colorFilterConfig.getTipText();
            data.intensity = colorFilterConfig.getIntensity();
        } else if (intensity == 2) {
            FilterConfig filterConfig = FilterLoader.loadConfigFile(path, FilterLoader.readFilterConfig(path));
            FilterConfig realConfig = EffectResolver.getInstance().resolve(effectId, filterConfig);
            data.filter = FilterFactory.create(AppContainer.getInstance().getContext().getAssets(), path, realConfig);
            data.intensity = realConfig.getIntensity();
            data.tipText = realConfig.getTipText();
        } else if (intensity == 3) {
            StyleFilterConfig styleFilterConfig = FilterLoader.loadStyleFilter(path);
            data.filter = new StyleFilter(path, styleFilterConfig);
            data.tipText = styleFilterConfig.getTipText();
            data.intensity = styleFilterConfig.getIntensity();
        } else if (intensity == 4) {
            FilterConfig filterConfig = FilterLoader.loadEffectConfig(path);
            FilterConfig realConfig = EffectResolver.getInstance().resolve(effectId, filterConfig);

            // The toggle group is on when enabled is passed, or when no editor filter has taken
            // over.
            ToggleFilterGroup group = (ToggleFilterGroup) FilterFactory.create(AppContainer.getInstance().getContext().getAssets(), path, realConfig);
            group.setEnabled(enabled || !mNeedUpdateFilter);

            data.filter = (GpuImageFilter) group;
            data.intensity = realConfig.getIntensity();
            data.tipText = realConfig.getTipText();
            data.canAutoFocus = realConfig.autoFocus;

            Map<Integer, FilterConfig.Item> items = realConfig.groupMap.get(realConfig.groupKey);
            Iterator<Map.Entry<Integer, FilterConfig.Item>> iter;
            // The tip type is the first key the item map's iterator yields for the group key, or
            // -1 when the map is missing or empty; a map of {12: item} gives 12.
            if (items != null && (iter = items.entrySet().iterator()).hasNext()) {
                data.tipType = iter.next().getKey();
            } else {
                data.tipType = -1;
            }
            // Only an enabled build drops the FaceMarker filters.
            if (enabled) {
                group.removeByClass(FaceMarker.class);
            }
        } else if (intensity == 5) {
            ScrollFilterConfig config = FilterLoader.loadScrollFilter(path);
            data.filter = new ScrollFilter(path, config);
            data.intensity = config.getIntensity();
            data.tipText = config.getTipText();
        } else if (intensity == 6) {
            data.filter = new BlankFilter();
            data.intensity = 2;
            data.tipText = "";
        } else if (intensity == 7) {
            data.filter = new PassthroughFilter();
            data.intensity = 5;
            data.tipText = "";
        } else if (intensity == 8) {
            data.filter = FilterLoader.loadAssetFilter(path, AppContainer.getInstance().getContext().getAssets());
            data.intensity = 2;
            data.tipText = "";
        } else if (intensity == 9) {
            PiConfig piConfig = FilterLoader.loadPiFilterConfig(path);
            PiFilterHolder holder = new PiFilterHolder((int) effectId, type, AppContainer.getInstance().getContext().getAssets(), path, piConfig);
            // Pi sticker holders load disabled while the editor filter has taken over.
            if (mNeedUpdateFilter) {
                holder.setEnabled(false);
            } else {
                holder.setEnabled(true);
            }

            data.filter = holder;
            data.tipText = "";
            data.canAutoFocus = piConfig.autoFocus;
        }

        return data.filter;
    }

    /**
     * Builds a fresh KeyedFilterGroup. Key 1 holds the shared base filter; then each enabled item
     * is mapped from its slot to a chain key and built. The sticker (key 3) or the editor filter
     * (key 5) follows, then the deform, leg, reshape and face-shape filters. Stats are reset first
     * and filled as filters are added, and items whose filter fails to build are skipped.
     */
    protected EffectState buildEffectFilters(long effectId) {
        CameraStats.getInstance().reset();

        final EffectState state = new EffectState();
        final KeyedFilterGroup group = new KeyedFilterGroup();

        if (mBaseFilter == null) {
            mBaseFilter = new BaseGroupFilter();
            mBaseFilter.setType(5);
        }

        group.put(1, mBaseFilter); // 基础滤镜

        if (mFilterType == 1) {
            FaceShapeFilter deformFaceFilter = new FaceShapeFilter();
            group.put(2, deformFaceFilter);
            deformFaceFilter.setType(5);
        }

        // Category 1 slots 3, 13, 14, 4 and 18 go to keys 4, 20, 21, 8 and 22. Category 2 goes
        // through classifyBeautyItem, category 3 goes to key 10, and category 10 slot 15 goes to
        // key 3. A later item for the same key replaces an earlier one.
        SparseArray<EffectItem> slots = new SparseArray<>(mEffectItems.size());
        for (int index = 0; index < mEffectItems.size(); index++) {
            EffectItem item = mEffectItems.valueAt(index);
            if (item != null && item.enabled) {
                switch (item.category) {
                    case 1:
                        if (item.slot == 3) {
                            slots.put(4, item);
                        } else if (item.slot == 13) {
                            slots.put(20, item);
                        } else if (item.slot == 14) {
                            slots.put(21, item);
                        } else if (item.slot == 4) {
                            slots.put(8, item);
                        } else if (item.slot == 18) {
                            slots.put(22, item);
                        }
                        break;
                    case 2:
                        classifyBeautyItem(slots, item);
                        break;
                    case 3:
                        slots.put(10, item);
                        break;
                    case 10:
                        if (item.slot == 15) {
                            slots.put(3, item);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        EffectItem beautyItem = slots.get(4);
        if (beautyItem != null) {
            group.put(4, createBeautyFilter(beautyItem));
            Logger.i("CuteCameraFragment", "use beauty " + beautyItem.resId);
            CameraStats.getInstance().put("smooth_id", beautyItem.resId);
        }

        EffectItem whiteningItem = slots.get(22);
        if (whiteningItem != null) {
            try {
                group.put(22, createWhiteningFilter(whiteningItem));
                Logger.i("CuteCameraFragment", "use filter " + whiteningItem.resId);
            } catch (Exception e) {
                Logger.e("CuteCameraFragment", "parse new filter error", e);
            }
        }

        EffectItem complexionItem = slots.get(20);
        if (complexionItem != null) {
            GpuImageFilter complexionFilter = createInternalFilter(complexionItem, "Internal_Complexion");
            if (complexionFilter != null) {
                group.put(20, complexionFilter);
            }
        }

        EffectItem filterItem = slots.get(10);
        if (filterItem != null) {
            try {
                group.put(10, createEditorFilter(filterItem));
                Logger.i("CuteCameraFragment", "use filter " + filterItem.resId);
            } catch (Exception e) {
                Logger.e("CuteCameraFragment", "parse new filter error", e);
            }
        }

        EffectItem lipsItem = slots.get(13);
        if (lipsItem != null) {
            GpuImageFilter lipsFilter = createInternalFilter(lipsItem, "Internal_Lips");
            if (lipsFilter != null) {
                group.put(13, lipsFilter);
                CameraStats.getInstance().put("lipstick_id", lipsItem.resId);
            }
        }

        // 腮红
        EffectItem blushersItem = slots.get(14);
        if (blushersItem != null) {
            GpuImageFilter blushersFilter = createInternalFilter(blushersItem, "Internal_Blusher");
            if (blushersFilter != null) {
                group.put(14, blushersFilter);
                CameraStats.getInstance().put("blusher_id", blushersItem.resId);
            }
        }

        // 五官调节
        EffectItem adjustmentItem = slots.get(16);
        if (adjustmentItem != null) {
            GpuImageFilter adjustmentFilter = createInternalFilter(adjustmentItem, "Internal_Features");
            if (adjustmentFilter != null) {
                group.put(16, adjustmentFilter);
                CameraStats.getInstance().put("facial_id", adjustmentItem.resId);
            }
        }

        // 眉毛
        EffectItem eyebrowItem = slots.get(15);
        if (eyebrowItem != null) {
            GpuImageFilter eyebrowFilter = createInternalFilter(eyebrowItem, "Internal_Brow");
            if (eyebrowFilter != null) {
                group.put(15, eyebrowFilter);
                CameraStats.getInstance().put("eyebrow_id", eyebrowItem.resId);
            }
        }

        // The editor filter replaces the sticker only for effect 0 with the sticker-config pref
        // on, and only when one loads. It goes to key 5 and is handed to mFilterManager for
        // tuning.
        boolean skipSticker = false;
        GpuImageFilter stickerFilter;
        if (effectId == 0 && "true".equals(PrefUtils.getString("pref_show_sticker_config"))
                && (stickerFilter = loadEditorFilter(state)) != null) {
            group.put(5, stickerFilter);
            mFilterManager.setFilter(stickerFilter);
            skipSticker = true;
        }

        Pair<GpuImageFilter, Boolean> res = null;
        if (!skipSticker) {
            // filter for Sticker Effect
            res = loadStickerFilter(effectId, state);
            // The sticker is read from the resource db. A loaded one sits at key 3, sets the
            // key-10 filter's active state from mNeedUpdateFilter, and clears the deform flag
            // before the deform filter below may set it again.
            if (res.first != null) {
                group.put(3, res.first);
                CameraStats.getInstance().put("sticker_id", effectId);
                applyFilterParams(group);
                mHasDeformFilter = false;
            }
        }

        // deform
        if (res != null) {
            // The deform filter is added only on the sticker path, not when the editor filter took
            // over.
            EffectItem deformItem = slots.get(8);
            if (deformItem != null) {
                GpuImageFilter deformFilter = createDeformFilter(deformItem);
                if (deformFilter != null) {
                    group.put(8, deformFilter);
                    CameraStats.getInstance().put("reshape_id", deformItem.resId);
                    Logger.i("CuteCameraFragment", "use distortion " + deformItem.resId);
                }
            }
        }

        // leg filter
        EffectItem legItem = slots.get(21);
        if (legItem != null) {
            GpuImageFilter legFilter = createLegFilter(legItem);
            if (legFilter != null) {
                group.put(21, legFilter);
            }
        }

        // Skipped when the runtime class's direct superclass is named VoipVideoFragment.
        if (DeviceCompat.gpuConfig.filterEnabled) {
            final Class<?> cls = getClass().getSuperclass();
            if (cls == null || !cls.getSimpleName().equals("VoipVideoFragment")) {
                if (mReshapeFilter == null) {
                    mReshapeFilter = new ReshapeFilter();
                }
                mReshapeFilter.setEnabled(DeviceCompat.gpuConfig.filterEnabled);
                mReshapeFilter.setValue(DeviceCompat.gpuConfig.filterValue);
                group.put(9, mReshapeFilter);
            }
        }

        if (mFilterType == 2) {
            group.put(11, new FaceShapeFilter());
        }
        // Sticker tips reach this page through the listener on key 3.
        group.setListener(3, CuteCameraFragment.this);
        state.filterGroup = group;
        Logger.d("CuteCameraFragment", "updatefilter filter count: " + group.size());

        // An intensity of 0 from the loaded effect is raised to 5 when login config 20190 is 1 and
        // the preview is not HD.
        if (state.intensity == 0 && AppContainer.getInstance().getLoginInfo().getConfig().getInt(20190, 0) == 1 && !isHdPreview()) {
            state.intensity = 5;
        }

        return state;
    }

    /**
     * Makeup slots 6, 7, 8 and 9 go to keys 13 (lips), 14 (blusher), 15 (brows) and 16 (features);
     * any other slot goes to key 8, the deform key.
     */
    private void classifyBeautyItem(SparseArray<EffectItem> slots, EffectItem item) {
        switch (item.slot) {
            case 6:
                slots.put(13, item);
                break;
            case 7:
                slots.put(14, item);
                break;
            case 8:
                slots.put(15, item);
                break;
            case 9:
                slots.put(16, item);
                break;
            default:
                slots.put(8, item);
                break;
        }
    }

    /**
     * Prefers a Pi holder (key Internal_Filter, type 5) and falls back to a ResourceFilter built
     * from the item's shaders, with mType set to its category. The stored strength is applied, and
     * saved when the item's slot is the main slot. onFilterChanged gets the folder's last name
     * segment: a dir of a/b/warm gives warm, and a null dir gives an empty name.
     */
    private GpuImageFilter createEditorFilter(EffectItem item) throws JSONException, IOException {
        GpuImageFilter baseFilter = null;
        Filter strengthFilter = null;
        PiFilterHolder holder = loadPiFilter(item);
        if (holder != null) {
            PiFilter piFilter = holder.getPiFilter();
            strengthFilter = piFilter;
            piFilter.setKey("Internal_Filter");
            piFilter.setType(5);
            baseFilter = holder;
        }
        if (baseFilter == null) {
            final ResourceFilter resourceFilter = new ResourceFilter(item.resId, item.type,
                                            item.dir, item.vertexSrc, item.fragmentSrc, item.extra);
            strengthFilter = resourceFilter;
            resourceFilter.mType = item.category;
            baseFilter = resourceFilter;
        }
        if (strengthFilter != null) {
            StrengthManager manager = StrengthManager.getInstance();
            int strength = manager.get(strengthFilter.getId(), strengthFilter.getType());
            strengthFilter.setStrength(strength);
            if (item.slot == manager.getMainSlot()) {
                manager.save(strengthFilter);
            }
            onFilterChanged(item.type, item.dir, item.slot, strength, item.dir,
                    new FaceModeFilter(strengthFilter, new File(item.dir == null ? "" : item.dir).getName(), strength));
        }
        return baseFilter;
    }

    /**
     * Same steps as the editor filter, for beauty: a Pi holder keyed Internal_Beauty, or otherwise
     * a SkinFilter for a CustomEffectItem. Any other item gives null.
     */
    private GpuImageFilter createBeautyFilter(EffectItem item) {
        GpuImageFilter baseFilter = null;
        Filter strengthFilter = null;
        PiFilterHolder holder = loadPiFilter(item);
        if (holder != null) {
            PiFilter piFilter = holder.getPiFilter();
            strengthFilter = piFilter;
            piFilter.setKey("Internal_Beauty");
            piFilter.setType(3);
            baseFilter = holder;
        } else if (item instanceof CustomEffectItem) {
            CustomEffectItem cei = (CustomEffectItem)item;
            SkinFilter skinFilter;
            if (cei.hasCustomParams()) {
                skinFilter = new SkinFilter(item.resId, item.type,
                cei.paramA, cei.paramB, cei.paramC,
                cei.paramD, cei.paramE, cei.paramF);
            } else {
                skinFilter = new SkinFilter(item.resId, item.type);
            }
            strengthFilter = skinFilter;
            skinFilter.setType(3);
            skinFilter.mType = item.category;
            baseFilter = skinFilter;
        }
        if (strengthFilter != null) {
            StrengthManager manager = StrengthManager.getInstance();
            strengthFilter.setStrength(manager.get(strengthFilter.getId(), strengthFilter.getType()));
            if (item.slot == manager.getMainSlot()) {
                manager.save(strengthFilter);
            }
        }
        return baseFilter;
    }

    /**
     * Works like createBeautyFilter, with the Pi key Internal_WhiteningFilter; the result goes to
     * key 22.
     */
    private GpuImageFilter createWhiteningFilter(EffectItem item) {
        GpuImageFilter baseFilter = null;
        Filter strengthFilter = null;
        PiFilterHolder holder = loadPiFilter(item);
        if (holder != null) {
            PiFilter piFilter = holder.getPiFilter();
            strengthFilter = piFilter;
            piFilter.setKey("Internal_WhiteningFilter");
            piFilter.setType(3);
            baseFilter = holder;
        } else if (item instanceof CustomEffectItem) {
            CustomEffectItem cei = (CustomEffectItem)item;
            SkinFilter skinFilter;
            if (cei.hasCustomParams()) {
                skinFilter = new SkinFilter(item.resId, item.type,
                cei.paramA, cei.paramB, cei.paramC,
                cei.paramD, cei.paramE, cei.paramF);
            } else {
                skinFilter = new SkinFilter(item.resId, item.type);
            }
            strengthFilter = skinFilter;
            skinFilter.setType(3);
            skinFilter.mType = item.category;
            baseFilter = skinFilter;
        }
        if (strengthFilter != null) {
            StrengthManager manager = StrengthManager.getInstance();
            strengthFilter.setStrength(manager.get(strengthFilter.getId(), strengthFilter.getType()));
            if (item.slot == manager.getMainSlot()) {
                manager.save(strengthFilter);
            }
        }
        return baseFilter;
    }

    /**
     * The deform state is cleared first, so a failed load leaves no deform filter. On success, the
     * Pi filter gets the fourteen scales from DeformConfigLoader for the item's resId and becomes
     * mDeformFilter, the target of setDeformParams.
     */
    private GpuImageFilter createDeformFilter(EffectItem item) {
        mHasDeformFilter = false;
        mDeformFilter = null;
        PiFilterHolder holder = loadPiFilter(item);
        if (holder != null) {
            DeformConfigLoader.DeformConfig config = DeformConfigLoader.load(item.resId);
            PiFilter piFilter = holder.getPiFilter();
            piFilter.setParam("Internal_Deform_Eye", config.eyeScale);
            piFilter.setParam("Internal_Deform_Face", config.faceScale);
            piFilter.setParam("Internal_Deform_Chin", config.chinScale);
            piFilter.setParam("Internal_Deform_Nose", config.noseScale);
            piFilter.setParam("Internal_Deform_Forehead", config.foreheadScale);
            piFilter.setParam("Internal_Deform_CutFace", config.cutFaceScale);
            piFilter.setParam("Internal_Deform_SmallFace", config.smallFaceScale);
            piFilter.setParam("Internal_Deform_MovNose", config.movNoseScale);
            piFilter.setParam("Internal_Deform_ZoomMouth", config.zoomMouthScale);
            piFilter.setParam("Internal_Deform_CornerEye", config.cornerEyeScale);
            piFilter.setParam("Internal_Deform_MouthCorner", config.mouthCornerScale);
            piFilter.setParam("Internal_Deform_Zoom_Cheekbone", config.cheekboneScale);
            piFilter.setParam("Internal_Deform_Zoom_Jawbone", config.jawboneScale);
            piFilter.setParam("Internal_Deform_MovMouth", config.movMouthScale);

            // Each numeric id is bound to one named parameter: 90001 to Internal_Deform_Face,
            // 90004 to Internal_Deform_Eye, and so on up to 90014.
            piFilter.bindParamId(90001, "Internal_Deform_Face");
            piFilter.bindParamId(90002, "Internal_Deform_CutFace");
            piFilter.bindParamId(90003, "Internal_Deform_SmallFace");
            piFilter.bindParamId(90004, "Internal_Deform_Eye");
            piFilter.bindParamId(90005, "Internal_Deform_Nose");
            piFilter.bindParamId(90006, "Internal_Deform_Chin");
            piFilter.bindParamId(90007, "Internal_Deform_Forehead");
            piFilter.bindParamId(90008, "Internal_Deform_MovNose");
            piFilter.bindParamId(90009, "Internal_Deform_ZoomMouth");
            piFilter.bindParamId(90010, "Internal_Deform_MouthCorner");
            piFilter.bindParamId(90011, "Internal_Deform_CornerEye");
            piFilter.bindParamId(90012, "Internal_Deform_Zoom_Cheekbone");
            piFilter.bindParamId(90013, "Internal_Deform_Zoom_Jawbone");
            piFilter.bindParamId(90014, "Internal_Deform_MovMouth");

            mHasDeformFilter = true;
            mDeformFaceId = item.resId;
            mDeformFilter = piFilter;
        }
        return holder;
    }

    /**
     * Names the Pi filter, saves it to StrengthManager when the item's slot is the main slot, then
     * applies the stored strength; returns null when no Pi filter loads.
     */
    protected GpuImageFilter createInternalFilter(EffectItem item, String name) {
        PiFilterHolder holder = loadPiFilter(item);
        if (holder != null) {
            PiFilter piFilter = holder.getPiFilter();
            piFilter.setKey(name);
            StrengthManager manager = StrengthManager.getInstance();
            if (item.slot == manager.getMainSlot()) {
                manager.save(piFilter);
            }
            piFilter.setStrength(manager.get(piFilter.getId(), piFilter.getType()));
        }
        return holder;
    }

    /**
     * Same as createInternalFilter with the fixed key Internal_LegDistortion; the result goes to
     * key 21.
     */
    protected GpuImageFilter createLegFilter(EffectItem item) {
        PiFilterHolder holder = loadPiFilter(item);
        if (holder != null) {
            PiFilter piFilter = holder.getPiFilter();
            piFilter.setKey("Internal_LegDistortion");
            StrengthManager manager = StrengthManager.getInstance();
            if (item.slot == manager.getMainSlot()) {
                manager.save(piFilter);
            }
            piFilter.setStrength(manager.get(piFilter.getId(), piFilter.getType()));
        }
        return holder;
    }

    /**
     * Looks for a params file in the item's folder, and only JSON with type pi2 gives a holder.
     * Other types, a missing file or folder, and any exception while reading or parsing all yield
     * null, with a log for all but the first case.
     */
    private PiFilterHolder loadPiFilter(EffectItem item) {
        try {
            String path = resolveFilterPath(item.resId, item.dir);
            File paramsFile = new File(path, "params");
            if (paramsFile.exists()) {
                String json = FileUtils.readAll(new FileInputStream(paramsFile), true);
                JSONObject obj = new JSONObject(json);
                final String version = obj.optString("type");
                if ("pi2".equals(version)) {
                    PiConfig config = FilterLoader.loadPiFilterConfig(path);
                    return new PiFilterHolder(item.resId, item.type,
                            AppContainer.getInstance().getContext().getAssets(), path, config);
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    Logger.e("CuteCameraFragment", "filter id:" + item.resId + ", params.txt not exists...");
                } else {
                    Logger.e("CuteCameraFragment", "filter id:" + item.resId + ", directory:" + path + " is empty");
                }
            }
        } catch (Exception e) {
            Logger.e("CuteCameraFragment", "parse data in data2PiFilter failed, errMsg: " + e.getMessage());
        }
        return null;
    }

    private String resolveFilterPath(int filterId, String rootPath) {
        return rootPath;
    }

    // create a filter imported from the Editor
    private GpuImageFilter loadEditorFilter(EffectState state) {
        // A FilterConfig gives a filter group with intensity 5 and no tip. An EffectConfig gives
        // an EffectFilter with its own tip and level, plus a resource URI and auto-switch when
        // resName is set. No editor filter, or another config type, gives null.
        FilterGroup filter = null;
        Pair<String, Object> res = EditorConfig.getEditorFilter();
        if (res != null) {
            Uri fileUri = null;
            boolean autoSwitch = false;
            if (res.second instanceof FilterConfig) {
                filter = FilterFactory.create(AppContainer.getInstance().getContext().getAssets(),
                        res.first, (FilterConfig) res.second);
                state.intensity = 5;
                state.tipText = "";
            } else if (res.second instanceof EffectConfig) {
                EffectConfig config = (EffectConfig) res.second;
                filter = new EffectFilter(res.first, config);
                if (!CommonUtil.isEmpty(config.resName)) {
                    fileUri = Uri.parse(res.first + "/" + config.resName);
                }
                autoSwitch = config.isSticky;
                state.tipText = config.tipLabel;
                state.intensity = config.levelValue;
            }

            if (fileUri != null) {
                filter.setUri(fileUri);
                filter.setAutoSwitch(autoSwitch);
            }
        }
        return (GpuImageFilter) filter;
    }

    /**
     * Copies the loaded state into state. The Boolean is true only when the effect is not -413 and
     * resultCode is not 2. A group that loads disabled sets mNeedUpdateFilter; a Pi holder is
     * saved to StrengthManager when the main slot is 15 and passed to onPiFilterLoaded.
     */
    private Pair<GpuImageFilter, Boolean> loadStickerFilter(long effectId, EffectState state) {
        final int dbType = 0;
        EffectData data = loadEffectData(effectId, dbType);
        state.intensity = data.intensity;
        state.tipText = data.tipText;
        state.tipType = data.tipType;
        state.unavailable = data.unavailable;
        state.beautyDisabled = data.beautyDisabled;
        state.canAutoFocus = data.canAutoFocus;

        int filterLevel = 0;
        if (effectId == -413 || data.resultCode == 2) {
            filterLevel = 1;
        }
        // Only groups are checked for a disabled state or a Pi holder; plain filters pass straight
        // through.
        if (data.filter instanceof FilterGroup) {
            if (!((FilterGroup) data.filter).isEnabled()) {
                mNeedUpdateFilter = true;
            }

            if (data.filter instanceof PiFilterHolder) {
                final PiFilter piFilter = ((PiFilterHolder) data.filter).getPiFilter();
                StrengthManager manager = StrengthManager.getInstance();
                if (15 == manager.getMainSlot()) {
                    manager.save(piFilter);
                }
                onPiFilterLoaded(piFilter, effectId);
            }
        }

        return new Pair<GpuImageFilter, Boolean>(data.filter, (filterLevel == 0) ? true : false);
    }

    protected void onPiFilterLoaded(PiFilter piFilter, long effectId) {
    }

    /**
     * Runs the open on the calling thread, after making an existing view visible.
     */
    public void onCameraEventSetup() {
        if (mFuCameraView != null) {
            ((View) mFuCameraView).setVisibility(View.VISIBLE);
        }
        mOpenCameraRunnable.run();
    }

    public void setZoom(float factor) {
        CameraViewHelper.INSTANCE.setZoomLevel(mFuCameraView, factor);
    }

    /**
     * Focus uses raw screen coordinates measured against the container size, and runs only when
     * canTouchFocus allows it.
     */
    public void focusAt(MotionEvent e) {
        if (canTouchFocus()) {
            Point size = new Point((int) e.getRawX(), (int) e.getRawY());

            CameraViewHelper.INSTANCE.focusAt(mFuCameraView, size, mGpuImageContainer.getWidth(), mGpuImageContainer.getHeight());
        }
    }

    /**
     * Metering runs, and is logged, only when the page allows it and the opened camera reports
     * metering support.
     */
    public void meterAt(MotionEvent e) {
        if (isMetering()) {
            CameraViewHelper.INSTANCE.meterAt(mFuCameraView, (int) e.getRawX(), (int) e.getRawY(), mGpuImageContainer.getWidth(), mGpuImageContainer.getHeight());
            Analytics.logEvent("touch_auto_metring");
        }
    }

    public void setFocusMode(boolean focus) {
        CameraViewHelper.INSTANCE.setFocusMode(mFuCameraView, focus);
    }

    public void setExposureLock(boolean locked) {
        CameraViewHelper.INSTANCE.setExposureLocked(mFuCameraView, locked);
    }

    /**
     * True turns off every PiFilter in the main list whose type is not 3, 15 or 5, and false turns
     * them back on; other filters are left alone. A missing chain or list is ignored.
     */
    public void setFiltersBypass(boolean enabled) {
        if (mFilterGroup == null) {
            return;
        }
        List<GpuImageFilter> filters = mFilterGroup.getFilters();
        if (filters == null) {
            return;
        }
        for (GpuImageFilter baseFilter : filters) {
            if (baseFilter instanceof PiFilter) {
                int type = ((PiFilter)baseFilter).getType();
                if (type != 3 && type != 15 && type != 5) {
                    baseFilter.setActive(!enabled);
                }
            }
        }
    }

    /**
     * Hiding also clears the no-face text; showing again does not bring it back.
     */
    public void setTipHidden(boolean tipHidden) {
        mTipHidden = tipHidden;
        if (mTipHidden && mNoFaceText != null) {
            mNoFaceText.setVisibility(View.GONE);
            mNoFaceText.clearAnimation();
        }
    }

    public void setFaceTipHidden(boolean faceTipHidden) {
        mHideTip = faceTipHidden;
    }

    protected void onFaceDetectChanged() {
    }

    protected void onFaceStatusChanged(boolean effectActive) {
    }

    /**
     * On show, tips are allowed again, FuPi sends its tips to this page, and the chain resumes
     * once the view is ready.
     */
    @Override
    protected void onPageShown() {
        super.onPageShown();

        setTipHidden(false);
        setFaceTipHidden(false);
        FuPi.setOnShowTipsListener(this);

        CameraViewHelper.INSTANCE.runWhenReady(mFuCameraView, new Runnable() {
            @Override
            public void run() {
                if (mFilterGroup != null) {
                    mFilterGroup.resume();
                }
            }
        });

        // The camera starts only in the foreground. If starting the existing view fails, the
        // camera is reset and reopened; with no view a new one is built.
        if (AppContainer.getInstance().isForeground()) {
            if (mFuCameraView != null) {
                if (!CameraViewHelper.INSTANCE.startCamera(mFuCameraView)) {
                    Logger.i("CuteCameraFragment", "initCamera by start failed~~");
                    CameraViewHelper.INSTANCE.resetCamera();
                    onCameraEventSetup();
                } else {
                    if (mCameraManager != null) {
                        mCameraManager.start();
                    }
                    // the restarted preview tells its first frame again, as an opened one does
                    listenForFirstFrame(null);
                }
            } else {
                Logger.i("CuteCameraFragment", "initCamera by no fucamera view~~");
                onCameraEventSetup();
            }
        }
    }

    private void listenForFirstFrame(final Runnable fadeRunnable) {
        // The listener removes itself on the first preview frame, so
        // the page's first frame (GenericEvent) is told once and the
        // capture view, if any, fades out over 300 ms and is removed.
        CameraViewHelper.INSTANCE.setFrameListener(mFuCameraView, new PreviewFrame.Listener() {
            @Override
            public void onFrameAvailable(byte[] data, int imgFormat, int rotation) {
                CameraViewHelper.INSTANCE.setFrameListener(mFuCameraView, null);
                EventBus.getInstance().post(new GenericEvent());
                if (fadeRunnable != null) {
                    ((View) mFuCameraView).post(fadeRunnable);
                }
            }
        });
    }

    /**
     * On leaving, the chain is paused once the view is ready and tips are hidden; the launch-time
     * report is sent whenever TimeMonitor has data.
     */
    @Override
    protected void onPageChanged(PageState state) {
        super.onPageChanged(state);
        CameraViewHelper.INSTANCE.runWhenReady(mFuCameraView, new Runnable() {
            @Override
            public void run() {
                if (mFilterGroup != null) {
                    mFilterGroup.pause();
                }
            }
        });

        setTipHidden(true);
        setFaceTipHidden(true);

        HashMap<String, Object> data = TimeMonitor.buildFirstFrameReport();
        if (data != null) {
            Analytics.reportEvent("launch_app_time", data, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
        }
    }

    protected boolean isFrontCamera() {
        return mUseFrontCamera;
    }

    protected void onPreviewSizeChanged() {

    }

    /**
     * Builds the view only when none exists, giving its core the preview size, the detect config
     * and the surface callback. The container is emptied and the view is added at index 0, filling
     * it.
     */
    protected void createPreviewView(Point size) {
        if (mFuCameraView == null) {
            mFuCameraView = new FuCameraView(getActivity());
            mFuCameraView.getFuCameraCore().setPreviewSize(size.x, size.y);
            mFuCameraView.getFuCameraCore().setDetectListener(new DisplayConfig());
            mFuCameraView.getFuCameraCore().setEffect(mFuCameraListener);

            onPreviewSizeChanged();

            mFuCameraView.setFaceDetectListener(mFaceDetectListener);
            mGpuImageContainer.removeAllViews();
            mGpuImageContainer.addView((View) mFuCameraView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        }
    }

    /**
     * Saves the resId of the first makeup (category 2) item in slot order; null or empty input
     * saves nothing.
     */
    void saveSelectedSticker(SparseArray<EffectItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            EffectItem item = items.valueAt(i);
            if (item != null && item.category == 2) {
                ScreenUtils.saveStickerId(item.resId);
                break;
            }
        }
    }

    protected boolean canTouchFocus() {
        return mCanTouchFocus;
    }

    /**
     * False when metering is off for the page or no camera info is available.
     */
    protected boolean isMetering() {
        boolean metering = false;
        if (mCanMeter) {
            CameraInfo cameraInfo = CameraViewHelper.INSTANCE.getCameraInfo(mFuCameraView);
            if (cameraInfo != null) {
                metering = cameraInfo.metering;
            }
        }
        return metering;
    }

    /**
     * Forwarded to the Pi deform filter; does nothing before one loads.
     */
    public void setDeformParams(int id, int intensity) {
        if (mDeformFilter != null) {
            mDeformFilter.setParams(id, intensity);
        }
    }

    public void setEnterFrom(String from) {
        mEnterFrom = from;
    }

    /**
     * Sends launch_camera with the entry point and the status, only when the entry point is known.
     */
    private void reportCameraLaunch(String status) {
        if (TextUtils.isEmpty(mEnterFrom)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("enter_from", mEnterFrom);
        data.put("status", status);
        Analytics.reportEvent("launch_camera", data, new com.draletro.beauty.report.analytics.EventListener[]{com.draletro.beauty.report.analytics.EventListener.TOUTIAO});
    }

    /**
     * Returns true whenever the camera is not open, even when no request is made because a dialog
     * or the upgrade page is showing.
     */
    protected boolean onCameraOpeningRequest() {
        if (!mCameraOpened) {
            if ((!mPermissionDialogShowing) && (!mIsShowUpgradeFragment)) {
                requestCameraPermission();
            }
            return true;
        }
        return false;
    }

    /**
     * Result of building one chain. The defaults are intensity 5, no tip (type -1), available,
     * beauty allowed and auto focus on.
     */
    public static class EffectState {
        public FilterGroup filterGroup = null;
        public int intensity = 5;
        public String tipText = "";
        public int tipType = -1;
        public boolean unavailable = false;
        public boolean beautyDisabled = false;
        public boolean canAutoFocus = true;
    }

    /**
     * What loadEffectData found for one effect; resultCode holds the loader kind.
     */
    static protected class EffectData {
        public GpuImageFilter filter;
        public String tipText = "";
        public int tipType = -1;
        public int intensity = 5;
        public Uri fileUri = null;
        public boolean hasLocalFile = false;
        public boolean unavailable = false;
        public boolean beautyDisabled = false;
        public boolean canAutoFocus = true;
        public int resultCode;
    }

    protected void onNetworkAvailable() {

    }

    /**
     * Allows the permission prompt again while the camera has not opened.
     */
    protected void onNetworkUnavailable() {
        if (!mCameraOpened) {
            mShowPermissionPrompt = true;
        }
    }

    public static boolean isHdPreview() {
        return DeviceCompat.deviceInfo.hdPreview;
    }

    /**
     * When login config 20171 is unset (read as Integer.MAX_VALUE), the camera level decides, and
     * only level 2 gives true. Otherwise a config value of 1 turns optimisation on and any other
     * value turns it off. For example, unset at level 2 gives true, and 0 gives false at any
     * level.
     */
    public static boolean useCameraOptimization(int cameraLevel) {
        boolean useOptimzation = true;
        if (AppContainer.getInstance().getLoginInfo().getConfig().getInt(20171, Integer.MAX_VALUE) == Integer.MAX_VALUE) {
            useOptimzation = (cameraLevel == 2);
        } else {
            useOptimzation = (AppContainer.getInstance().getLoginInfo().getConfig().getInt(20171, 0) == 1);
        }
        return useOptimzation;
    }

    /**
     * Touch effects show only for a sticker found in the resource db with enable flag 1; no
     * sticker or no record hides the layer.
     */
    private void updateTouchEffectVisibility() {
        boolean isTouchableEffect = false;
        EffectInfo effect = null;
        if (mEffectId != -413 && (effect = AppContainer.getInstance().getEffectResDb().findById(mEffectId)) != null) {
            isTouchableEffect = effect.getEnableFlag() == 1;
        }
        setTouchEffectVisible(mTouchableBgLayout, isTouchableEffect);
    }

    public void setTouchEffectVisible(TouchableEffectBgLayout touchEffectBgLayout, boolean isTouchableEffect) {
        if (touchEffectBgLayout == null) {
            return;
        }
        if (isTouchableEffect) {
            touchEffectBgLayout.setVisibility(View.VISIBLE);
        } else {
            touchEffectBgLayout.setVisibility(View.GONE);
        }
    }

    public void setTouchEffectSize(int width, int height) {
        if (mTouchableBgLayout != null) {
            mTouchableBgLayout.setSize(width, height);
        }
    }

    /**
     * Every call except onCameraTouchStart comes from a runnable posted to mMainHandler.
     */
    public static interface CameraUiListener {
        void onCameraOpened();
        void onCameraTouchStart();
        void onFaceDetectChanged();
        void onAdjustBarVisibility(boolean show);
    }

    protected boolean isActionForbidden() {
        return mActionForbidden;
    }

    /**
     * Holds the fragment weakly, so the bus does not keep it alive. The release runs only when a
     * view exists.
     */
    private static class ResetCameraListener extends EventListener {
        private WeakReference<CuteCameraFragment> mActivityRef = null;

        public ResetCameraListener(CuteCameraFragment activity) {
            mActivityRef = new WeakReference<CuteCameraFragment>(activity);
        }

        @Override public boolean onEvent(BaseEvent event) {
            final CuteCameraFragment fragment = mActivityRef.get();
            if (fragment != null) {
                Runnable task = new Runnable() {
                    @Override public void run() {
                        Logger.i("CuteCameraFragment", "RequestResetCameraAllListener release start, fragment: " + fragment);
                        if (fragment.mFuCameraView != null) {
                            fragment.releaseCamera(true);
                            fragment.mFuCameraView = null;
                            Logger.i("CuteCameraFragment", "RequestResetCameraAllListener release end");
                        }
                    }
                };

                // The release touches views, so when called off the main looper it is posted to
                // the fragment's handler.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    fragment.mMainHandler.post(task);
                } else {
                    task.run();
                }
            }
            return false;
        }
    }

    /**
     * Asks the core to render a frame again; ignored when the fragment or its view is gone.
     */
    private static class RefreshSurfaceListener extends EventListener {
        private WeakReference<CuteCameraFragment> mActivityRef;

        public RefreshSurfaceListener(CuteCameraFragment activity) {
            mActivityRef = new WeakReference<CuteCameraFragment>(activity);
        }

        @Override
        public boolean onEvent(BaseEvent event) {
            final CuteCameraFragment fragment = mActivityRef.get();
            if (fragment != null && fragment.mFuCameraView != null) {
                fragment.mFuCameraView.getFuCameraCore().requestRender();
            }
            return false;
        }
    }

    /**
     * Resumes the preview only while mCanResumeCamera holds. For a ReqResumeCameraEvent whose
     * resume field is true, the chain is also paused once the view is ready.
     */
    private static class ResumeCameraListener extends EventListener {
        private WeakReference<CuteCameraFragment> mActivityRef;

        public ResumeCameraListener(CuteCameraFragment activity) {
            mActivityRef = new WeakReference<CuteCameraFragment>(activity);
        }

        @Override public boolean onEvent(BaseEvent event) {
            final CuteCameraFragment fragment = mActivityRef.get();
            if (fragment != null && fragment.mCanResumeCamera) {
                fragment.resumeCameraPreview();
                if (event instanceof ReqResumeCameraEvent) {
                    final boolean pauseAudio = ((ReqResumeCameraEvent)event).resume;
                    Logger.i("CuteCameraFragment", "RequestResumeCameraListener call, pauseAudio: " + pauseAudio);
                    if (pauseAudio) {
                        CameraViewHelper.INSTANCE.runWhenReady(fragment.mFuCameraView, new Runnable() {
                            @Override
                            public void run() {
                                FilterGroup filterGroup = fragment.mFilterGroup;
                                if (filterGroup != null) {
                                    filterGroup.pause();
                                }
                            }
                        });
                    }
                }
            }
            return false;
        }
    }

    protected void onCameraEvent(int event) {

    }

    /**
     * Only stored here; it takes effect at the next syncBeautyFlags call, in useEffect or
     * saveAndApplyFilters.
     */
    public void setRecordingEnabled(boolean enabled) {
        mFilterHidden = enabled;
    }

    /**
     * Hook: true makes the camera config and the preview-size listener ask for the recording size.
     */
    protected boolean useRecordingSize() {
        return false;
    }

    /**
     * While mFilterHidden is set, makeup items (category 2) other than type 4 are disabled;
     * otherwise they are enabled. Other items are untouched.
     */
    private void syncBeautyFlags() {
        for (int index = 0; index < mEffectItems.size(); index++) {
            final int slot = mEffectItems.keyAt(index);
            EffectItem item = mEffectItems.get(slot);
            if (item.category == 2 && item.type != 4) {
                item.enabled = !mFilterHidden;
            }
        }
    }

    /**
     * A RuntimeException from reading the parameter is reported and gives an empty string.
     */
    public String getIsoValue() {
        String value;
        try {
            value = (String) CameraViewHelper.INSTANCE.getParameter(mFuCameraView, "cur-iso");
        } catch (RuntimeException e) {
            CrashReport.postCatchedException(new Exception("getISO() exception"));
            value = "";
        }
        return value;
    }

    /**
     * Feeds the swipe detector; the touch then goes on to the preview's own gestures.
     */
    @Override
    protected boolean onTouchGesture(MotionEvent event) {
        if (mSwipeDetector != null) {
            mSwipeDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Makes the camera view visible (the page shows it once its background is in place); a view
     * released for a new ratio is opened again while the page is resumed.
     */
    protected void showCameraPreview() {
        if (mFuCameraView != null) {
            ((View) mFuCameraView).setVisibility(View.VISIBLE);
        } else if (isResumed()) {
            onCameraEventSetup();
        }
    }

    /**
     * A touch went down on the preview.
     */
    protected void onEncoderTouchDown() {
    }

    /**
     * The camera is about to be released or paused.
     */
    protected void onCameraStopping() {
    }

    /**
     * The filter chain was applied again (the filter type may have changed).
     */
    protected void refreshFilterType() {
    }

    /**
     * The current filter (the one at key 10) was created: its type, folder, slot, strength and
     * its face mode.
     */
    public void onFilterChanged(int type, String name, int index, int level, String path, FaceModeFilter filter) {
    }

    protected boolean isFirstFrameReceived() {
        return mFirstFrameReceived;
    }

    /**
     * The front camera lights the face with the screen where the device allows it.
     */
    protected boolean isFlashEnabled() {
        return isFrontCamera() && DeviceCompat.cameraSettings.frontFlashEnabled;
    }

    /**
     * A high-quality picture can be taken with the current chain only when the device allows it
     * (level above 0) and the chain is the keyed one, which can be built again for the picture.
     */
    protected boolean shouldUseNewFilter(int level) {
        return level > 0 && mFilterGroup instanceof KeyedFilterGroup;
    }

    /**
     * The keys of the filters in the current chain, joined with ",".
     */
    protected String getFuzzyTag() {
        StringBuilder builder = new StringBuilder();
        if (mFilterGroup != null && mFilterGroup.getFilters() != null) {
            for (GpuImageFilter filter : mFilterGroup.getFilters()) {
                if (filter.getKey() != null) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(filter.getKey());
                }
            }
        }
        return builder.toString();
    }

    /**
     * True holds the effect panels shut (EffectBaseFragment.showFilterBar): while the camera
     * records. The album page, which never records, answers false.
     */
    protected boolean isFilterEnabledInternal() {
        return mFuCameraView != null && mFuCameraView.getFuCameraCore() != null
                && mFuCameraView.getFuCameraCore().isRecording();
    }

    /**
     * Drops every beauty, makeup and filter choice and builds the chain again.
     */
    public void clearEffects() {
        mEffectItems.clear();
        applyEffectFilters();
    }

    /**
     * Goes back to no sticker effect.
     */
    public void resetEffect() {
        useEffect(-413);
    }

    /**
     * The part of the preview between the black bars, where stickers can be touched: the touch
     * layer is kept off the top and bottom bars.
     */
    public void setStickerRectOffset(int top, int bottom) {
        if (mTouchableBgLayout != null
                && mTouchableBgLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTouchableBgLayout.getLayoutParams();
            params.topMargin = top;
            params.bottomMargin = bottom;
            mTouchableBgLayout.setLayoutParams(params);
        }
    }

    /**
     * The panels' picks as the camera applies them. Each pick goes to the slot its type names
     * (the same slots buildEffectFilters places), and the whole chain is built again.
     */
    public void updateFilterDataList(FilterParam[] params, int defaultFrameId) {
        // Null params do nothing, and null entries are skipped. Each param's type serves as both
        // its slot and its type, and categoryOfSlot gives the category. Options 0 then rebuilds
        // the whole chain.
        if (params == null) {
            return;
        }
        List<EffectItem> items = new ArrayList<>(params.length);
        for (FilterParam param : params) {
            if (param == null) {
                continue;
            }
            EffectItem item = new EffectItem();
            item.enabled = param.enabled;
            item.slot = param.type;
            item.category = categoryOfSlot(param.type);
            item.resId = (int) param.id;
            item.type = param.type;
            item.dir = param.filePath;
            items.add(item);
        }
        saveAndApplyFilters(items.toArray(new EffectItem[items.size()]), 0);
    }

    /**
     * Matches buildEffectFilters: beauty slots give category 1, makeup slots give 2, slot 15 gives
     * 10, and any other slot is a filter (3). For example, type 6 gives 2, which
     * classifyBeautyItem places at key 13.
     */
    private static int categoryOfSlot(int slot) {
        switch (slot) {
            case 3:
            case 4:
            case 13:
            case 14:
            case 18:
                return 1;
            case 6:
            case 7:
            case 8:
            case 9:
                return 2;
            case 15:
                return 10;
            default:
                return 3;
        }
    }

    /**
     * Up to three numeric parameters of the editor filter, for tuning it on the camera page. A
     * distortion filter takes them as params 1 to 3; other filters have none.
     */
    public static class FilterParamManager {
        /**
         * Values are kept even when no distortion filter is set, so they can still be read back.
         */
        private GpuImageFilter filter;
        private final int[] values = new int[3];

        void setFilter(GpuImageFilter filter) {
            this.filter = filter;
        }

        public int getParamCount() {
            return filter instanceof DistortionFilter ? values.length : 0;
        }

        public int[] getParamValues() {
            return values.clone();
        }

        public void setParam(int value) {
            apply(0, value);
        }

        public void setParams(int value1, int value2, int value3) {
            apply(0, value1);
            apply(1, value2);
            apply(2, value3);
        }

        /**
         * Index 0 to 2 becomes param 1 to 3 on the distortion filter.
         */
        private void apply(int index, int value) {
            values[index] = value;
            if (filter instanceof DistortionFilter) {
                ((DistortionFilter) filter).setParams(index + 1, value);
            }
        }
    }

    /**
     * Returns the first filter in main-list order whose type matches, checking only PiFilters and
     * ResourceFilters; returns null when none matches or there is no chain.
     */
    public Filter findFilterByType(int type) {
        if (mFilterGroup != null) {
            List<GpuImageFilter> filters = mFilterGroup.getFilters();
            if (filters != null) {
                for (GpuImageFilter filter : filters) {
                    if (filter instanceof PiFilter) {
                        if (type == ((PiFilter) filter).getType()) {
                            return (Filter) filter;
                        }
                    } else if (filter instanceof ResourceFilter
                            && type == ((ResourceFilter) filter).getType()) {
                        return (Filter) filter;
                    }
                }
            }
        }
        return null;
    }
}
