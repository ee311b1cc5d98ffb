package com.draletro.beauty.camera.controller.main.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.lemon.app.util.PermissionUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.ffmpeg.FFmpegMixer;
import com.lemon.faceu.openglfilter.recorder.EncoderEvents;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.exception.MediaException;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.display.FuCameraViewApi;

import java.io.File;
import java.io.IOException;

/**
 * Records the camera page's videos through the camera view's core. A stopped recording posts
 * EncoderStopEvent; one that carries an effect's sound then goes through the FFmpeg mix and is
 * handed on by onEncodeFinished. Errors go to the callback on the main thread.
 */
public class RecordController {
    private static final String TAG = "RecordController";

    private final RecordErrorCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String recordingPath;
    private FuCameraViewApi recordingView;
    private boolean mixAudio;
    private boolean needsMix = false;

    /**
     * MediaRecorder may report errors on another thread, so the error is posted through
     * mainHandler and the callback always runs on the main thread.
     */
    private final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, final int what, final int extra) {
            Logger.e(TAG, "recorder error " + what + ", " + extra);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEncodeFailure(new MediaException("recorder error " + what + ", " + extra));
                }
            });
        }
    };

    public RecordController(RecordErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts recording; mixAudio means the effect's sound is mixed in afterwards. Returns true when
     * the recording could not start (the callback has been told why).
     */
    public boolean startRecord(Context context, FuCameraViewApi view, int direction, boolean mixAudio) {
        // With no view or core there is nothing to record with: this returns true without calling
        // the callback.
        if (view == null || view.getFuCameraCore() == null) {
            return true;
        }
        // Checked before the directory or file is made, so a missing permission leaves nothing on
        // disk.
        if (!PermissionUtils.hasPermissions(context, new String[]{"android.permission.RECORD_AUDIO"})) {
            callback.onEncodeError(new MediaException("no record audio permission"));
            return true;
        }
        File dir = new File(PathConfig.beautyTmpDir);
        if (!dir.exists() && !dir.mkdirs()) {
            callback.onEncodeIoError(new IOException("cannot create " + dir));
            return true;
        }
        // The file is named by the millisecond clock, e.g. video_123.mp4 at time 123.
        String path = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            view.getFuCameraCore().startRecording(path, errorListener);
        } catch (IOException e) {
            callback.onEncodeIoError(e);
            return true;
        } catch (RuntimeException e) {
            callback.onEncodeFailure(new MediaException("start recording failed: " + e.getMessage()));
            return true;
        }
        // State is kept only after startRecording returned. After a failed start, stopRecord and
        // onPause find nothing running.
        recordingPath = path;
        recordingView = view;
        this.mixAudio = mixAudio;
        return false;
    }

    /**
     * Stops the recording and returns its video's path; lastPath when none was running.
     */
    public String stopRecord(FuCameraViewApi view, String lastPath) {
        if (recordingPath == null) {
            return lastPath;
        }
        final String path = recordingPath;
        // Cleared before stopping, so a second stopRecord, or onPause, finds nothing running.
        recordingPath = null;
        recordingView = null;
        // A missing view or core counts as an incomplete stop, which skips the mix. The path is
        // still returned.
        boolean complete = view != null && view.getFuCameraCore() != null && view.getFuCameraCore().stopRecording();
        // Stays as set until the next stopRecord, so needsFfmpegEncoding answers for the last
        // video.
        needsMix = complete && mixAudio;
        callback.onWatermarkState(false);
        // Posted whether or not the stop completed.
        EventBus.getInstance().post(new EncoderEvents.EncoderStopEvent());
        if (needsMix) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The mix runs on TaskExecutor, off the main thread. Only its result is posted
                    // back to the main thread.
                    final String mixed = FFmpegMixer.mix(path);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEncodeFinished(mixed);
                        }
                    });
                }
            }, "video_mix");
        }
        return path;
    }

    /**
     * Whether the last video still goes through the FFmpeg mix; its result then comes through
     * onEncodeFinished.
     */
    public boolean needsFfmpegEncoding() {
        return needsMix;
    }

    /**
     * The page paused: a running recording is stopped and thrown away.
     */
    public void onPause() {
        if (recordingPath == null) {
            return;
        }
        Logger.i(TAG, "page paused, recording dropped");
        // recordingView is set and cleared together with recordingPath, so it is not null here.
        if (recordingView.getFuCameraCore() != null) {
            recordingView.getFuCameraCore().stopRecording();
        }
        // The unfinished video is deleted. The result of delete is not checked.
        new File(recordingPath).delete();
        recordingPath = null;
        recordingView = null;
    }

    public interface RecordErrorCallback {
        void onEncodeIoError(Throwable e);

        void onEncodeError(Throwable e);

        void onEncodeFailure(Throwable e);

        /**
         * Whether a watermark was drawn into the video.
         */
        void onWatermarkState(boolean isWatermarkAdded);

        void onEncodeFinished(String path);
    }
}
