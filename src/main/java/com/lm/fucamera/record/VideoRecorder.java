package com.lm.fucamera.record;

import android.graphics.Point;
import android.media.MediaRecorder;

import com.lm.camerabase.utils.Logger;
import com.lm.fucamera.camera.Camera1Device;

import java.io.File;
import java.io.IOException;

/**
 * Records the opened camera with the microphone into an MP4 file through MediaRecorder, at the
 * preview size and turned upright.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private static final int FRAME_RATE = 30;

    private final Camera1Device device;
    private MediaRecorder recorder;
    private String path;

    public VideoRecorder(Camera1Device device) {
        this.device = device;
    }

    public synchronized boolean isRecording() {
        return recorder != null;
    }

    /**
     * Starts recording into path; errors while recording go to errorListener.
     */
    public synchronized void start(String path, MediaRecorder.OnErrorListener errorListener) throws IOException {
        // One recording at a time. A second start fails before it touches the camera.
        if (recorder != null) {
            throw new IOException("already recording");
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        // The camera has to be open and take the recorder. Otherwise the new recorder is released
        // so it holds nothing.
        if (!device.attachRecorder(mediaRecorder)) {
            mediaRecorder.release();
            throw new IOException("no camera open");
        }
        // MediaRecorder needs this order: sources, then output format, then size, rate and
        // encoders, then output file, prepare and start. Any other order throws
        // IllegalStateException.
        try {
            Point size = device.getPreviewSize();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(size.x, size.y);
            mediaRecorder.setVideoFrameRate(FRAME_RATE);
            // The bit rate is 4 bits per pixel of frame area each second, so 1280x720 gives
            // 3,686,400 bit/s.
            mediaRecorder.setVideoEncodingBitRate(size.x * size.y * 4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // This is only a hint stored in the MP4 so players turn the video upright. The frames
            // themselves are not turned.
            mediaRecorder.setOrientationHint(device.getRotation());
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setOnErrorListener(errorListener);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Any failure gives the camera back before rethrowing. recorder stays null, so
            // isRecording stays false.
            mediaRecorder.release();
            device.detachRecorder();
            throw e;
        }
        // This is set only after start succeeded, so isRecording is true only while a recorder
        // runs.
        recorder = mediaRecorder;
        this.path = path;
        Logger.i(TAG, "recording to " + path);
    }

    /**
     * Stops recording; true when the file is complete. A recording too short to hold a frame is
     * deleted.
     */
    public synchronized boolean stop() {
        if (recorder == null) {
            return false;
        }
        boolean complete = true;
        try {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded, for
            // example when stopped right after start. The unusable file is then deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            Logger.e(TAG, "stop recording failed", e);
            complete = false;
            new File(path).delete();
        }
        // The recorder is released and the camera detached whether or not stop worked, so a new
        // start can follow.
        recorder.release();
        recorder = null;
        device.detachRecorder();
        return complete;
    }
}
