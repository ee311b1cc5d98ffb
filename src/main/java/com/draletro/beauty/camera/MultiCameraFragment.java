package com.draletro.beauty.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.app.util.PermissionCallback;
import com.lemon.app.util.PermissionUtils;
import com.lemon.faceu.common.cache.ClickUtils;
import com.lemon.faceu.common.cache.DisplayUtils;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.CameraInitEvent;
import com.lemon.faceu.common.event.CameraRatioChangeEvent;
import com.lemon.faceu.common.event.LandmarkPointsEvent;
import com.lemon.faceu.common.event.ShootActionEvent;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.openglfilter.recorder.EncoderEvents;
import com.lemon.faceu.openglfilter.recorder.SizeEvents;
import com.lemon.faceu.plugin.camera.grid.GridController;
import com.lemon.faceu.plugin.camera.grid.GridItem;
import com.lemon.faceu.plugin.camera.grid.GridRegistry;
import com.lemon.faceu.plugin.camera.grid.GridStatusView;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.misc.ViewAnimHelper;
import com.lemon.faceu.plugin.camera.stats.CameraStatsReporter;
import com.lemon.faceu.plugin.camera.view.CompositionView;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.TaskPriority;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.draletro.beauty.camera.controller.main.bottombar.BottomBarController;
import com.draletro.beauty.camera.controller.main.effect.EffectController;
import com.draletro.beauty.camera.controller.main.exposure.ExposureController;
import com.draletro.beauty.camera.controller.main.permission.PermissionController;
import com.draletro.beauty.camera.controller.main.record.RecordController;
import com.draletro.beauty.camera.controller.main.setting.SettingCallback;
import com.draletro.beauty.camera.controller.main.setting.SettingController;
import com.draletro.beauty.camera.controller.main.setting.SettingViewController;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.decorate.DecorateInfo;
import com.draletro.beauty.decorate.VideoDecorateInfo;
import com.draletro.beauty.gallery.model.GalleryManager;
import com.draletro.beauty.gallery.model.GalleryMedia;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.draletro.beauty.mainpage.AdPlayHost;
import com.draletro.beauty.uimodule.base.BaseActivity;
import com.draletro.beauty.uimodule.base.BaseActivity2;
import com.draletro.beauty.uimodule.base.PageState;
import com.draletro.beauty.uimodule.dialog.CommonDialog;
import com.draletro.beauty.uimodule.view.CircleImageView;
import com.draletro.beauty.uimodule.view.DecorateExposureBar;
import com.draletro.beauty.view.CameraTypeView;
import com.lm.fucamera.camera.CameraCapability;
import com.lm.fucamera.display.CaptureAnimation;
import com.lm.fucamera.display.FrameBitmapSource;
import com.lm.fucamera.display.PictureOutput;
import com.lm.fucamera.display.PreprocessCallback;
import com.moru.cdfe.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiCameraFragment extends CameraFilterBase implements SettingCallback {

    /**
     * Set to true after a photo is processed or a recording's encoder stop is handled; it is
     * static, so every instance of this class shares it.
     */
    protected static boolean captureDone;

    /**
     * Direction passed with the last result through onTakePictureResult or onPhotoSaved, forwarded
     * as "phoneDirection" to the decorate pages.
     */
    int phoneDirection;

    /**
     * Camera orientation read when the shutter goes down and overwritten by each result; sent to
     * the decorate pages under the key "phoneOrigDegress".
     */
    int phoneOrigDegree;

    protected List<String> tipsTextList;

    private EffectController effectController2;

    private View baseLineView;

    private View bottomMaskView;

    /**
     * Why a capture started: "click_icon", "click_volumn" or "click_blank". It goes into the stats
     * params, and buildStatsJson may rewrite it with what StatsBuilder returns.
     */
    private String takePicStartReason;

    private String takePicEndReason;

    /**
     * Set when a volume key or a tap-capture touch started the shutter, so onShutterClick and
     * onShutterLongPressEnd keep the reason already recorded instead of writing "click_icon".
     * Cleared after a photo or video is reported.
     */
    private boolean volumeTakePicFlag;

    /**
     * Same role as volumeTakePicFlag, but it guards takePicEndReason in onShutterReleased.
     */
    private boolean volumeTakePicFlag2;

    /**
     * Output file of the current recording. recordController.stopRecord receives it and its return
     * value replaces it, and the encoder stop handler checks that the file exists.
     */
    private String videoPath;

    /**
     * Value returned by startRecord and stored by finishRecording. The encoder stop handler
     * subtracts it from SystemClock.uptimeMillis() to tell a short press from a real recording.
     */
    private long recordStartTimestamp;

    View increaseLightView;

    TextView phoneDirectionText;

    Animation tipsPopupInAnimation;

    GalleryMedia.MediaItem recentMediaItem;

    RelativeLayout guideTipsLayout;

    private TextView timeLapseNumberText;

    View takePicCoverView;

    private View outsideLayerView;

    /**
     * Seconds left on the countdown. countdownCallback shows and decrements it each tick and
     * captures on the tick where it is 0.
     */
    int countdownValue;

    protected boolean audioPermissionPending;

    AdPlayHost mainPageCallback;

    /**
     * How results are sent. A value of 0 sends to talkerId and makes the decorate pages open with
     * request codes 2 or 4; any other value uses 1 or 3. initViews resolves it from saved state,
     * then arguments, then 1.
     */
    int sendType;

    /**
     * Up to three debug sliders for filter parameters. updateParamSeekBars creates them on first
     * use, and they stay null until then.
     */
    SeekBar[] paramSeekBars;

    TextView[] paramTexts;

    public RelativeLayout bottomContainer;

    RelativeLayout gridStatusLayout;

    public GridStatusView gridStatusView;

    private View multiGridLayout;

    private View openGalleryLayout;

    private ImageView openGalleryButton;

    private CircleImageView openGalleryPreviewButton;

    private ViewGroup openGalleryPreviewLayout;

    /**
     * True while the round preview of the newest gallery item stands in for the plain album
     * button; showControls picks which of the two to show from it.
     */
    private boolean galleryPreviewShown;

    public CameraTypeView cameraTypeView;

    private TextView cameraSettingText;

    private PermissionController permissionController;

    private RecordController recordController;

    String faceModeName;

    float faceModeLevel;

    Animation textScaleAnimation;

    FrameTimer countdownTimer;

    /**
     * Set by startRecord and cleared by enableGestures, cancelRecording and the encoder stop
     * handler. While it is true, taps, volume-key capture, countdowns and filter swipes are
     * ignored.
     */
    boolean isRecording;

    /**
     * Set by disableGestures and cleared by enableGestures; taps, countdowns and volume-key
     * capture are ignored while it is true.
     */
    boolean isTouchLocked;

    /**
     * Last angle from AngleTextListener. A value of -1 means the angle could not be read, and
     * phoneDirectionClickListener saves the angle only when it is 0 or more.
     */
    int phoneDirectionDegree;

    // Record timestamp
    protected long recordStartTime;

    /**
     * Set by onPanelShown. The next handleTouch that interceptBack accepts, or the next
     * isEffectPanelOpen call, clears it, sets settingPending and tells the bottom bar the panel
     * closed.
     */
    private boolean isRecordingPending;

    /**
     * This and the next two flags record which effect panel was open when a long press began.
     * restoreAfterResult acts on the first one set, in the order beauty, filter, style, and
     * prepareEffects clears all three.
     */
    boolean effectBarPending;

    boolean filterPendingFlag;

    private boolean stickerPendingFlag;

    // Capture timestamp
    protected long captureStartTime;

    /**
     * The 500 ms fade started by animateSettingFade. cancelRecording cancels it before calling
     * showControls, because a cancel still runs the end listener, which hides the controls.
     */
    ValueAnimator shutterAnimator;

    /**
     * Index from the camera type view. A value of 1 makes setCameraTypeIndex reapply focus mode
     * from setting 7. onFragmentVisible's delayed check lets any value other than 0 turn focus
     * mode on for the back camera.
     */
    protected int cameraTypeIndex;

    /**
     * Tag from getFuzzyTag, taken at each capture and at each recording stop, and reported as
     * fuzzyTag in the stats.
     */
    private String lastImagePath;

    private CompositionView compositionView;

    protected SettingController settingController;

    private ExposureController exposureController;

    /**
     * Camera direction read on shutter press. It is passed to recordController.startRecord and to
     * video results, and reported in the stats.
     */
    int cameraDirection;

    private ViewGroup effectShareContainer;

    int sendExit;

    Animation tipsPopupOutAnimation;

    /**
     * Set when requestPermissions finds the camera permission missing; while it is true onKeyDown
     * returns true for every key without handling it.
     */
    protected boolean cameraPermissionPending = false;

    protected boolean permissionDialogShown = false;

    /**
     * Mirrors the flag given to setTakingPictureState. While it is true, onKeyDown and onKeyUp
     * return true without handling the key.
     */
    private boolean fragmentInvisibleFlag = false;

    String talkerId = "";

    /**
     * Grid chosen in the settings. onCreate loads it from default pref 159 (default 1) and looks
     * it up in GridRegistry to get the camera ratio.
     */
    public int gridId = 1;

    boolean lightBeautyEnabled = false;

    /**
     * True from onComposeStart until the compose fails or the video page opens. It hides the
     * camera type view and gallery entry and turns off filter swipes.
     */
    public boolean isComposing = false;

    /**
     * The gallery entry and the background query for the latest item run only while this is true.
     */
    private boolean storageShowFlag = true;

    /**
     * When set, the next result for request 1 or 3 runs prepareEffects once more.
     * onPageModeChanged clears it when no setting is pending.
     */
    private boolean resetEffectsPending = false;

    private boolean guideDialogShowing = false;

    public long pendingEffectId = -1L;

    /**
     * True when the status bar has a height. Combined with ratio 1 it switches the top icons to
     * their dark variants.
     */
    private boolean landscapeFlag = false;

    /**
     * While true, onKeyDown swallows volume keys when no dialog is open. It is cleared when the
     * permission page (request 5) returns.
     */
    private boolean permissionPageShowing = false;

    /**
     * Ratio label of the current grid, sent with the stats. applyGridChange compares the old and
     * new labels to decide whether to cover the preview.
     */
    protected String cameraRatioText = "9:16";

    /**
     * True between a volume-key shutter down and the matching key up; onKeyDown drops repeated
     * key-down events while it holds.
     */
    boolean volumeKeyPressed = false;

    /**
     * Cleared once a video has been recorded or the photo count passes 6; see
     * refreshAngleVisibilityInit.
     */
    boolean recordCountFlag = true;

    /**
     * Set when a long press passes the busy check. It is cleared when a capture begins and by
     * finishRecording, and exposed through isTakingPictureNow.
     */
    boolean isTakingPicture = false;

    boolean firstVisibleFlag = true;

    /**
     * Request code of the microphone permission dialog. A RESULT_OK (-1) reply opens the system
     * settings in onFragmentResult.
     */
    private final int requestCodeCamera = 292;

    protected boolean swipeEnabled = true;

    /**
     * Whether the volume keys act as the shutter.
     */
    protected boolean volumeKeyCaptureEnabled = true;

    public boolean settingPending = false;

    /**
     * Milliseconds from the capture request to the picture callback; -1 when nothing has been
     * measured since the last report.
     */
    private long mPhotoSaveDuration = -1L;

    /**
     * sendFlag of the countdown in progress, handed to the capture that ends it.
     */
    private boolean pendingCountdownSendFlag = false;

    protected boolean isWatermarkAdded = false;

    /**
     * Set by a high-quality capture so that the next onFragmentInvisible leaves the controls as
     * they are instead of hiding them; that call clears the flag.
     */
    private boolean flashAnimationPending = false;

    /**
     * Forwards exposure changes from the exposure controller to the base filter, and does nothing
     * until that filter exists.
     */
    private ExposureController.ExposureCallback exposureCallback = new ExposureController.ExposureCallback() {
        @Override
        public void onExposureChanged(float value, int progress) {
            if (mBaseFilter != null) {
                mBaseFilter.setExposure(value, progress);
            }
        }
    };

    Animation.AnimationListener textScaleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            timeLapseNumberText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            timeLapseNumberText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Maps the exposure bar's 0..100 level onto the base filter's exposure. Level 0 gives 0.85,
     * level 50 gives 0 and level 100 gives -1.325, which are the two bounds held in the fields
     * below.
     */
    DecorateExposureBar.OnLevelChangeListener exposureBarListener = new DecorateExposureBar.OnLevelChangeListener() {
        final float minExposure;
        final float maxExposure;

        {
            minExposure = -1.325F;
            maxExposure = 0.85F;
        }

        @Override
        public void onLevelChanged(int level) {
            if (mBaseFilter != null) {
                mBaseFilter.setExposure(toExposureValue(level), level);
            }
        }

        @Override
        public void onLevelChangeEnd(int level) {

        }

        @Override
        public void onTouched() {
            // Touching the bar restarts the exposure controller's hide timer, so the bar stays up
            // while in use.
            exposureController.refreshHideTimer();
        }

        // Maps the bar level (0..100) to an exposure value, the middle of the bar being 0
        private float toExposureValue(int level) {
            // Worked numbers: level 20 gives inverted 80, which is above 50, so (80-50)*0.017 =
            // 0.51. Level 80 gives inverted 20, so (50-20)*-0.0265 = -0.795. Levels above 50 give
            // negative values and levels below 50 give positive ones.
            int inverted = 100 - level;
            float value;
            if (inverted > 50) {
                inverted -= 50;
                value = inverted * 0.017F;
            } else {
                value = (50 - inverted) * -0.026500002F;
            }
            return value;
        }
    };

    private View.OnClickListener phoneDirectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the current phone angle as the device's angle setting. It goes to GlConfig at
            // once and, as a small XML snippet, into default pref 1, which is flushed before the
            // toast confirms the save.
            if (phoneDirectionDegree >= 0) {
                com.lemon.faceu.openglfilter.config.GlConfig.setPhoneDegree(phoneDirectionDegree);
                String config = String.format("<faceu><camera><twelvedegree>%d</twelvedegree></camera></faceu>",
                        Integer.valueOf(phoneDirectionDegree));
                AppContainer.getInstance().getDefaultPrefs().setString(1, config);
                AppContainer.getInstance().getDefaultPrefs().flush();
                Toast.makeText(getActivity(), getActivity().getString(R.string.str_device_saved), Toast.LENGTH_LONG).show();
            }
        }
    };

    private com.lemon.faceu.sdk.event.EventListener userPresenceEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            return false;
        }
    };

    /**
     * Callbacks from GridController while grid pictures are composed into a video. Start hides all
     * controls and pauses the preview, success opens the video preview page, and failure shows a
     * dialog whose result comes back as request 1001 in onFragmentResult.
     */
    protected GridController.GridStatusListener gridStatusListener = new GridController.GridStatusListener() {
        @Override
        public void onComposeStart() {
            isComposing = true;
            bottomBarController.setButtonStatus(3);
            setComposing(true);
            hideControls();
            pauseCameraPreview();
            mNoFaceText.clearAnimation();
            mNoFaceText.setVisibility(View.GONE);
            bottomBarController.setVisibility(View.GONE);
        }

        @Override
        public void onComposeFinished(String path) {
            openVideoPreview(path);
        }

        @Override
        public void onComposeFailed() {
            // Composing ends here so the camera type view and gallery entry can come back. A
            // dialog result of -1 retries the compose; any other result reapplies the current
            // grid.
            isComposing = false;
            setComposing(false);
            CommonDialog dlg = new CommonDialog();
            dlg.setContent(getString(R.string.str_compose_video_failed));
            dlg.setConfirmText(getString(R.string.str_ok));
            dlg.setCancelText(getString(R.string.str_cancel));
            dlg.setCancelableOutside(false);
            showDialogForResult(1001, dlg);
        }
    };

    CameraTypeView.OnCameraTypeChangeListener tipsPopupListener = new CameraTypeView.OnCameraTypeChangeListener() {
        @Override
        public void onCameraTypeChanged(int type) {
            if (getActivity() != null) {
                ScreenUtils.vibrate(getActivity(), 100L);
            }
            if (type != 1 && type == 0) {
                bottomBarController.switchMode(1002, cameraRatio);
                applyGridSetting(gridId);
            }
            setCameraTypeIndex(type);
            bottomBarController.setButtonStatus(0);
            bottomBarController.setVisibility(View.VISIBLE);
        }
    };

    com.lemon.faceu.sdk.event.EventListener albumImportEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            if (!CommonUtil.isEmpty(AppContainer.getInstance().getDefaultPrefs().getString(37))) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PermissionUtils.hasPermissions(getContext(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            updateGalleryVisibility();
                        }
                    }
                });
            }
            return false;
        }
    };

    /**
     * Lets effectController2 read and write the resume and pause flags the base class keeps. It
     * also asks whether the album entry may show, which needs no guide dialog and isTaskDone() to
     * hold.
     */
    private EffectController.EffectListener effectListener = new EffectController.EffectListener() {
        @Override
        public void onCanResumeChanged(boolean canResume) {
            mCanResumeCamera = canResume;
        }

        @Override
        public void onPausedChanged(boolean paused) {
            mIsPaused = paused;
        }

        @Override
        public void onFiltersBypassChanged(boolean bypassed) {
            setFiltersBypass(bypassed);
        }

        @Override
        public boolean isCanResume() {
            return mCanResumeCamera;
        }

        @Override
        public boolean shouldShowAlbumEntry() {
            return canShowAlbumEntry();
        }
    };

    /**
     * onEncodeFailure re-enables gestures for any throwable. onEncodeError reacts only to a
     * MediaException, and onEncodeIoError only to an IOException or a MediaException. A
     * MediaException also opens the record permission dialog.
     */
    private RecordController.RecordErrorCallback recordCallback = new RecordController.RecordErrorCallback() {
        @Override
        public void onEncodeIoError(Throwable e) {
            if (e instanceof IOException) {
                enableGestures();
            } else if (e instanceof com.lemon.faceu.sdk.exception.MediaException) {
                enableGestures();
                permissionController.showRecordPermissionDialog(getActivity());
            }
        }

        @Override
        public void onEncodeError(Throwable e) {
            if (e instanceof com.lemon.faceu.sdk.exception.MediaException) {
                enableGestures();
                permissionController.showRecordPermissionDialog(getActivity());
            }
        }

        @Override
        public void onEncodeFailure(Throwable e) {
            if (e instanceof com.lemon.faceu.sdk.exception.MediaException) {
                enableGestures();
                permissionController.showRecordPermissionDialog(getActivity());
            } else {
                enableGestures();
            }
        }

        @Override
        public void onWatermarkState(boolean isWatermarkAdded) {
            MultiCameraFragment.this.isWatermarkAdded = isWatermarkAdded;
        }

        @Override
        public void onEncodeFinished(String s) {
            View rootView = getView();
            if (null != rootView) {
                rootView.findViewById(R.id.tips_ffmpeg_encoding).setVisibility(View.INVISIBLE);
            }
            onTakePictureResult(s, cameraDirection, phoneOrigDegree, getFilterName(), getFilterValue());
        }
    };

    /**
     * Ticks every second from startCountdown. With countdownValue 3 the ticks show 3, 2 and 1 with
     * the scale animation, and the fourth tick, at 0, captures. It uses startCountdownCapture when
     * setting 1 is on and a direct capture otherwise, with the sendFlag that startCountdown saved.
     */
    FrameTimer.FrameTimerCallback countdownCallback = new FrameTimer.FrameTimerCallback() {
        @Override
        public void onTick() {
            // Without the number view there is nothing to show, so the timer just stops.
            if (null == timeLapseNumberText) {
                countdownTimer.stop();
            } else {
                // When isTaskDone() is false, gestures come back and the timer is stopped so no
                // further ticks follow; this tick still runs to the end.
                if (!isTaskDone()) {
                    enableGestures();
                    countdownTimer.stop();
                }
                if (0 != countdownValue) {
                    timeLapseNumberText.clearAnimation();
                    timeLapseNumberText.setText(String.valueOf(countdownValue));
                    timeLapseNumberText.startAnimation(textScaleAnimation);
                    countdownValue--;
                } else {
                    if (settingController.isSettingOn(1)) {
                        startCountdownCapture(pendingCountdownSendFlag);
                    } else {
                        takePictureWithCallback(null, pendingCountdownSendFlag);
                    }
                    countdownTimer.stop();
                }
            }
        }
    };

    /**
     * Hides the settings content on the main thread. onDestroyView removes the runnable, so a post
     * still pending at teardown does not run.
     */
    com.lemon.faceu.sdk.event.EventListener hideSettingEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            mMainHandler.post(hideSettingRunnable);
            return false;
        }
    };

    com.lemon.faceu.sdk.event.EventListener mediaCodecCrashEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            DeviceCompat.recordConfig.codecCrashed = true;
            SizeEvents.SizeChangeEvent sizeChangeEvent = (SizeEvents.SizeChangeEvent) baseEvent;
            com.draletro.beauty.report.PreviewStats.INSTANCE.reportCodecCrash(sizeChangeEvent.w, sizeChangeEvent.h,
                    sizeChangeEvent.encoderName, sizeChangeEvent.errorCode, sizeChangeEvent.errorMessage);
            return false;
        }
    };

    com.lemon.faceu.sdk.event.EventListener settingShowTriggerEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            if (exposureController != null) {
                exposureController.refreshHideTimer();
            }
            return false;
        }
    };

    /**
     * Camera events under the face detect ID hide the fill light that startCountdownCapture may
     * have left on.
     */
    com.lm.camerabase.event.CameraEventListener cameraEventListener = new com.lm.camerabase.event.CameraEventListener() {
        @Override
        public boolean handle(com.lm.camerabase.event.CameraEvent cameraEvent) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ViewAnimHelper.hideFillLight(increaseLightView, getActivity());
                    }
                }
            });
            return false;
        }
    };

    /**
     * startCountdownCapture runs this directly, while hideSettingEvent posts it.
     */
    Runnable hideSettingRunnable = new Runnable() {
        @Override
        public void run() {
            settingController.setContentHidden(true);
        }
    };

    /**
     * Bottom bar shutter callbacks. A press starts recording and a release stops it, a click takes
     * a photo after the countdown chosen in the settings, and a long press only notes which effect
     * panel was open.
     */
    ShutterButton.ShutterListener shutterListener = new ShutterButton.ShutterListener() {
        // Value from startRecord, kept between press and release for finishRecording.
        long recordStartUptime = 0L;

        @Override
        public void onShutterPressed() {
            if (cameraDevice != null) {
                // Direction and orientation are read at press time, so the recording and its
                // result use the camera as it was when the shutter went down.
                phoneOrigDegree = cameraDevice.getOrientation();
                cameraDirection = cameraDevice.getDirection();
            }
            animateSettingFade();
            recordStartUptime = startRecord();
            handleTouch(true);
        }

        @Override
        public void onShutterReleased() {
            if (!volumeTakePicFlag2) {
                takePicEndReason = "click_icon";
            }
            finishRecording(recordStartUptime);
        }

        @Override
        public void onShutterClick() {
            if (!volumeTakePicFlag) {
                takePicStartReason = "click_icon";
            }
            // Setting 3 holds the countdown: 2 waits 7 seconds and 1 waits 3 seconds. With no
            // countdown, setting 1 adds the 500 ms fill-light or focus delay; otherwise the photo
            // is taken at once.
            if (settingController.getSettingValue(3) == 2) {
                startCountdown(false, 7);
            } else if (settingController.getSettingValue(3) == 1) {
                startCountdown(false, 3);
            } else if (settingController.isSettingOn(1)) {
                startCountdownWithTimer();
            } else {
                startRecordWithoutCountdown();
            }
        }

        @Override
        public boolean onShutterLongPressed() {
            boolean handled = true;
            // Returns true, consuming the press, only when the shutter is busy, and then gestures
            // are unlocked. Otherwise it returns false after noting which panel was open.
            if (isShutterBusy()) {
                enableGestures();
            } else {
                isTakingPicture = true;
                if (isRecording) {
                    handled = false;
                } else {
                    // Checked in the order beauty, filter, style. Each later check runs only when
                    // the earlier flag is false, which matches the order restoreAfterResult reads
                    // them.
                    effectBarPending = effectController.isBeautyShowing();
                    if (!effectBarPending) {
                        filterPendingFlag = effectController.isFilterShowing();
                    }
                    if (!filterPendingFlag) {
                        stickerPendingFlag = effectController.isStyleShowing();
                    }
                    handled = false;
                }
            }
            return handled;
        }

        @Override
        public boolean isLongPressEnabled() {
            return false;
        }

        @Override
        public void onShutterLongPressEnd() {
            if (!volumeTakePicFlag) {
                takePicStartReason = "click_icon";
            }
            // Same countdown choice as onShutterClick. With no countdown, though, the capture runs
            // with sendFlag true, which resets gestures and the button status after the picture
            // and lets a capture go ahead while recording.
            if (settingController.getSettingValue(3) == 2) {
                startCountdown(false, 7);
            } else if (settingController.getSettingValue(3) == 1) {
                startCountdown(false, 3);
            } else if (settingController.isSettingOn(1)) {
                startCountdownCapture(true);
            } else {
                takePictureWithCallback(null, true);
            }
        }
    };

    private com.lemon.faceu.sdk.event.EventListener updateDeviceInfoEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            // Fill light availability is refreshed on the main thread after device info changes.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshAngleVisibility();
                }
            });
            return false;
        }
    };

    com.lemon.faceu.sdk.event.EventListener faceDetectEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            Point resultPoint = null;
            if (mFuCameraView != null) {
                LandmarkPointsEvent landmarkPointsEvent = (LandmarkPointsEvent) baseEvent;
                if (!isFrontCamera() && focusView != null && mGpuImageContainer != null) {
                    final int viewWidth = mGpuImageContainer.getWidth();
                    final int viewHeight = mGpuImageContainer.getHeight();
                    Point autoFocusPoint;
                    if (landmarkPointsEvent.landmarkPoints != null && landmarkPointsEvent.landmarkPoints.length > 0) {
                        if (landmarkPointsEvent.landmarkPoints[0] != null) {
                            PointF landmark = landmarkPointsEvent.landmarkPoints[0];
                            resultPoint = new Point((int) landmark.x, (int) landmark.y);
                            float scale = (float) viewWidth / landmarkPointsEvent.facePoint.x;
                            autoFocusPoint = new Point((int) (resultPoint.x * scale), (int) (scale * resultPoint.y));
                            // Filter type 1 is set for the grid with id -1 (see setGridItem).
                            // There the point is squeezed into the middle 65% of the display: x
                            // 300 on a display 1080 wide becomes 300*0.65 + 189 = 384.
                            if (1 == mFilterType) {
                                autoFocusPoint.x = (int) (autoFocusPoint.x * 0.65F
                                        + DisplayUtils.getDisplayWidth(getActivity()) * 0.175F);
                                autoFocusPoint.y = (int) (autoFocusPoint.y * 0.65F
                                        + DisplayUtils.getDisplayHeight(getActivity()) * 0.175F);
                            }
                        } else {
                            autoFocusPoint = null;
                        }
                    } else {
                        autoFocusPoint = new Point();
                        autoFocusPoint.x = viewWidth / 2;
                        autoFocusPoint.y = viewHeight / 2;
                    }
                    if (autoFocusPoint != null) {
                        // At ratio 2 the preview is shifted down by squarePreviewOffset, so the
                        // focus ring moves with it.
                        if (cameraRatio == 2) {
                            autoFocusPoint.y += CameraFilterBase.squarePreviewOffset;
                        }
                        final Point focusPoint = autoFocusPoint;
                        // The ring is drawn at the scaled point. The camera focuses on the raw
                        // landmark, or on the scaled point when there was none, given the
                        // container size.
                        final Point facePoint = resultPoint == null ? autoFocusPoint : resultPoint;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                focusView.showFocus(focusPoint.x, focusPoint.y);
                                CameraViewHelper.Companion.focusOnPoint(mFuCameraView, facePoint, viewWidth, viewHeight);
                            }
                        });
                    }
                }
            }
            return false;
        }
    };

    private View.OnClickListener openGalleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With storage access granted, this opens the gallery page for picking an image as a
            // path, first initializing RenderScript if it is not yet available. Without access it
            // asks for the permission instead.
            if (PermissionUtils.hasPermissions(AppContainer.getInstance().getContext(),
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                Logger.i("MultiCameraFragment", "checkShowAudioPermission: already got storage permission");
                if (!com.lemon.faceu.plugin.camera.RenderScriptManager.getInstance().isAvailable()) {
                    com.lemon.faceu.plugin.camera.RenderScriptManager.getInstance().init();
                }
                Analytics.logEvent("enter_import_album_select_page");
                Intent intent = new Intent(getContext().getApplicationContext(), GalleryEntryUI.class);
                intent.putExtra("folder_name", "Camera");
                intent.putExtra("enter_page", "photo_album_import_enter_gallery_page");
                intent.putExtra("query_media_type", GalleryMedia.TYPE_IMAGE);
                intent.putExtra("get_path_mode", true);
                startActivity(intent);
            } else {
                checkStoragePermissionForAlbum();
            }
        }
    };

    private com.lemon.faceu.sdk.event.EventListener h5EntranceEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent baseEvent) {
            // Refreshes the H5 background only for EntranceEvent instances, and returns true,
            // unlike most listeners here.
            if (baseEvent != null && baseEvent instanceof com.draletro.beauty.webjs.event.EntranceEvent) {
                refreshH5Background();
            }
            return true;
        }
    };

    private com.lemon.faceu.sdk.event.EventListener encoderStopEvent = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(final BaseEvent baseEvent) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EncoderEvents.EncoderStopEvent event = (EncoderEvents.EncoderStopEvent) baseEvent;
                    if (isTaskDone() && event.stopReason != EncoderEvents.EncoderStopReason.RE_RECODE
                            && getActivity() != null) {
                        if (!FileUtils.isFileExists(videoPath)) {
                            Toast.makeText(getContext(), R.string.video_generate_failure, Toast.LENGTH_LONG).show();
                            cancelRecording();
                        } else {
                            Logger.i("MultiCameraFragment", "receive encoder stop event.");
                            // For a long record the result arrives later through
                            // recordCallback.onEncodeFinished; until then only the encoding tip is
                            // shown.
                            boolean isLongRecord = recordController.needsFfmpegEncoding();
                            if (!CommonUtil.isEmpty(videoPath)
                                    && SystemClock.uptimeMillis() - recordStartTimestamp > 500L) {
                                if (isLongRecord) {
                                    View rootView = getView();
                                    if (null != rootView) {
                                        rootView.findViewById(R.id.tips_ffmpeg_encoding).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    onTakePictureResult(videoPath, cameraDirection, phoneOrigDegree,
                                            getFilterName(), getFilterValue());
                                }
                                reportVideoTaken();
                                CameraStatsReporter.getInstance().report(buildStatsJson(2));
                                bottomBarController.reset(1002);
                                // After a video the counter setting in login pref 20030 is
                                // switched off for good, as refreshAngleVisibilityInit also does
                                // after more than six photos.
                                recordCountFlag = false;
                                AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20030, 0);
                                com.lemon.faceu.common.version.VersionRecord.recordVideoVersion(
                                        AppContainer.getInstance().getAppVersion());
                            } else {
                                // Too short for a video: the recorder stops and a photo is taken
                                // through the normal path, keeping a volume-key reason if one was
                                // set.
                                Logger.d("MultiCameraFragment", "record length less than one second");
                                cancelRecording();
                                if (!volumeTakePicFlag) {
                                    takePicStartReason = "click_icon";
                                }
                                startRecordWithoutCountdown();
                            }
                            // Both branches end the recording state here.
                            isRecording = false;
                            captureDone = true;
                        }
                    }
                }
            });
            return true;
        }
    };

    public MultiCameraFragment() {
        FuApplication.logEvent("MultiCameraFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the saved grid (default pref 159, default 1) to set cameraRatio before the views
        // exist. It then handles the launch intent with bCreate true, which at this point can only
        // switch to ratio 2 for a gif-mode link. landscapeFlag comes from the status bar height.
        super.onCreate(savedInstanceState);
        FragmentActivity act = getActivity();
        effectController2 = new EffectController(this, effectListener);
        landscapeFlag = DisplayUtils.getStatusBarHeight(act) > 0;
        gridId = AppContainer.getInstance().getDefaultPrefs().getInt(159, 1);
        cameraRatio = GridRegistry.getGrid(gridId).getCameraRatio();
        // This label comes from getCameraRatio, so grid 3 starts as "Round". Later grid changes
        // use getRatioText, which gives "1:1" for that grid.
        cameraRatioText = getCameraRatio(1, gridId);
        if (act != null) {
            handleIntent(act.getIntent(), true);
        }
        FuApplication.logEvent("MultiCameraFragment onCreate");
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_camera_main;
    }

    @Override
    protected boolean isPreviewOnly() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement AdPlayHost, because checkSdkVersion later reads ad play
        // info from it. Any other host fails at attach with a ClassCastException.
        super.onAttach(activity);
        try {
            mainPageCallback = (AdPlayHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IFragCameraCallback");
        }
        onAttachHook();
    }

    /**
     * Empty hook for subclasses, run at the end of onAttach.
     */
    public void onAttachHook() {

    }

    @Override
    public void onDetach() {
        onDetachHook();
        super.onDetach();
    }

    /**
     * Empty hook for subclasses, run before super.onDetach.
     */
    public void onDetachHook() {

    }

    @Override
    protected void hideControls() {
        // Hides the controls this class adds on top of the base ones, including the bottom effect
        // buttons; showControls brings back a chosen subset.
        super.hideControls();
        settingController.hideControls();
        cameraTypeView.setVisibility(View.GONE);
        openGalleryButton.setVisibility(View.GONE);
        compositionView.setShowing(false);
        openGalleryPreviewLayout.setVisibility(View.GONE);
        setGalleryVisible(false);
        setBottomBarVisibility(View.GONE);
    }

    /**
     * Does nothing until the effect controller exists.
     */
    private void setBottomBarVisibility(int visibility) {
        if (effectController != null) {
            effectController.setButtonsVisibility(visibility);
        }
    }

    @Override
    protected void setControlsAlpha(float alpha) {
        super.setControlsAlpha(alpha);
        settingController.setControlsAlpha(alpha);
        cameraTypeView.setAlpha(alpha);
        openGalleryButton.setAlpha(alpha);
        openGalleryPreviewLayout.setAlpha(alpha);
        multiGridLayout.setAlpha(alpha);
    }

    @Override
    protected void showControls() {
        // Shows the album button, or the preview layout once a recent item has been loaded. It
        // then leaves the camera type view and gallery entry to updateCameraTypeVisibility and
        // updateGalleryVisibility, which read isComposing and storageShowFlag.
        super.showControls();
        settingController.showControls();
        if (!galleryPreviewShown) {
            openGalleryButton.setVisibility(View.VISIBLE);
        } else {
            openGalleryPreviewLayout.setVisibility(View.VISIBLE);
        }
        compositionView.setShowing(true);
        updateCameraTypeVisibility();
        updateGalleryVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // initView and initViews read these keys back when the fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_mix_audio", mIsStickerEffect);
        outState.putInt("camera_type_view_cur_position", cameraTypeView.getCurrentPosition());
        outState.putInt("send_type", sendType);
        outState.putString("talkerId", talkerId);
    }

    /**
     * bottomBarController must exist before initViews runs, because its registerGridListener sets
     * the record duration, so initView calls this first.
     */
    private void initControllers() {
        exposureController = new ExposureController(rootView, halfScreenOffset, exposureCallback);
        bottomBarController = new BottomBarController(rootView, halfScreenOffset);
        permissionController = new PermissionController();
        recordController = new RecordController(recordCallback);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Builds controllers and views in dependency order, then registers the event listeners,
        // each of which onDestroyView unregisters. The phone angle view appears only when login
        // pref 20095 is 1.
        super.initView(view, savedInstanceState);
        initControllers();
        outsideLayerView = rootView.findViewById(R.id.outside_layer);
        settingController = new SettingViewController(view, this);
        increaseLightView = rootView.findViewById(R.id.fl_front_increase_light);
        tipsPopupInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tips_popup_in);
        tipsPopupOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tips_popup_out);
        timeLapseNumberText = (TextView) rootView.findViewById(R.id.tv_frag_camera_time_lapse_number);
        guideTipsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_guid_tips_layout);
        compositionView = (CompositionView) rootView.findViewById(R.id.camera_compositionview);
        // Only is_mix_audio is restored here; initViews reads the other saved keys.
        if (null != savedInstanceState) {
            mIsStickerEffect = savedInstanceState.getBoolean("is_mix_audio", false);
        }
        // Starts at filter type 0; setGridItem switches it to 1 for the grid with id -1.
        mFilterType = 0;
        textScaleAnimation = AnimationUtils.loadAnimation(AppContainer.getInstance().getContext(), R.anim.anim_text_scale);
        textScaleAnimation.setAnimationListener(textScaleAnimationListener);
        effectShareContainer = (ViewGroup) view.findViewById(R.id.effect_share_main_container);
        initViews(savedInstanceState);
        bottomBarController.setShutterListener(shutterListener);
        checkStoragePermissionState();
        refreshAngleVisibilityInit();
        if (AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20095, 0) == 1) {
            rootView.findViewById(R.id.vs_phone_direction).setVisibility(View.VISIBLE);
            phoneDirectionText = (TextView) rootView.findViewById(R.id.tv_phone_direction);
            phoneDirectionText.setOnClickListener(phoneDirectionClickListener);
        }
        takePicCoverView = rootView.findViewById(R.id.take_pic_cover_view);
        takePicCoverView.setVisibility(View.GONE);
        EventBus.getInstance().register("HideSettingContentEvent", hideSettingEvent);
        EventBus.getInstance().register(LandmarkPointsEvent.ID, faceDetectEvent);
        EventBus.getInstance().register("UpdateDeviceInfoEvent", updateDeviceInfoEvent);
        EventBus.getInstance().register("MediaCodecCrashEvent", mediaCodecCrashEvent);
        EventBus.getInstance().register("SettingContentShowTriggerEvent", settingShowTriggerEvent);
        // Registered in initView and unregistered in onDestroyView, like the other handlers.
        EventBus.getInstance().register("AlbumImportUpdateEvent", albumImportEvent);
        EventBus.getInstance().register("UserPresenceEvent", userPresenceEvent);
        EventBus.getInstance().register("H5EntranceDataOkEvent", h5EntranceEvent);
        EventBus.getInstance().register("EncoderStopEvent", encoderStopEvent);
        com.lm.camerabase.event.EventDispatcher.getInstance().register(
                com.lm.fucamera.face.FaceDetectConstants.ID, cameraEventListener);
    }

    protected void initViews(Bundle savedInstanceState) {
        com.lemon.faceu.common.monitor.TimeMonitor.fragmentInitTime = System.currentTimeMillis();
        // refreshFilterType turns on the filter parameter debug sliders when this pref string is
        // "true".
        lightBeautyEnabled = "true".equals(PrefUtils.getString("pref_show_sticker_config"));
        bottomContainer = (RelativeLayout) rootView.findViewById(R.id.rl_frag_camera_bottom);
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_multi_camera_bottom, bottomContainer, true);
        cameraTypeView = (CameraTypeView) bottomContainer.findViewById(R.id.view_camera_type);
        cameraTypeView.setChooseCameraTypeLsn(tipsPopupListener);
        cameraTypeView.setFullScreenStyle(cameraRatio == 0);
        gridStatusLayout = (RelativeLayout) rootView.findViewById(R.id.rl_grid_status);
        gridStatusView = (GridStatusView) rootView.findViewById(R.id.view_grid_status);
        sendExit = 1;
        sendType = -1;

        // sendType and talkerId come from saved state first, then from the arguments, and default
        // to 1 with an empty talker. A value of -1 marks "not found yet" between these steps. The
        // saved camera type position defaults to 3.
        if (null != savedInstanceState) {
            sendType = savedInstanceState.getInt("send_type", -1);
            talkerId = savedInstanceState.getString("talkerId");

            int pos = savedInstanceState.getInt("camera_type_view_cur_position", 3);
            cameraTypeView.setDefaultSelection(pos);
        }

        if (-1 == sendType && null != getArguments()) {
            sendType = getArguments().getInt("send_type", 0);
            talkerId = getArguments().getString("talkerId");
        }

        if (-1 == sendType) {
            sendType = 1;
            talkerId = "";
        }

        // Guide flag in login pref 20142: it stays 1 when already 1, becomes 1 for a new user who
        // never had it set (-1), and is 0 otherwise. && binds tighter than ||, so an existing 1 is
        // kept whatever isNewUser returns.
        int guideFlag = AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20142, -1);
        if (AppContainer.getInstance().isNewUser() && guideFlag == -1 || guideFlag == 1) {
            AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20142, 1);
        } else {
            AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20142, 0);
        }

        multiGridLayout = rootView.findViewById(R.id.rl_multi_grid);
        registerGridListener();

        cameraSettingText = (TextView) rootView.findViewById(R.id.tv_camera_setting);
        cameraSettingText.setAlpha(1.0f);
        // Posting twice means initSettings runs only after the messages already queued, and
        // anything they post first, have run.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingController.initSettings();
                    }
                });
            }
        });

        tipsTextList = new ArrayList<>();
        baseLineView = rootView.findViewById(R.id.view_base_line);
        adjustBaseLineLayout();
        if (effectController != null) {
            effectController.initTmpButtons();
        }
        bottomMaskView = rootView.findViewById(R.id.view_bottom_mask);
        openGalleryLayout = rootView.findViewById(R.id.rl_open_gallery);
        openGalleryButton = (ImageView) rootView.findViewById(R.id.btn_open_gallery);
        openGalleryButton.setOnClickListener(openGalleryClickListener);
        openGalleryPreviewButton = (CircleImageView) rootView.findViewById(R.id.btn_open_gallery_preview);
        openGalleryPreviewButton.setOnClickListener(openGalleryClickListener);
        openGalleryPreviewLayout = (ViewGroup) rootView.findViewById(R.id.layout_open_gallery_preview);
    }

    private void adjustBaseLineLayout() {
        // Applies only when the status bar has a height. With a 72 px status bar, the base line is
        // 72 px tall, the filter name sits dp(76) + 72 + 50 px from the top, and the tool row
        // moves up by 72 * 0.45, cast to -32.
        int statusHeight = DisplayUtils.getStatusBarHeight(getContext());
        if (statusHeight > 0) {
            baseLineView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams baseLineLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            baseLineView.setLayoutParams(baseLineLParams);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ScreenUtils.dpToPx(76.0F) + statusHeight + 50;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            filterNameView.setLayoutParams(lp);

            View toolLayout = rootView.findViewById(R.id.rl_camera_tool);
            RelativeLayout.LayoutParams toolLParams = (RelativeLayout.LayoutParams) toolLayout.getLayoutParams();
            toolLParams.topMargin = (int) (statusHeight * -0.45F);
            toolLayout.setLayoutParams(toolLParams);
        }
    }

    protected void setCameraTypeIndex(int index) {
        this.cameraTypeIndex = index;
        // Type 1 reapplies focus mode from setting 7; other types keep the current focus mode.
        if (cameraTypeIndex == 1) {
            refreshSettingVisibility();
        }
    }

    private void refreshSettingVisibility() {
        // Focus mode follows setting 7 on every call, which happens after the first frame, on
        // setting changes and for camera type 1.
        boolean faceVisible = settingController.isSettingOn(7);

        if (faceVisible) {
            setFocusMode(true);
        } else {
            setFocusMode(false);
        }
    }

    @Override
    protected void onCameraStopping() {
        super.onCameraStopping();
        // The shutter stays disabled from here until the first frame or a failed open enables it
        // again.
        setShutterEnabled(false);
    }

    @Override
    protected void onFirstFrameReady() {
        super.onFirstFrameReady();
        setShutterEnabled(true);
        refreshSettingVisibility();
        // The first frame re-enables the shutter that onCameraStopping or a ratio change disabled,
        // then reapplies focus mode and starts a back camera autofocus.
        refreshFocusAfterCapture();
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        // Starts the camera-open timer that the stats report as open_capture_time. The angle
        // listener is hooked only when the debug angle view exists, and CameraInitEvent is posted
        // 500 ms later.
        captureStartTime = System.currentTimeMillis();
        if (null != cameraDevice && null != phoneDirectionText) {
            cameraDevice.setAngleListener(new AngleTextListener());
        }
        refreshAngleVisibility();
        com.draletro.beauty.data.LaunchInitManager.getInstance().startDelayedInit();
        FuApplication.logEvent("MultiCameraFragment onCameraInited");

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new CameraInitEvent());
            }
        }, 500L);
    }

    @Override
    protected void onCameraOpenFailed() {
        super.onCameraOpenFailed();
        setShutterEnabled(true);
        com.draletro.beauty.data.LaunchInitManager.getInstance().startDelayedInit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start lays the screen out for the current ratio and puts the effect controller in
        // camera mode.
        updateLayoutParams();
        if (effectController != null) {
            effectController.setEffectType("camera");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the bottom bar to mode 1002 and pauses recording work and stats reporting.
        bottomBarController.reset(1002);
        recordController.onPause();
        CameraStatsReporter.getInstance().stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void registerGridListener() {
        // Points the shared GridController at this fragment's listener and the current grid. Every
        // setGridItem call sets the 10000 record duration again.
        GridController.getInstance().setListener(gridStatusListener);
        GridController.getInstance().setGrid(GridRegistry.getGrid(gridId));
        bottomBarController.setRecordDuration(10000.0F);
    }

    protected void onTakePictureResult(String result, int direction, int orientation, String faceModeName, float faceModeLevel) {
        // Receives a finished video file, from short recordings and long-record encodes alike, and
        // adds it to the grid, and posts a ShootActionEvent of type 2. Composing then reports back
        // through gridStatusListener. It does nothing when isTaskDone() is false.
        if (isTaskDone()) {
            phoneDirection = direction;
            phoneOrigDegree = orientation;
            this.faceModeName = faceModeName;
            this.faceModeLevel = faceModeLevel;
            GridController.getInstance().add(result);
            ShootActionEvent shootActionEvent = new ShootActionEvent();
            shootActionEvent.shootType = 2;
            shootActionEvent.enabled = true;
            EventBus.getInstance().post(shootActionEvent);
        }
    }

    @Override
    protected void onCameraSwitched() {
        // Settings and fill light availability follow the new camera.
        settingController.onCameraSwitched();
        refreshAngleVisibility();
    }

    @Override
    protected void onTapOnPreview() {
        // The settings may take the tap first; only when they don't does the base class handle it.
        if (!settingController.handleTap()) {
            super.onTapOnPreview();
        }
    }

    @Override
    protected boolean onTouchGesture(MotionEvent event) {
        // The settings get the gesture first, and the base class sees it only when they did not
        // take it.
        return settingController.onTouchGesture(event) || super.onTouchGesture(event);
    }

    @Override
    protected boolean onSingleTapEvent(MotionEvent event) {
        boolean handled = true;
        // A tap that neither the settings nor the base class consumes either captures or shows the
        // exposure bar. It captures when tap capture (setting 4) is on, using the same countdown
        // choice as the shutter. Nothing happens while recording or while touch is locked. On the
        // front camera the exposure case returns false, so the tap passes on.
        if (!settingController.onSingleTap(event) && !super.onSingleTapEvent(event)) {
            takePicStartReason = "click_blank";
            boolean tapCapture = settingController.isSettingOn(4);
            int countdown = settingController.getSettingValue(3);
            boolean takePicWaterMark = settingController.isSettingOn(1);
            if (!isRecording && !isTouchLocked) {
                if (tapCapture) {
                    if (countdown == 2) {
                        startCountdown(false, 7);
                    } else if (countdown == 1) {
                        startCountdown(false, 3);
                    } else if (takePicWaterMark) {
                        startCountdownCapture(false);
                    } else {
                        takePictureWithCallback(null, false);
                    }
                } else {
                    exposureController.showExposureBar();
                    if (isFrontCamera()) {
                        handled = false;
                    }
                }
            }
        }
        return handled;
    }

    protected void onPhotoSaved(Bitmap saveBitmap, int direction, int orientation, String faceModeName, float faceModeLevel, boolean hasDecorate, DecorateInfo decorateInfo) {
        // Called from onPictureProcessed. When isTaskDone() is false it only unlocks input;
        // otherwise it stores the capture details and opens the decorate page.
        if (!isTaskDone()) {
            setTakingPictureState(false);
        } else {
            phoneDirection = direction;
            phoneOrigDegree = orientation;
            this.faceModeName = faceModeName;
            this.faceModeLevel = faceModeLevel;
            onPhotoCapturedResult(decorateInfo);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes every registration made in initView and drops a pending hideSettingRunnable
        // before the base class tears the views down; the shared GridController is released here
        // as well.
        GridController.getInstance().release();
        EventBus.getInstance().unregister("AlbumImportUpdateEvent", albumImportEvent);
        EventBus.getInstance().unregister("UserPresenceEvent", userPresenceEvent);
        if (null != effectController2) {
            effectController2.release();
        }
        mMainHandler.removeCallbacks(hideSettingRunnable);
        EventBus.getInstance().unregister("H5EntranceDataOkEvent", h5EntranceEvent);
        EventBus.getInstance().unregister("HideSettingContentEvent", hideSettingEvent);
        EventBus.getInstance().unregister(LandmarkPointsEvent.ID, faceDetectEvent);
        EventBus.getInstance().unregister("UpdateDeviceInfoEvent", updateDeviceInfoEvent);
        EventBus.getInstance().unregister("MediaCodecCrashEvent", mediaCodecCrashEvent);
        EventBus.getInstance().unregister("SettingContentShowTriggerEvent", settingShowTriggerEvent);
        EventBus.getInstance().unregister("EncoderStopEvent", encoderStopEvent);
        com.lm.camerabase.event.EventDispatcher.getInstance().unregister(
                com.lm.fucamera.face.FaceDetectConstants.ID, cameraEventListener);
        super.onDestroyView();
    }

    /**
     * Empty hook for subclasses, run near the end of onFragmentVisible.
     */
    public void onFragmentVisibleHook() {

    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Logger.i("MultiCameraFragment", "onFragmentVisible");
        // The screen stays on while this page is visible, and onFragmentInvisible clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (storageShowFlag) {
            // The newest gallery item is fetched on a background task, and updateRecentMedia posts
            // its view changes back. The query type is set to (3, 1) first when it differs.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (PermissionUtils.hasPermissions(AppContainer.getInstance().getContext(),
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        if (GalleryManager.getInstance().getMediaType() != 3 || GalleryManager.getInstance().getFetchType() != 1) {
                            GalleryManager.getInstance().setQueryType(3, 1);
                        }
                        GalleryMedia.MediaItem latest = GalleryManager.getInstance().getLatestItem();
                        if (null != latest) {
                            updateRecentMedia(latest);
                        }
                    }
                }
            }, "item_get", TaskPriority.NORMAL);
        }
        volumeKeyPressed = false;
        firstVisibleFlag = true;
        settingController.onFragmentVisible();
        enableGestures();
        showControls();
        bottomBarController.onFragmentVisible();
        setTakingPictureState(false);
        ScreenUtils.onEffectShown(mEffectId);
        onFragmentVisibleHook();
        BaseActivity2.setTopActivity((BaseActivity2) getActivity());
        // A pending ad play effect comes first. checkSdkVersion returns true after scheduling the
        // reset, and the launch intent is then not handled on this visit.
        if (!checkSdkVersion()) {
            handleIntent(getActivity().getIntent(), false);
        }
        if (groupId != -1) {
            // the H5 page's pick (MainActivity, request 14) opens as an effect link's group does
            openEffectGroup(groupId, -1L);
            groupId = -1;
        }
        gridStatusView.setActive(true);
        updateCameraTypeVisibility();
        updateGalleryVisibility();
        if (effectController2 != null) {
            effectController2.onFragmentVisible();
        }
        // Runs only when the filter panel is closed. A compose still running keeps the preview
        // paused and the controls hidden. 100 ms later focus mode is turned on under setting 7, on
        // the front camera only with screen light support, and on the back camera for any camera
        // type other than 0.
        if (null != effectController && !effectController.isFilterShowing()) {
            if (isComposing) {
                pauseCameraPreview();
                bottomBarController.setButtonStatus(3);
                hideControls();
            }

            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (settingController.isSettingOn(7)) {
                        if (isFrontCamera()) {
                            if (isVideoEffectAvailable()) {
                                setFocusMode(true);
                            }
                        } else if (cameraTypeIndex != 0) {
                            setFocusMode(true);
                        }
                    }
                }
            }, 100L);

            mPhotoCaptureAnimView.clearAnimation();
            mPhotoCaptureAnimView.setVisibility(View.GONE);
        }
    }

    private void updateRecentMedia(GalleryMedia.MediaItem mediaItem) {
        // Loads a thumbnail of the newest gallery item into the round preview button, and reloads
        // only when the item id changes. Images use a thumbnail size fitted to the button's width
        // minus 2 px, plus their stored rotation; videos use a square target of kind 3 with no
        // rotation. A null item posts a reset back to the plain album button.
        if (null != mediaItem) {
            if (recentMediaItem == null
                    || (recentMediaItem != null && mediaItem.id != recentMediaItem.id)) {
                recentMediaItem = mediaItem;
                com.lemon.faceu.common.bitmap.BitmapSpec.Target options = null;
                int previewSize = openGalleryPreviewLayout.getWidth() - 2;
                String imageUri;
                int rotation;
                // Type 1 is loaded as an image and type 2 as a video; any other type loads with an
                // empty scheme and no size options.
                if (mediaItem.getType() == 1) {
                    imageUri = "file://";
                    rotation = com.draletro.beauty.gallery.util.GalleryUtils.getRotation(mediaItem.getPath());
                    options = new com.lemon.faceu.common.bitmap.BitmapSpec.Target();
                    PointF point = com.draletro.beauty.gallery.util.ThumbnailUtils.getThumbnailSize(previewSize, previewSize, mediaItem.getPath());
                    options.height = (int) point.y;
                    options.width = (int) point.x;
                } else if (mediaItem.getType() == 2) {
                    options = new com.lemon.faceu.common.bitmap.BitmapSpec.VideoTarget();
                    options.width = previewSize;
                    options.height = previewSize;
                    ((com.lemon.faceu.common.bitmap.BitmapSpec.VideoTarget) options).kind = 3;
                    rotation = 0;
                    imageUri = "video://";
                } else {
                    imageUri = "";
                    rotation = 0;
                }

                final int finalRotation = rotation;
                com.lemon.faceu.common.image.ImageLoader.getInstance().load(imageUri.concat(mediaItem.getPath()), options,
                        com.lemon.faceu.common.resource.ResourceFetcher.getDefault(),
                        new com.lemon.faceu.sdk.callback.ImageLoadCallbacks.ImageLoadListener() {
                    @Override
                    public void onImageLoaded(String s, final Bitmap bitmap) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Once a bitmap arrives, the preview replaces the album button and
                                // galleryPreviewShown records this for showControls.
                                updateGalleryPreview(bitmap, finalRotation);
                                galleryPreviewShown = true;
                                openGalleryPreviewLayout.setVisibility(View.VISIBLE);
                                openGalleryButton.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
            Logger.d("MultiCameraFragment", "get recently media item = " + recentMediaItem.getPath() + "  type = " + recentMediaItem.getType());
        } else {
            recentMediaItem = mediaItem;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateGalleryPreview(null, 0);
                }
            });
            Logger.d("MultiCameraFragment", "get recently media item null");
        }
    }

    private void updateGalleryPreview(Bitmap bm, int rotation) {
        // Rotation is applied only for 90, 180 and 270. A null bitmap hides the preview and brings
        // back the album button.
        if (null != bm) {
            Bitmap source = bm;

            if (90 == rotation || 270 == rotation || 180 == rotation) {
                source = com.draletro.beauty.gallery.util.ThumbnailUtils.rotateBitmap(bm, rotation);
            }

            openGalleryPreviewButton.setImageBitmap(source);
        } else {
            galleryPreviewShown = false;
            openGalleryPreviewLayout.setVisibility(View.GONE);
            openGalleryButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isVideoEffectAvailable() {
        // True only for a front camera that supports screen light, on a device where front flash
        // is enabled; before a camera capability exists it is false. It decides fill light
        // availability and front camera focus mode.
        CameraCapability cameraCapability = CameraViewHelper.Companion.getCapability(mFuCameraView);
        return cameraCapability != null && cameraCapability.isFrontFacing
                && DeviceCompat.cameraSettings.frontFlashEnabled && cameraCapability.supportScreenLight;
    }

    private boolean checkSdkVersion() {
        // Takes ad play info of type 0 from the host: the info is cleared and the effects are
        // reset on a later main loop pass. In that case it returns true, so onFragmentVisible
        // skips the launch intent.
        com.lemon.faceu.common.storage.ad.model.AdPlayInfo adPlayInfo = mainPageCallback.getAdPlayInfo();
        if (adPlayInfo != null && adPlayInfo.type == 0) {
            Logger.i("MultiCameraFragment", "show ad play effect content");
            mainPageCallback.clearAdPlayInfo();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetEffect();
                    clearEffects();
                }
            });
            return true;
        }
        return false;
    }

    void updateCameraTypeVisibility() {
        // The camera type view shows only while no effect is active and no compose is running.
        if (!isEffectsEnabled() && !isComposing) {
            cameraTypeView.setVisibility(View.VISIBLE);
        } else {
            cameraTypeView.setVisibility(View.GONE);
        }
    }

    void updateGalleryVisibility() {
        if (!isComposing && storageShowFlag) {
            setGalleryVisible(true);
        } else {
            setGalleryVisible(false);
        }
    }

    @Override
    public void clearEffects() {
        super.clearEffects();
    }

    @Override
    protected void onFragmentInvisible(PageState uiEvent) {
        // Runs only while attached. It unlocks input, lets the screen turn off, stops any
        // countdown and closes a pending panel state through isEffectPanelOpen. It pauses the
        // preview unless it was already paused, in which case only the pause flag is reset.
        onFragmentInvisibleHook();
        if (getActivity() != null) {
            Logger.i("MultiCameraFragment", "onFragmentInvisible");
            setTakingPictureState(false);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (null != countdownTimer) {
                countdownTimer.stop();
            }
            if (firstVisibleFlag) {
                isEffectPanelOpen();
            }
            setFocusMode(false);
            if (!mIsPaused) {
                pauseCameraPreview();
            } else {
                mIsPaused = false;
            }
            // After a high-quality capture the controls are left alone this once; see
            // flashAnimationPending.
            if (flashAnimationPending) {
                flashAnimationPending = false;
            } else {
                hideControls();
            }
            bottomBarController.onFragmentInvisible();
            // A second turn-off 100 ms later runs after any setFocusMode(true) that
            // onFragmentVisible posted earlier with the same delay, so focus mode ends up off.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFocusMode(false);
                }
            }, 100L);
            super.onFragmentInvisible(uiEvent);
        }
    }

    /**
     * Empty hook for subclasses, run first in onFragmentInvisible.
     */
    public void onFragmentInvisibleHook() {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle results, Bundle params) {
        // Dispatches results by request code. 108 goes to effectController2. 1 and 3 (photo and
        // video pages) and 2 and 4 (the same pages when sending to a talker) restore effects and
        // panels. 12 ends the guide dialog, 1001 is the compose failure dialog and 5 the
        // permission page. A second pass handles the microphone dialog and 100, and every result
        // refreshes effectController2.
        if (108 == requestCode) {
            if (null != effectController2) {
                effectController2.onFragmentResult(results, params);
            }
        } else if (1 != requestCode && 3 != requestCode) {
            if (requestCode != 2 && requestCode != 4) {
                if (12 == requestCode) {
                    guideDialogShowing = false;
                } else if (1001 == requestCode) {
                    // RESULT_OK (-1) retries the compose with the preview paused; any other result
                    // reapplies the current grid.
                    if (-1 == resultCode) {
                        pauseCameraPreview();
                        GridController.getInstance().retryCompose();
                    } else {
                        restoreFilterBar();
                    }
                } else if (5 == requestCode) {
                    restoreAfterResult();
                    permissionPageShowing = false;
                }
            } else {
                // A false restore_effect_bar clears the pending panel flags, so restoreAfterResult
                // below reopens nothing.
                if (null != params && !params.getBoolean("restore_effect_bar", true)) {
                    prepareEffects();
                }
                restoreAfterResult();
            }
        } else {
            if (null != params && !params.getBoolean("restore_effect_bar", true)) {
                prepareEffects();
            }
            // A reset requested earlier also clears the flags, once.
            if (resetEffectsPending) {
                prepareEffects();
                resetEffectsPending = false;
            }
            restoreAfterResult();
            restoreFilterBar();
            bottomBarController.restoreAfterPanel();
        }

        // Returning from the photo page or the permission page starts a back camera autofocus.
        if (requestCode == 1 || requestCode == 5) {
            refreshFocusAfterCapture();
        }

        if (null != effectController2) {
            effectController2.refresh();
        }

        if (requestCode != 1 && requestCode != 3) {
            if (requestCodeCamera == requestCode) {
                if (-1 == resultCode) {
                    com.lemon.faceu.common.window.WindowUtils.openSettings(getActivity());

                    Map<String, String> params1 = new HashMap<>();
                    params1.put("permission", "mic");
                    Analytics.report("click_allow_own_popup", params1, new EventListener[]{EventListener.TOUTIAO});
                }
                permissionController.dialogShowing = false;
            } else if (100 == requestCode) {
                new com.draletro.beauty.dialog.DialogHelper().showIfNeeded(mMainHandler, this);
            }
        } else {
            refreshAngleVisibilityInit();
        }
        super.onFragmentResult(requestCode, resultCode, results, params);
    }

    @Override
    protected void disableGestures() {
        // Locks touches for a capture or countdown. Besides the base class and the settings, it
        // sets isTouchLocked and makes the camera type view ignore touches.
        super.disableGestures();
        settingController.disableGestures();
        isTouchLocked = true;
        cameraTypeView.setTouchAble(false);
    }

    @Override
    protected void enableGestures() {
        // Undoes disableGestures and also ends any recording state, volume-key press and
        // countdown; every finished capture, recording or error path calls it.
        super.enableGestures();
        settingController.enableGestures();
        timeLapseNumberText.setVisibility(View.INVISIBLE);
        isTouchLocked = false;
        isRecording = false;
        volumeKeyPressed = false;
        bottomBarController.enableGestures();
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        cameraTypeView.setTouchAble(true);
    }

    @Override
    protected void refreshFilterType() {
        super.refreshFilterType();
        // With no effect applied and the debug flag on, GL debug mode is enabled and the sliders
        // show the filter manager's parameters; otherwise debug mode is off and every slider
        // hides.
        if (mEffectId == 0L && lightBeautyEnabled) {
            com.lemon.faceu.openglfilter.config.GlConfig.setDebugMode(true);
            updateParamSeekBars(mFilterManager.getParamCount(), mFilterManager.getParamValues());
        } else {
            com.lemon.faceu.openglfilter.config.GlConfig.setDebugMode(false);
            // A count of 0 hides all sliders, and the zero array still covers the three values the
            // loop reads.
            updateParamSeekBars(0, new int[]{0, 0, 0});
        }
    }

    @Override
    protected void onPiFilterLoaded(PiFilter filter, long effectId) {
        // Pi filters are applied only while the style panel is closed.
        if (effectController != null && !effectController.isStyleShowing()) {
            effectController.applyPiFilter(filter, effectId);
        }
    }

    @Override
    public void onFilterChanged(int type, String name, int index, int level, String path, FaceModeFilter filter) {
        super.onFilterChanged(type, name, index, level, path, filter);
        // With debug sliders active, the new filter's parameters are read here and the sliders are
        // updated on the main thread.
        if (mEffectId == 0L && lightBeautyEnabled) {
            final int paramCount = mFilterManager.getParamCount();
            final int[] paramValues = mFilterManager.getParamValues();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateParamSeekBars(paramCount, paramValues);
                }
            });
        }
    }

    // Debug bars for tuning the filter parameters
    void updateParamSeekBars(int count, int[] values) {
        // The three sliders are looked up once and later calls reuse them. values must hold at
        // least three entries because all three sliders are set.
        if (count > 0 && paramSeekBars == null) {
            paramSeekBars = new SeekBar[3];
            paramTexts = new TextView[3];
            rootView.findViewById(R.id.vs_shape_change_param).setVisibility(View.VISIBLE);
            paramSeekBars[0] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value1);
            paramSeekBars[1] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value2);
            paramSeekBars[2] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value3);
            paramTexts[0] = (TextView) rootView.findViewById(R.id.change_param_value1_txt);
            for (int i = 0; i < 3; i++) {
                paramSeekBars[i].setMax(100);
                paramSeekBars[i].setOnSeekBarChangeListener(new VolumeSeekBarListener());
            }
        }
        if (paramSeekBars != null) {
            for (int i = 0; i < 3; i++) {
                // Example: count 2 shows sliders 0 and 1 and hides slider 2, while count 0 hides
                // all three.
                if (count <= 0 && paramSeekBars != null || count > 0 && i + 1 > count) {
                    paramSeekBars[i].setVisibility(View.GONE);
                } else if (count > 0 && i + 1 <= count) {
                    paramSeekBars[i].setVisibility(View.VISIBLE);
                }
                if (paramSeekBars != null) {
                    if (paramSeekBars[i] instanceof VerticalSeekBar) {
                        ((VerticalSeekBar) paramSeekBars[i]).setProgressCompat(values[i]);
                    } else {
                        // A progress change also fires VolumeSeekBarListener, so each update
                        // writes the value back through onVolumeBarChanged.
                        paramSeekBars[i].setProgress(values[i]);
                    }
                }
            }
        }
    }

    void onVolumeBarChanged(int progress) {
        // With one slider (the second hidden), its progress sets the single parameter. Otherwise
        // all three slider values are sent together and the first one's value is shown in its
        // label.
        if (paramSeekBars[1].getVisibility() != View.VISIBLE) {
            mFilterManager.setParam(progress);
        } else {
            paramTexts[0].setText("value: " + paramSeekBars[0].getProgress());
            mFilterManager.setParams(paramSeekBars[0].getProgress(), paramSeekBars[1].getProgress(), paramSeekBars[2].getProgress());
        }
    }

    @Override
    public void updateLayoutParams() {
        super.updateLayoutParams();
        // Ratio 2, or ratio 1 when landscapeFlag is set, switches the camera switch, settings and
        // album icons to dark variants. A CameraRatioChangeEvent is posted, marked full screen for
        // ratio 0, and the bottom mask shows only at ratio 0.
        boolean isSquare = cameraRatio == 2;
        boolean isFourThree = cameraRatio == 1;
        boolean darkIcons = isSquare || (isFourThree && landscapeFlag);
        if (effectController != null) {
            effectController.updateLayoutForRatio(cameraRatio);
        }
        switchCameraButton.setBackgroundResource(darkIcons ? R.drawable.camera_switch_btn_black
                : R.drawable.camera_switch_btn);
        settingController.setIcon(2, darkIcons ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        openGalleryButton.setBackgroundResource(darkIcons ? R.drawable.btn_album_black
                : R.drawable.btn_album);
        openGalleryPreviewLayout.setBackgroundResource(darkIcons ? R.drawable.bg_picture_preview_black
                : R.drawable.bg_picture_preview);
        CameraRatioChangeEvent ratioChangeEvent = new CameraRatioChangeEvent();
        ratioChangeEvent.fullScreen = cameraRatio == 0;
        EventBus.getInstance().post(ratioChangeEvent);
        bottomBarController.setCameraRatio(cameraRatio);
        if (cameraRatio == 0) {
            bottomMaskView.setVisibility(View.VISIBLE);
        } else {
            bottomMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGridChanged(int cameraType, int newGridId) {
        // The settings call this when a grid is picked. A multi grid only reports the tap. Other
        // grids apply at once, and when the ratio label changes, a black cover view with a fixed
        // id is added over the preview, or an existing one is made opaque again.
        if (GridRegistry.isMultiGrid(newGridId)) {
            Analytics.report("click_grid_tab", EventListener.TOUTIAO);
            AppContainer.getInstance().getDefaultPrefs().getString(10001, "");
        } else if (applyGridChange(cameraType, newGridId)) {
            // Cover the preview with a black view until the new ratio is ready
            View coverView = mGpuImageContainer.findViewById(74565);
            if (coverView != null) {
                coverView.setAlpha(1.0F);
            } else {
                View newCoverView = new View(mGpuImageContainer.getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                newCoverView.setBackgroundColor(-16777216);
                newCoverView.setId(74565);
                mGpuImageContainer.addView(newCoverView, params);
            }
        }
    }

    private boolean applyGridChange(int cameraType, int newGridId) {
        // Returns whether the ratio label changed. For camera type 1, grid 1 to grid 2 goes from
        // "3:4" to "1:1" and returns true, while grid 2 to grid 3 stays "1:1" and returns false.
        // The settings icon turns green for the grid with id -1.
        String oldRatioText = getRatioText(cameraType, this.gridId);
        this.gridId = newGridId;
        GridItem gridItem = GridRegistry.getGrid(newGridId);
        cameraRatioText = getRatioText(cameraType, newGridId);
        boolean isEmptyGrid = gridItem.getId() == -1;
        applyGridItem(gridItem);
        if (isEmptyGrid) {
            settingController.setIcon(2, R.drawable.camera_setting_green);
        } else {
            boolean darkIcons = cameraRatio == 2 || (cameraRatio == 1 && landscapeFlag);
            settingController.setIcon(2, darkIcons ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }
        return !cameraRatioText.equals(oldRatioText);
    }

    private String getRatioText(int cameraType, int grid) {
        // Label used for ratio comparisons. Only camera type 1 looks at the grid, unknown grids
        // and other types give "9:16", and grids 2 and 3 both give "1:1".
        String ratio = "9:16";
        if (cameraType == 1) {
            switch (grid) {
                case 0:
                    ratio = "9:16";
                    break;
                case 1:
                    ratio = "3:4";
                    break;
                case 2:
                    ratio = "1:1";
                    break;
                case 3:
                    ratio = "1:1";
                    break;
                default:
                    break;
            }
        } else if (cameraType == 0) {
            ratio = "9:16";
        }
        return ratio;
    }

    private String getCameraRatio(int cameraType, int grid) {
        // Same as getRatioText, except that grid 3 gives "Round"; only onCreate uses it.
        String ratio = "9:16";
        if (cameraType == 1) {
            switch (grid) {
                case 0:
                    ratio = "9:16";
                    break;
                case 1:
                    ratio = "3:4";
                    break;
                case 2:
                    ratio = "1:1";
                    break;
                case 3:
                    ratio = "Round";
                    break;
                default:
                    break;
            }
        } else if (cameraType == 0) {
            ratio = "9:16";
        }
        return ratio;
    }

    void applyGridItem(GridItem gridItem) {
        setGridItem(gridItem, true);
    }

    void setGridItem(GridItem gridItem, boolean updateController) {
        // Sets the camera ratio without animation, switches to filter type 1 for the grid with id
        // -1 (refreshing filters only when the type changes), and resets the bottom bar. With
        // updateController set, it also hands the grid to GridController and refreshes the camera
        // type and gallery entries.
        setCameraRatio(gridItem.getCameraRatio(), false);
        int filterType = gridItem.getId() == -1 ? 1 : 0;
        if (mFilterType != filterType) {
            mFilterType = filterType;
            refreshFilterType();
        }
        if (updateController) {
            GridController.getInstance().setGrid(gridItem);
            bottomBarController.setButtonStatus(0);
            bottomBarController.setRecordDuration(10000.0F);
            updateCameraTypeVisibility();
            updateGalleryVisibility();
        } else {
            bottomBarController.setButtonStatus(0);
            bottomBarController.setRecordDuration(10000.0F);
        }
        GridController.getInstance().setListener(gridStatusListener);
        gridStatusView.setVisibility(View.VISIBLE);
        gridStatusView.update(cameraRatio);
    }

    public void updateGridLayout() {
        // Sizes the grid overlay to the preview: full screen at ratio 0, width times 4/3 at ratio
        // 1 (1080 wide gives 1440), and otherwise a square pushed down by squarePreviewOffset plus
        // halfScreenOffset.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridStatusLayout.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.topMargin = 0;
        if (cameraRatio == 0) {
            layoutParams.height = ScreenUtils.getScreenHeight();
        } else if (cameraRatio == 1) {
            layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 4 / 3.0F);
        } else {
            layoutParams.height = ScreenUtils.getScreenWidth();
            layoutParams.topMargin = squarePreviewOffset + halfScreenOffset;
        }
        gridStatusLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void setCameraRatio(int ratio, boolean animate) {
        // An actual ratio change disables the shutter until onFirstFrameReady or
        // setTakingPictureState enables it again. The grid overlay is resized after the base class
        // applies the ratio.
        if (cameraRatio != ratio) {
            setShutterEnabled(false);
        }
        super.setCameraRatio(ratio, animate);
        updateGridLayout();
        if (cameraTypeView != null) {
            cameraTypeView.setFullScreenStyle(ratio == 0);
        }
    }

    public void setShutterEnabled(boolean enabled) {
        bottomBarController.setShutterEnabled(enabled);
    }

    public void setComposing(boolean composing) {
        gridStatusView.setComposing(composing);
    }

    void restoreFilterBar() {
        // Reapplies the grid GridController currently holds, which resets ratio, filter type and
        // bottom bar.
        applyGridItem(GridController.getInstance().getCurrentGrid());
    }

    @Override
    public void onPanelShown() {
        // Marks a panel as open for handleTouch and isEffectPanelOpen, and hides the camera type
        // view.
        super.onPanelShown();
        settingController.onPanelShown();
        isRecordingPending = true;
        bottomBarController.onPanelOpened();
        cameraTypeView.setVisibility(View.GONE);
    }

    @Override
    public void onPanelHiding() {
        super.onPanelHiding();
    }

    @Override
    public void onPanelHidden() {
        // While recording, the base class is not told the panel hid, and the camera type view
        // stays hidden.
        if (!isRecording) {
            super.onPanelHidden();
        }
        if (!isRecording) {
            updateCameraTypeVisibility();
        }
    }

    @Override
    protected boolean handleBack() {
        return handleTouch(false);
    }

    @Override
    protected boolean handleTouch(boolean allowSettingPendingTransform) {
        // When a panel is pending and interceptBack accepts, the panel state closes here.
        if (isRecordingPending && interceptBack(allowSettingPendingTransform)) {
            isRecordingPending = false;
            settingPending = true;
            bottomBarController.onPanelClosed();
            // the panels are already let go: the back or touch is taken
            return true;
        }
        return super.handleTouch(allowSettingPendingTransform);
    }

    @Override
    protected boolean isEffectPanelOpen() {
        // Also closes a pending panel state; onFragmentInvisible calls it for that alone and
        // ignores the result.
        if (isRecordingPending) {
            isRecordingPending = false;
            settingPending = true;
            bottomBarController.onPanelClosed();
        }
        return super.isEffectPanelOpen();
    }

    @Override
    public void onPageSelected(int position, boolean clearMode) {
        super.onPageSelected(position, clearMode);
        onPageModeChanged(position, clearMode);
    }

    private void setGalleryVisible(boolean visible) {
        // Shows or hides the multi-grid entry and tells the settings the same.
        if (visible) {
            multiGridLayout.setVisibility(View.VISIBLE);
        } else {
            multiGridLayout.setVisibility(View.GONE);
        }
        settingController.setGalleryVisible(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Keys pass this gate only when input is not locked by a capture and no camera permission
        // is pending. Volume keys also need the permission page to be closed unless a dialog is
        // showing. Keys that fail the gate are swallowed.
        if (!fragmentInvisibleFlag && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP || !permissionPageShowing || currentDialog != null)
                && !cameraPermissionPending) {
            if (!isTaskDone()) {
                handled = super.onKeyDown(keyCode, event);
            } else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP || !isEffectBarShowing() && !isVolumeControlEnabled()) {
                // While a volume press is held, or while recording or touch is locked, the key is
                // swallowed; repeated key-downs are dropped this way.
                if (!volumeKeyPressed && !isTouchLocked && !isRecording) {
                    if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && settingController.onKeyDown(keyCode, event)) {
                            return handled;
                        }
                    } else {
                        settingController.onKeyDown(keyCode, event);
                        // Volume keys act as the shutter
                        if (volumeKeyCaptureEnabled && !permissionController.dialogShowing) {
                            // Both reasons become "click_volumn", and both flags are set so the
                            // shutter callbacks keep them; onKeyUp sends the matching shutter up.
                            volumeKeyPressed = true;
                            takePicStartReason = "click_volumn";
                            volumeTakePicFlag = true;
                            takePicEndReason = "click_volumn";
                            volumeTakePicFlag2 = true;
                            bottomBarController.onShutterDown();
                            return handled;
                        }
                    }
                    handled = super.onKeyDown(keyCode, event);
                }
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // A key up after a volume shutter down sends the shutter up and clears the press, and
        // other keys go to the base class. Key ups are swallowed while input is locked.
        if (!fragmentInvisibleFlag) {
            if (!isTaskDone()) {
                handled = super.onKeyUp(keyCode, event);
            } else if (volumeKeyPressed) {
                volumeKeyPressed = false;
                bottomBarController.onShutterUp();
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        }
        return handled;
    }

    void startCountdownCapture(final boolean sendFlag) {
        // Prepares light and focus, locks gestures, then takes the picture 500 ms later. On the
        // high-quality or recording-size path, setting 7 enables focus mode; otherwise setting 6
        // locks exposure on the back camera or uses the white fill light on the front. Off that
        // path, the back camera uses focus mode and the front camera uses fill light unless
        // setting 7 is on.
        boolean useFillLight = false;
        boolean frontVideoEffectAvailable = isHqTakePictureAllowed() || useRecordingSize();
        if (frontVideoEffectAvailable) {
            if (settingController.isSettingOn(7)) {
                setFocusMode(true);
            } else if (settingController.isSettingOn(6)) {
                if (!isFrontCamera()) {
                    setExposureLock(true);
                } else {
                    useFillLight = true;
                }
            }
        } else if (!isFrontCamera()) {
            setFocusMode(true);
        } else if (!settingController.isSettingOn(7) && isFrontCamera()) {
            useFillLight = true;
        }
        if (useFillLight) {
            increaseLightView.setBackgroundColor(-1);
            ViewAnimHelper.showFillLight(increaseLightView, getActivity(), mMainHandler);
            // Running it directly hides the settings content at once instead of after a queued
            // post.
            hideSettingRunnable.run();
        }

        disableGestures();
        final boolean hqCapture = frontVideoEffectAvailable;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    takePictureWithCallback(null, sendFlag);
                    // The fill light stays on only for a high-quality front capture with setting
                    // 6; cameraEventListener can hide it later.
                    if (!hqCapture || !isFrontCamera() || !settingController.isSettingOn(6)) {
                        ViewAnimHelper.hideFillLight(increaseLightView, getActivity());
                    }
                }
            }
        }, 500L);
    }

    void startCountdownWithTimer() {
        // Shutter click with setting 1 and no countdown: a delayed capture with sendFlag false.
        startCountdownCapture(false);
    }

    @Override
    protected void onEncoderTouchDown() {
        // With tap capture (setting 4) on, a touch down on the preview acts as a shutter press
        // with both reasons set to "click_blank"; onSlideEnd sends the release while recording.
        if (!isTouchLocked && !isRecording && settingController.isSettingOn(4)) {
            takePicEndReason = "click_blank";
            volumeTakePicFlag2 = true;
            takePicStartReason = "click_blank";
            volumeTakePicFlag = true;
            bottomBarController.onShutterDown();
        }
    }

    @Override
    protected void onSlideEnd() {
        if (settingController.isSettingOn(4) && !volumeKeyPressed && isRecording) {
            bottomBarController.onShutterUp();
        }
    }

    protected void animateSettingFade() {
        // Fades the controls from 1 to 0 over 500 ms as recording starts. It then hides them and
        // restores alpha 1, so a later showControls shows them fully opaque.
        shutterAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        shutterAnimator.setDuration(500L).start();
        shutterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                if (getActivity() != null) {
                    setControlsAlpha((Float) updatedAnimation.getAnimatedValue());
                }
            }
        });
        shutterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null) {
                    hideControls();
                    setControlsAlpha(1.0F);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pause flag is cleared on every resume, and effectController2 gets the fragment
        // arguments.
        mIsPaused = false;
        if (null != effectController2) {
            effectController2.onResume(getArguments());
        }
    }

    public void onPageModeChanged(int position, boolean clearMode) {
        // Called on every page selection. Outside clear mode, it may refresh the buttons and, when
        // no setting is pending, drops a pending effect reset. In clear mode it sets default pref
        // 180 to 1.
        if (!clearMode) {
            // Prefs 179 and 180 default to 1. Leaving clear mode refreshes the buttons when
            // 179 is 0 and 180 is 1.
            boolean firstIn = AppContainer.getInstance().getDefaultPrefs().getInt(179, 1) == 1;
            boolean firstIn2 = AppContainer.getInstance().getDefaultPrefs().getInt(180, 1) == 1;
            if (!firstIn && firstIn2) {
                refreshFuncButtons();
                AppContainer.getInstance().getDefaultPrefs().setInt(180, 1);
            }
            if (!settingPending) {
                resetEffectsPending = false;
            }
        } else if (clearMode) {
            AppContainer.getInstance().getDefaultPrefs().setInt(180, 1);
        } else if (clearMode) {
            if (!settingPending) {}
            settingPending = false;
        }
    }

    public static void initDefaultSettings() {
        // Static setup of default prefs 178 to 180. A first launch sets 178 to 1, and when the old
        // flag is "1" all three become 0. After that reset, entering clear mode sets 180 to 1, and
        // the next selection outside clear mode sees 179 = 0 and 180 = 1 and refreshes the
        // buttons.
        if (AppContainer.getInstance().isFirstLaunch()) {
            AppContainer.getInstance().getDefaultPrefs().setInt(178, 1);
        } else if (AppContainer.getInstance().getOldFlag().equals("1")) {
            AppContainer.getInstance().getDefaultPrefs().setInt(178, 0);
            AppContainer.getInstance().getDefaultPrefs().setInt(179, 0);
            AppContainer.getInstance().getDefaultPrefs().setInt(180, 0);
        }
    }

    private void onPhotoCapturedResult(DecorateInfo decorateInfo) {
        // Opens the photo decorate page with request 2 when sending to a talker (sendType 0) and 1
        // otherwise. The page is built from the class, or for a high-quality capture from the
        // DecorateInfo that followed the capture animation. 100 ms later filters are released, the
        // camera type view takes touches again and the grid status view goes inactive.
        isComposing = false;
        Bundle bundle = new Bundle();
        bundle.putInt("send_type", sendType);
        bundle.putInt("send_exit", sendExit);
        bundle.putInt("phoneDirection", phoneDirection);
        bundle.putInt("phoneOrigDegress", phoneOrigDegree);
        bundle.putLong("effect_id", mEffectId);
        bundle.putInt("camera_ratio", cameraRatio);
        bundle.putString("face_mode_name", faceModeName);
        bundle.putString("face_mode_level", String.valueOf(faceModeLevel));
        bundle.putBoolean("come_from_multi_camera", true);
        bundle.putFloat("content_ratio", mFuCameraView.getPictureRatio());
        bundle.putBoolean("with_bottom_animation", decorateInfo != null);
        AppContainer.getInstance().getEffectStorage().getEffect(mEffectId);

        if (sendType == 0) {
            bundle.putString("talkerId", talkerId);
            if (decorateInfo == null) {
                startFragmentForResult(2, DecorateInfo.class, bundle);
            } else {
                startFragmentInstance(2, decorateInfo, bundle);
            }
        } else if (decorateInfo == null) {
            startFragmentForResult(1, DecorateInfo.class, bundle);
        } else {
            startFragmentInstance(1, decorateInfo, bundle);
        }

        cameraTypeView.setTouchAble(false);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != effectController) {
                    effectController.tryReleaseFilters(false);
                }
                cameraTypeView.setTouchAble(true);
                gridStatusView.setActive(false);
            }
        }, 100L);
    }

    private void openVideoPreview(String videoPath) {
        // Opens the video decorate page for a composed video with request 4 when sending to a
        // talker and 3 otherwise, carrying the audio, watermark and grid details, then fades out
        // the bottom bar.
        isComposing = false;
        setComposing(false);

        Bundle bundle = new Bundle();
        bundle.putInt("send_type", sendType);
        bundle.putInt("send_exit", sendExit);
        bundle.putString("video_path", videoPath);
        bundle.putInt("phoneDirection", phoneDirection);
        bundle.putInt("phoneOrigDegress", phoneOrigDegree);
        bundle.putLong("effect_id", mEffectId);
        bundle.putInt("camera_ratio", cameraRatio);
        bundle.putString("face_mode_name", faceModeName);
        bundle.putString("face_mode_level", String.valueOf(faceModeLevel));
        bundle.putBoolean("come_from_multi_camera", true);
        bundle.putBoolean("control_volume", isVolumeControlEnabled());
        bundle.putBoolean("is_mix_audio", mIsStickerEffect);
        bundle.putBoolean("is_watermark_already_add", isWatermarkAdded);
        bundle.putInt("grid_id", gridId);

        if (sendType == 0) {
            bundle.putString("talkerId", talkerId);
            startFragmentForResult(4, VideoDecorateInfo.class, bundle);
        } else {
            startFragmentForResult(3, VideoDecorateInfo.class, bundle);
        }
        fadeOutBottomBar();
    }

    private void applyGridSetting(int gridId) {
        // Reapplies a grid after switching to camera type 0: the grid item, the settings selection
        // and the settings icon. The icon is green for the grid with id -1, and dark for ratio 2
        // or for ratio 1 with landscapeFlag.
        GridItem gridItem = GridRegistry.getGrid(gridId);
        boolean isEmptyGrid = gridItem.getId() == -1;
        applyGridItem(gridItem);
        settingController.setGrid(gridId);
        if (isEmptyGrid) {
            settingController.setIcon(2, R.drawable.camera_setting_green);
        } else {
            boolean isSquareCamera = cameraRatio == 2 || cameraRatio == 1 && landscapeFlag;
            settingController.setIcon(2, isSquareCamera ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }
    }

    public void handleIntent(Intent intent, boolean bCreate) {
        // Acts on a deep link stored in the uri_cmd_full extra. Effect and filter links are
        // dropped while the upgrade page shows, and effect links need a group_id or
        // allow_no_group=true. On create only gif mode is applied, as ratio 2. On later calls the
        // link is opened and removed from the intent, so it runs once.
        if (null != intent) {
            Uri uri = (Uri) intent.getParcelableExtra("uri_cmd_full");
            if (uri != null) {
                String targetPage = new com.draletro.beauty.deeplink.DeeplinkHelper(uri).getTargetPage();
                if (com.draletro.beauty.deeplink.DeeplinkParser.PageType.EFFECT.getLabel().equals(targetPage)) {
                    if (mIsShowUpgradeFragment) {
                        intent.putExtra("uri_cmd_full", (Uri) null);
                    } else if (CommonUtil.isEmpty(uri.getQueryParameter("group_id"))
                            && !Boolean.parseBoolean(uri.getQueryParameter("allow_no_group"))) {
                        intent.putExtra("uri_cmd_full", (Uri) null);
                    } else if (bCreate) {
                        if ("gif".equals(uri.getQueryParameter("mode"))) {
                            cameraRatio = 2;
                        }
                    } else {
                        // Missing ids default to -1 through parseIntOrDefault, which
                        // openEffectGroup treats as nothing to open.
                        openEffectGroup(CommonUtil.parseIntOrDefault(uri.getQueryParameter("group_id"), -1),
                                CommonUtil.parseIntOrDefault(uri.getQueryParameter("effect_id"), -1));
                        intent.removeExtra("uri_cmd_full");
                    }
                } else if (com.draletro.beauty.deeplink.DeeplinkParser.PageType.FILTER.getLabel().equals(targetPage)) {
                    if (mIsShowUpgradeFragment) {
                        intent.putExtra("uri_cmd_full", (Uri) null);
                    } else if (bCreate) {
                        if ("gif".equals(uri.getQueryParameter("mode"))) {
                            cameraRatio = 2;
                        }
                    } else {
                        applyFilterIntent(uri);
                        intent.putExtra("uri_cmd_full", (Uri) null);
                    }
                }
            }
        }
    }

    /**
     * An effect link (EffectPageLauncher's beauty page) or the H5 page's group pick: the camera
     * uses its effect and the panel that holds its group opens, once the panels are made (100 ms,
     * as a filter link).
     */
    private void openEffectGroup(final long groupId, long effectId) {
        // Only positive effect ids are applied, and only group ids of 0 or more open a panel.
        if (effectId > 0) {
            useEffect(effectId);
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (groupId >= 0 && effectController != null) {
                    effectController.showGroup(groupId);
                }
            }
        }, 100L);
    }

    private void applyFilterIntent(Uri uri) {
        // Applies a filter link. It clears the panel flags and selects camera type 0 for mode
        // normal or 1 for gif. 100 ms later it loads the filter at filterindex (0 when absent),
        // and any failure there is only logged.
        if (null != uri) {
            String filterIndex = uri.getQueryParameter("filterindex");
            String mode = uri.getQueryParameter("mode");
            int idx = CommonUtil.isEmpty(filterIndex) ? 0 : CommonUtil.parseInt(filterIndex);

            prepareEffects();
            if (cameraTypeView != null) {
                if ("normal".equals(mode)) {
                    cameraTypeView.selectType(0);
                } else if ("gif".equals(mode)) {
                    cameraTypeView.selectType(1);
                }
            }

            final int index = idx;

            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        initEffects(index);
                    } catch (Exception e) {
                        Logger.w("MultiCameraFragment", "showFilterIntent: Exception", e);
                    }
                }
            }, 100L);
        }
    }

    @Override
    protected void onSwipeLeft() {
        // Filter swipes are off while composing or recording, and the settings may take the swipe
        // first. A swipe that switches the filter sets login pref 20197 and is reported.
        if (isComposing) {
            swipeEnabled = false;
        } else {
            swipeEnabled = true;
        }
        super.onSwipeLeft();
        if (!settingController.handleSwipeLeft() && swipeEnabled && !isRecording) {
            switchToNextFilter();
            AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20197, 1);
            Analytics.report("switch_filter_with_slide", EventListener.TOUTIAO);
        }
    }

    @Override
    protected void onSwipeRight() {
        // Mirror of onSwipeLeft that switches to the previous filter.
        if (isComposing) {
            swipeEnabled = false;
        } else {
            swipeEnabled = true;
        }
        super.onSwipeRight();
        if (!settingController.handleSwipeRight() && swipeEnabled && !isRecording) {
            switchToPrevFilter();
            AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20197, 1);
            Analytics.report("switch_filter_with_slide", EventListener.TOUTIAO);
        }
    }

    public void selectCameraType(int position) {
        cameraTypeView.scrollToPosition(position);
    }

    @Override
    protected void onUiRefresh() {
        super.onUiRefresh();
    }

    protected void setTakingPictureState(boolean stop) {
        // Locks (true) or unlocks (false) input for a capture through the host BaseActivity and
        // fragmentInvisibleFlag. It enables the shutter in both cases; takePictureWithCallback
        // disables it again after locking when the capture goes ahead.
        setShutterEnabled(true);
        BaseActivity activity;
        if (getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        } else {
            activity = null;
        }
        if (null != activity) {
            activity.setInputLocked(stop, this);
        }
        fragmentInvisibleFlag = stop;
    }

    @Override
    protected void refreshFuncButtons() {
        super.refreshFuncButtons();
        // Controls stay hidden while recording, even after a button refresh.
        if (isRecording) {
            hideControls();
        }
        if (effectController != null) {
            effectController.updateButtonsVisibility();
        }
    }

    private boolean canShowAlbumEntry() {
        return !guideDialogShowing && isTaskDone();
    }

    void finishRecording(long recordStartTimestamp) {
        // Ends a recording on shutter release. recordStartTime turns from the start time into the
        // duration: a start at 1000 and a stop at 4000 leaves 3000, which is reported as
        // recordDuration. The path that recordController.stopRecord returns replaces videoPath for
        // the encoder stop handler.
        enableGestures();
        lastImagePath = getFuzzyTag();
        recordStartTime = System.currentTimeMillis() - recordStartTime;
        isTakingPicture = false;
        this.recordStartTimestamp = recordStartTimestamp;
        setFaceDetectPaused(false);
        videoPath = recordController.stopRecord(mFuCameraView, videoPath);
    }

    void cancelRecording() {
        // Aborts a recording: stops the recorder, resumes the preview, resets the shutter and
        // brings the controls back. shutterAnimator.cancel() still runs its end listener, which
        // hides the controls, so showControls comes after it.
        if (mFuCameraView != null) {
            mFuCameraView.getFuCameraCore().stopRecording();
            CameraViewHelper.Companion.resumePreview(mFuCameraView);
        }
        bottomBarController.resetShutter();
        if (null != shutterAnimator) {
            shutterAnimator.cancel();
        }
        showControls();
        bottomBarController.setVisibility(View.VISIBLE);
        isRecording = false;
    }

    private void reportVideoTaken() {
        // Reports a video with the time since the camera opened, then restarts that timer and
        // clears the volume flags for the next capture.
        volumeTakePicFlag2 = false;
        volumeTakePicFlag = false;
        JSONObject jsonObject = buildStatsJson(2);
        long captureTime = System.currentTimeMillis() - captureStartTime;
        try {
            jsonObject.put("open_capture_time", captureTime);
        } catch (JSONException e) {
            Logger.d("MultiCameraFragment", e.toString());
            e.printStackTrace();
        }
        Analytics.reportJson("take_video", jsonObject, EventListener.TOUTIAO);
        captureStartTime = ScreenUtils.currentTime();
    }

    /**
     * @return the uptime at which recording started, or 0 when recording could not start
     */
    long startRecord() {
        // Returns 0 when isTaskDone() is false and also right after recordController.startRecord
        // returns true. Otherwise, including when the camera view is missing, it returns the
        // current uptime. The 500 ms check in the encoder stop handler measures from this value,
        // so a 0 always passes it.
        long startTimestamp = 0L;
        Logger.i("MultiCameraFragment", "startRecord");
        if (isTaskDone()) {
            disableGestures();
            recordStartTime = System.currentTimeMillis();
            if (mFuCameraView != null && mFuCameraView.getFuCameraCore() != null) {
                // Counts recordings in login pref 20118 up to 3 and stops counting after that.
                int recordCount = AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20118, 0) + 1;
                if (recordCount <= 3) {
                    AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20118, recordCount);
                }
                isRecording = true;
                disableSettingsBeforeRecord();
                if (recordController.startRecord(getContext(), mFuCameraView, cameraDirection, mIsStickerEffect)) {
                    return startTimestamp;
                }
                setFaceDetectPaused(true);
            }
            // Setting 1 turns focus mode on for the back camera, or for the front camera when it
            // supports screen light.
            if (settingController.isSettingOn(1) && (!isFrontCamera() || isVideoEffectAvailable())) {
                setFocusMode(true);
            }
            startTimestamp = SystemClock.uptimeMillis();
        }
        return startTimestamp;
    }

    void startRecordWithoutCountdown() {
        // Takes a photo at once with sendFlag false; shutter clicks without a countdown and
        // presses too short to record both end up here.
        takePicture(null);
    }

    void takePictureWithCallback(final Runnable runnableAfterTakePicture, final boolean sendFlag) {
        // Central photo path. It skips before the first frame, on taps within 800 ms of the last,
        // while recording unless sendFlag is set, and while the bottom bar is not clickable; the
        // skips after locking unlock again. Otherwise a posted runnable updates the counters,
        // picks the high-quality path and hands a CaptureRequest to the camera view, and the
        // picture arrives in onPictureProcessed.
        if (!isFirstFrameReceived()) {
            Logger.i("MultiCameraFragment", "take picture before first frame receive");
        } else if (ClickUtils.isFastClick(800L)) {
            Logger.i("MultiCameraFragment", "fast click, return");
        } else {
            Logger.i("MultiCameraFragment", "take picture begin!");
            setTakingPictureState(true);
            isTakingPicture = false;
            if (!sendFlag && isRecording) {
                setTakingPictureState(false);
                Logger.i("MultiCameraFragment", "take picture videoRecorded");
            } else if (!bottomBarController.isClickable()) {
                setTakingPictureState(false);
                Logger.i("MultiCameraFragment", "take picture is not clickable, skip");
            } else {
                setShutterEnabled(false);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        DecorateInfo decorateInfo = null;
                        if (null == mFuCameraView) {
                            setTakingPictureState(false);
                            Logger.i("MultiCameraFragment", "gpuimageview is null!");
                        } else {
                            lastImagePath = getFuzzyTag();
                            AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20097, 1);
                            // Counts photos in login pref 20117 while the count is 6 or less, so
                            // it stops at 7; refreshAngleVisibilityInit checks for more than 6.
                            int photoTakenTimes = AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20117, 0);
                            if (photoTakenTimes <= 6) {
                                photoTakenTimes++;
                                AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20117, photoTakenTimes);
                            }
                            com.lemon.faceu.common.version.VersionRecord.recordPhotoVersion(AppContainer.getInstance().getAppVersion());
                            settingController.setContentHidden(false);
                            lastImagePath = getFuzzyTag();
                            final long startTime = System.currentTimeMillis();
                            Logger.i("MultiCameraFragment", "take picture processing!");
                            final boolean isHqTakePicture;
                            // High quality is used when isHqTakePictureAllowed or useRecordingSize
                            // holds. It adds the flash animation, a crop callback, image type 1
                            // and a DecorateInfo.
                            if (!isHqTakePictureAllowed() && !useRecordingSize()) {
                                isHqTakePicture = false;
                            } else {
                                isHqTakePicture = true;
                            }
                            boolean acneSpotValue = "true".equals(AppContainer.getInstance().getKeyValueStore()
                                    .getString("sys_setting_acne_spot", "true"));
                            mFuCameraView.getFuCameraCore().getBeautyProcessor().setAcneSpotEnabled(acneSpotValue);
                            AppContainer.getInstance().getEffectStorage().getEffect(mEffectId);
                            if (isHqTakePicture) {
                                playCaptureFlashAnimation();
                            }
                            PreprocessCallback preprocessCallback = isHqTakePicture ? new PreprocessCallback() {
                                @Override
                                public int[] getCropRect(PreprocessCallback.PreprocessParams params) {
                                    // Widens the frame by the device's resize offset on each side,
                                    // keyed by the image size. For example, 1920x1080 with offset
                                    // (40, 30) gives {-40, -30, 2000, 1140}. Sizes without an
                                    // entry return null.
                                    Map hdResizeMap = DeviceCompat.cameraSettings.getHdPicResizeInfo();
                                    if (hdResizeMap != null) {
                                        Point point = (Point) hdResizeMap.get(params.imageWidth + "x" + params.imageHeight);
                                        if (point != null) {
                                            int[] rect = new int[4];
                                            rect[0] = -point.x;
                                            rect[1] = -point.y;
                                            rect[2] = params.imageWidth + point.x * 2;
                                            int imageHeight = params.imageHeight;
                                            rect[3] = point.y * 2 + imageHeight;
                                            return rect;
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                public com.lm.fucamera.image.ImageBuffer preprocessImage(PreprocessCallback.PreprocessParams params) {
                                    return null;
                                }

                                @Override
                                public com.lm.fucamera.image.ImageBuffer postprocessImage(PreprocessCallback.PreprocessParams params) {
                                    return null;
                                }
                            } : null;
                            int imageType = isHqTakePicture ? 1 : 0;
                            CaptureAnimation.AnimationCallback flashAnimationCallback;
                            if (isHqTakePicture) {
                                // Tells onFragmentInvisible to leave the controls alone once,
                                // since the flash callback hides them itself when the animation
                                // ends.
                                flashAnimationPending = true;
                                decorateInfo = new DecorateInfo();
                                flashAnimationCallback = new CaptureAnimation.AnimationCallback() {
                                    @Override
                                    public void onAnimationStart() {}

                                    @Override
                                    public void onAnimationProgress(final float percentage) {
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The outer layer fades out with the capture
                                                // animation and returns to alpha 1 when it ends.
                                                outsideLayerView.setAlpha(1.0F - percentage);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationEnd() {
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideControls();
                                                outsideLayerView.setAlpha(1.0F);
                                            }
                                        });
                                    }
                                };
                            } else {
                                flashAnimationCallback = null;
                            }
                            final DecorateInfo finalDecorateInfo = decorateInfo;
                            PictureOutput.PictureCallback pictureCallback = new PictureOutput.PictureCallback() {
                                @Override
                                public void onPictureTaken(FrameBitmapSource frameBitmapSource) {
                                    mPhotoSaveDuration = System.currentTimeMillis() - startTime;
                                    onPictureProcessed(runnableAfterTakePicture, sendFlag, isHqTakePicture, frameBitmapSource, finalDecorateInfo);
                                    Logger.d("MultiCameraFragment", " mGenePicDuration = " + mPhotoSaveDuration);
                                }
                            };
                            com.lm.fucamera.capture.CaptureRequest captureRequest =
                                    new com.lm.fucamera.capture.CaptureRequest(imageType, preprocessCallback, pictureCallback);
                            if (isHqTakePicture) {
                                // The DecorateInfo is itself an animation callback and joins the
                                // request ahead of the flash callback.
                                List<CaptureAnimation.AnimationCallback> animationCallbackList = captureRequest.getAnimationCallbacks();
                                animationCallbackList.add(decorateInfo);
                                animationCallbackList.add(flashAnimationCallback);
                            }
                            // The user experience upload reads pixels on a background task at idle
                            // priority, separate from the capture.
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    reportUserExperience();
                                }
                            }, "reportUserExperience", TaskPriority.IDLE);
                            CameraViewHelper.Companion.takePicture(mFuCameraView, captureRequest);
                        }
                    }
                };
                mMainHandler.post(runnable);
            }
        }
    }

    private void onPictureProcessed(Runnable runnableAfterTakePicture, boolean sendFlag, boolean isHQTakePicture,
            FrameBitmapSource frameBitmapSource, DecorateInfo decorateInfo) {
        // Continues a capture once the camera delivers the picture. A null source clears the
        // shared preview frame and unlocks input. Otherwise the frame goes to PreviewFrameHolder,
        // sizes and timing are recorded, and onPhotoSaved opens the decorate page; with sendFlag,
        // gestures and the button status are also reset at once.
        if (null == frameBitmapSource) {
            com.lemon.faceu.plugin.camera.frame.PreviewFrameHolder.getInstance().clear();
            setTakingPictureState(false);
        } else {
            com.lemon.faceu.plugin.camera.frame.PreviewFrameHolder.getInstance().setFrame(frameBitmapSource);
            com.lemon.faceu.plugin.camera.report.CameraStatsHelper.recordPictureSize(frameBitmapSource.getWidth(), frameBitmapSource.getHeight());
            com.lemon.faceu.plugin.camera.report.CameraStatsHelper.recordTakePicture(isHQTakePicture, mPhotoSaveDuration,
                    CameraViewHelper.Companion.getCameraInfo(mFuCameraView));
            onPhotoSaved(null, cameraDevice.getDirection(), cameraDevice.getOrientation(), getFilterName(), getFilterValue(),
                    sendFlag, decorateInfo);
            if (sendFlag) {
                enableGestures();
                bottomBarController.setButtonStatus(0);
            }
            captureDone = true;
            volumeTakePicFlag = false;
            volumeTakePicFlag2 = false;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    reportTakePictureEvent();
                    CameraStatsReporter.getInstance().report(buildStatsJson(1));
                }
            }, "reportTakePicture", TaskPriority.IDLE);
            // The caller's follow-up is posted to the main thread after the photo is handed on,
            // and input is unlocked last.
            if (null != runnableAfterTakePicture) {
                mMainHandler.post(runnableAfterTakePicture);
            }
            setTakingPictureState(false);
        }
    }

    private void reportUserExperience() {
        // Runs only when CollectionUploader allows it: the current frame's pixels are read and
        // saved in the background, and read errors are ignored.
        if (com.draletro.beauty.collection.CollectionUploader.isUploadAllowed()) {
            if (mFuCameraView == null) {
                Logger.w("MultiCameraFragment", "reportUserExperience: mFuCameraView == null");
            } else {
                mFuCameraView.getFuCameraCore().readPixels(new com.lm.fucamera.display.PixelReader.PixelCallback() {
                    @Override
                    public void onPixelsRead(Bitmap bitmap) {
                        com.draletro.beauty.collection.CollectionUploader.saveInBackground(bitmap);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    void takePicture(Runnable runnableAfterTakePicture) {
        takePictureWithCallback(runnableAfterTakePicture, false);
    }

    protected boolean isHqTakePictureAllowed() {
        // High quality needs a positive device level that also passes shouldUseNewFilter, enough
        // storage, HD preprocess support, and the remote key sys.hqtakepicture.close not set to 1.
        // A low-end device, SLAM or a recorded face exception rules it out.
        CameraCapability cameraCapability = CameraViewHelper.Companion.getCapability(mFuCameraView);
        int level = DeviceCompat.cameraSettings.hqPictureLevel;
        boolean isNewFilterAvailable = shouldUseNewFilter(level);
        boolean isInternalStorageOkay = CommonUtil.hasEnoughStorage(getActivity());
        boolean isPreProcessEnabled = cameraCapability != null && cameraCapability.supportHdPreprocess;
        boolean isKnownInferiorDevice = com.draletro.beauty.device.DeviceUtils.isLowPhone(getActivity());
        boolean isSlamEnabled = com.lm.face.CvFaceDetector.getInstance().isSlamEnabled();
        boolean isFrontendFaceException = com.lemon.faceu.plugin.camera.report.CameraStatsHelper.hasFaceException();
        boolean closeHqTakePicValue = AppContainer.getInstance().getKeyValueStore().getInt("sys.hqtakepicture.close", 0) == 1;
        return !closeHqTakePicValue && isNewFilterAvailable && level > 0 && isInternalStorageOkay && isPreProcessEnabled
                && !isKnownInferiorDevice && !isSlamEnabled && !isFrontendFaceException;
    }

    void reportTakePictureEvent() {
        // Reports a photo with the time since the camera opened, clamped to 0 when negative, and
        // the save duration as a string. It then resets the duration to -1, so a capture without a
        // measurement reports -1.
        JSONObject jsonObject = buildStatsJson(1);
        long cur = System.currentTimeMillis();
        long touchTime = captureStartTime;
        try {
            long tInterval = cur - touchTime;
            jsonObject.put("open_capture_time", tInterval > 0L ? tInterval : 0L);
            jsonObject.put("save_time", String.valueOf(mPhotoSaveDuration));
            mPhotoSaveDuration = -1L;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w("MultiCameraFragment", e.toString());
        }
        Analytics.reportJson("take_picture", jsonObject, EventListener.TOUTIAO);
    }

    void startCountdown(boolean sendFlag, int seconds) {
        // Starts a countdown of the given seconds while nothing is locked or recording. The
        // settings content hides, gestures lock, and a FrameTimer on the main looper ticks
        // countdownCallback every 1000 ms starting now. A new timer is made each time;
        // enableGestures and onFragmentInvisible stop it.
        if (!isTouchLocked && !isRecording) {
            countdownValue = seconds;
            settingController.setContentHidden(true);
            disableGestures();
            countdownTimer = new FrameTimer(Looper.getMainLooper(), countdownCallback);
            countdownTimer.start(0L, 1000L);
            // Kept for the tick that captures.
            pendingCountdownSendFlag = sendFlag;
        }
    }

    void checkStoragePermissionState() {
        // Below API 18 (JELLY_BEAN_MR2) the counter setting in login pref 20030 is switched off.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (!supported) {
            recordCountFlag = false;
            AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20030, 0);
        }
    }

    void refreshAngleVisibilityInit() {
        // Derives recordCountFlag from login pref 20030 (default on) and the photo count. More
        // than 6 photos turns the pref off for good. Otherwise the flag is set only when the pref
        // is on and more than 1 photo was taken: 2 photos give true and 1 photo gives false.
        if (null != rootView) {
            boolean funcOn = AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20030, 1) == 1;
            int photoTakenTimes = AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20117, 0);
            if (photoTakenTimes > 6 && funcOn) {
                recordCountFlag = false;
                AppContainer.getInstance().getLoginInfo().getPrefs().setInt(20030, 0);
            } else {
                recordCountFlag = funcOn && photoTakenTimes > 1;
            }
            if (!recordCountFlag) {
            }
        }
    }

    private String getFilterName() {
        // Name of the current face mode filter, or "" when none is set; sent with each result.
        FaceModeFilter filter = this.currentFilter;
        return null == filter ? "" : filter.getFaceModeName();
    }

    private float getFilterValue() {
        // Level of the current face mode filter, or 0 when none is set.
        FaceModeFilter filter = this.currentFilter;
        return null == filter ? 0.0F : filter.getFaceModeLevel();
    }

    private com.draletro.beauty.report.StatsBuilder.StatsParams buildStatisticsParams(int type) {
        // Collects capture settings and state for StatsBuilder. recordDuration is recordStartTime,
        // which holds a duration only after finishRecording.
        com.draletro.beauty.report.StatsBuilder.StatsParams params = new com.draletro.beauty.report.StatsBuilder.StatsParams();
        params.type = type;
        params.watermarkCapture = settingController.isSettingOn(1);
        params.tapCapture = settingController.isSettingOn(4);
        params.countdownEnabled = settingController.getSettingValue(3) != 0;
        params.flashEnabled = isFlashEnabled();
        params.frontCamera = isFrontCamera();
        params.effectId = mEffectId;
        params.cameraDevice = cameraDevice;
        params.cameraDirection = cameraDirection;
        params.ratioText = cameraRatioText;
        params.startReason = takePicStartReason;
        params.endReason = takePicEndReason;
        params.recordDuration = recordStartTime;
        params.extraText = extraText;
        params.baseFilter = mBaseFilter;
        params.faceFilter = currentFilter;
        params.fuzzyTag = lastImagePath;
        params.countdownType = settingController.getSettingValue(3);
        params.gestureEnabled = settingController.isSettingOn(8);
        return params;
    }

    @Override
    protected JSONObject buildStatsJson(int type) {
        // StatsBuilder may change the start and end reasons, so they are copied back before the
        // JSON is returned.
        com.draletro.beauty.report.StatsBuilder.StatsParams params = buildStatisticsParams(type);
        com.draletro.beauty.report.StatsBuilder.build(params);
        takePicStartReason = params.startReason;
        takePicEndReason = params.endReason;
        return params.resultJson;
    }

    @Override
    boolean isTouchBlocked() {
        return settingController.isTouchBlocked();
    }

    protected void restoreAfterResult() {
        // Reacts to the panel noted at long press, at most once. The beauty case clears effects,
        // while the filter and style cases call pauseEffects2 and stopEffects2. The flag it acts
        // on is cleared.
        if (effectBarPending) {
            clearEffects();
            effectBarPending = false;
        } else if (filterPendingFlag) {
            pauseEffects2();
            filterPendingFlag = false;
        } else if (stickerPendingFlag) {
            stopEffects2();
            stickerPendingFlag = false;
        }
    }

    @Override
    protected void prepareEffects() {
        // Clears the panel flags so restoreAfterResult does nothing; the base implementation is
        // not called.
        effectBarPending = false;
        filterPendingFlag = false;
        stickerPendingFlag = false;
    }

    private void disableSettingsBeforeRecord() {
        settingController.setContentHidden(false);
    }

    protected void refreshFocusAfterCapture() {
        // Back camera only: runs an autofocus with the argument 500.
        if (null != mFuCameraView && !isFrontCamera()) {
            mFuCameraView.getFuCameraCore().autoFocus(500);
        }
    }

    private void refreshAngleVisibility() {
        // The settings offer the fill light only when isVideoEffectAvailable holds.
        settingController.setFillLightAvailable(isVideoEffectAvailable());
    }

    public boolean isEffectBarShowing() {
        return effectShareContainer.getVisibility() == View.VISIBLE;
    }

    protected boolean isVolumeControlEnabled() {
        // True when the current effect declares volume control 1. onKeyDown then leaves volume
        // keys to the base class, and the video page receives control_volume.
        com.lemon.faceu.common.effect.EffectInfo appConfigItem = AppContainer.getInstance().getEffectStorage().getEffect(mEffectId);
        return appConfigItem != null && appConfigItem.getVolumeControl() == 1;
    }

    public void fadeOutBottomBar() {
        // Fades the bottom bar over 300 ms, then resets the shutter unless the fragment is
        // detached or being removed.
        Animation fadeoutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() != null && !isRemoving()) {
                    bottomBarController.resetShutter();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeoutAnim.setDuration(300);
        bottomBarController.startAnimation(fadeoutAnim);
    }

    @Override
    public void onSettingChanged(boolean reopenCamera) {
        // Any settings change reapplies focus mode from setting 7.
        refreshSettingVisibility();
    }

    /** The page that started an H5 group pick; MainActivity finishes it when the pick comes back. */
    public Activity chooseEntryActivity;
    /** The effect group that pick chose, -1 while none. */
    public int groupId = -1;

    /** MainActivity turns the camera preview on (resumed) or off (paused). */
    public void setPreviewEnabled(boolean enabled) {
        if (enabled) {
            resumeCameraPreview();
        } else {
            pauseCameraPreview();
        }
    }

    public void startPreview() {
        showCameraPreview();
    }

    /**
     * The main screen holds one page, this one: a launch case ("launch_app", "login_page", a tab
     * name) opens it at its position 0, and a page position (POSITION) selects it with its controls
     * shown, as a pager host would (onPageSelected).
     */
    public void openLaunchCase(String caseName) {
        Logger.i("MultiCameraFragment", "launch case " + caseName);
        selectPage(0);
    }

    public void selectPage(int position) {
        // Selects this page with controls shown (clearMode false), which also runs
        // onPageModeChanged.
        onPageSelected(position, false);
    }

    /** The bottom bar refuses the shutter while it is busy (status 3) or hidden. */
    private boolean isShutterBusy() {
        return !bottomBarController.isClickable();
    }

    @Override
    public boolean isRecordingNow() {
        return isRecording;
    }

    @Override
    public boolean isTakingPictureNow() {
        return isTakingPicture;
    }

    private void checkStoragePermissionForAlbum() {
        if (PermissionUtils.hasPermissions(AppContainer.getInstance().getContext(),
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Logger.i("MultiCameraFragment", "checkShowAudioPermission: already got storage permission");
        } else {
            final Activity activity = getActivity();
            if (activity != null) {
                final Map<String, String> params = new HashMap<>();
                params.put("permission", "storage");
                params.put("enter_from", "album");
                PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        if (!allGranted) {
                            params.put("click", "refuse");
                            if (PermissionUtils.isPermanentlyDenied(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                params.put("click", "no_longer_remind");
                                requestPermissions(false, false, true, "album");
                            }
                        } else {
                            params.put("click", "allow");
                        }
                    }

                    @Override
                    public void onRetry() {
                        PermissionUtils.requestPermissions(getActivity(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this);
                    }
                });
            } else {
                requestPermissions(false, false, true, "album");
            }
        }
    }

    protected void requestPermissions(boolean requestCameraPermission, boolean requestAudioPermission,
                                      boolean requestStoragePermission, String enterFrom) {
        if (null != getActivity()) {
            boolean showCameraPermission;
            if (requestCameraPermission && !PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.CAMERA"})) {
                cameraPermissionPending = true;
                showCameraPermission = true;
            } else {
                showCameraPermission = false;
            }
            boolean showAudioPermission;
            if (requestAudioPermission && !PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})) {
                audioPermissionPending = true;
                showAudioPermission = true;
            } else {
                showAudioPermission = false;
            }
            boolean showStoragePermission = requestStoragePermission
                    && !PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

            // The permission page opens only when at least one requested permission is missing.
            // Request code 5 carries the result.
            if (!showAudioPermission && !showCameraPermission && !showStoragePermission) {
                permissionDialogShown = false;
            } else {
                permissionDialogShown = true;
                showControls();
                Bundle bundle = new Bundle();
                bundle.putBoolean("camera_permission", showCameraPermission);
                bundle.putBoolean("audio_permission", showAudioPermission);
                bundle.putBoolean("storage_permission", showStoragePermission);
                bundle.putString("permission_enter_from", enterFrom);
                startFragmentForResult(5, com.draletro.beauty.fragment.PermissionFragment.class, bundle);
            }
        }
    }

    private void playCaptureFlashAnimation() {
        Animation flashAnim = AnimationUtils.loadAnimation(getContext(), R.anim.photo_capture_flash_anim);
        mPhotoCaptureAnimView.clearAnimation();
        mPhotoCaptureAnimView.setVisibility(View.VISIBLE);
        flashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() != null) {
                    mPhotoCaptureAnimView.clearAnimation();
                    mPhotoCaptureAnimView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPhotoCaptureAnimView.setAnimation(flashAnim);
        flashAnim.start();
    }

    @Override
    public boolean isH5Enabled() {
        return com.draletro.beauty.webjs.H5EntranceController.getInstance().shouldShow();
    }

    /**
     * Receives phone angles from the camera's angle provider and shows them in the debug text on
     * the main thread, with a fixed message in place of the number when the angle is -1.
     * phoneDirectionClickListener saves the stored degree.
     */
    class AngleTextListener implements com.lm.camerabase.sensor.AngleProvider.AngleListener {
        @Override
        public void onAngleChanged(final int angle) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    phoneDirectionText.setText(String.format(Locale.CHINA,
                            angle == -1 ? "角度不可识别，请反馈" : "手机旋转角度：%d", Integer.valueOf(angle)));
                    phoneDirectionDegree = angle;
                }
            });
        }
    }

    /**
     * Feeds every slider change, from the user or from updateParamSeekBars, into
     * onVolumeBarChanged.
     */
    class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onVolumeBarChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
