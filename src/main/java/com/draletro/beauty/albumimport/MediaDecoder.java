/*
 * Wraps a native decoder handle opened on a media file, pulling decoded frames one at a time until
 * the stream ends. Width, height and rotation are each read lazily on first request and then
 * cached; the getters share one lock object. Frames come from readNextFrame, which returns null at
 * end of stream and throws on any other error. release frees the native handle once, after which
 * the handle holds -1.
 */
package com.draletro.beauty.albumimport;

import com.lemon.faceu.common.ffmpeg.FFmpegException;
import com.lemon.faceu.common.cache.DeviceInfo;
import com.lemon.faceu.sdk.media.FrameInfo;
import com.lemon.faceu.sdk.exception.MediaException;
import com.lemon.faceu.sdk.media.TrackInfo;
import com.lemon.faceu.sdk.utils.FuFFmpeg;
import com.lemon.faceu.sdk.utils.MediaUtils;

public class MediaDecoder {

    private long nativeHandle;
    private int targetWidth;
    private int targetHeight;

    private String filePath;

    private Object lock;

    private volatile int cachedWidth;
    private volatile int cachedHeight;
    private volatile int cachedRotation;

    public MediaDecoder(String path) {
        filePath = path;
        // The second argument is half the core count, rounded down: 8 cores give 4, 3 give 1.
        nativeHandle = FuFFmpeg.dcreate(path, DeviceInfo.getCpuCoreCount() / 2);
        lock = new Object();

        // A value of -1 marks each field as not yet read; the getters fetch the real value on
        // first use.
        cachedWidth = -1;
        cachedHeight = -1;
        cachedRotation = -1;
    }

    public synchronized void setTargetWidth(int width) {
        targetWidth = width;
    }

    public synchronized void setTargetHeight(int height) {
        targetHeight = height;
    }

    public int getVideoRotation() throws MediaException {
        // The unsynchronized check skips the lock once a value is cached. The second check inside
        // the lock stops two threads that both passed the first check from each querying the file.
        // The volatile field makes the stored value visible to other threads.
        if (cachedRotation == -1) {
            synchronized (lock) {
                if (cachedRotation == -1) {
                    cachedRotation = MediaUtils.getVideoRotation(filePath);
                }
            }
        }

        return cachedRotation;
    }

    public int getImageWidth() throws MediaException {
        if (cachedWidth == -1) {
            synchronized (lock) {
                if (cachedWidth == -1) {
                    // This follows the same lazy pattern as rotation, but it reads the width from
                    // the native handle instead of the file path.
                    cachedWidth = FuFFmpeg.dgetOriginalWidth(nativeHandle);
                }
            }
        }

        return cachedWidth;
    }

    public int getImageHeight() throws MediaException {
        if (cachedHeight == -1) {
            synchronized (lock) {
                if (cachedHeight == -1) {
                    cachedHeight = FuFFmpeg.dgetOriginalHeight(nativeHandle);
                }
            }
        }

        return cachedHeight;
    }

    public FrameInfo readNextFrame() throws MediaException {
        FrameInfo frameInfo = new FrameInfo();
        long errorCode = FuFFmpeg.dgetNextFrame(nativeHandle, frameInfo);

        // The native result packs a logic code and an FFmpeg code. Logic 0 means a decoded frame,
        // 1 means end of stream, and any other value throws with both codes.
        int lemonError = FuFFmpeg.getLogicError(errorCode);
        int ffmpegError = FuFFmpeg.getFFmpegError(errorCode);
        if (lemonError == 0) {
            return frameInfo;
        }
        else if (lemonError == 1) {
            // no more frames
            return null;
        }
        else {
            throw new FFmpegException(lemonError, ffmpegError, "failed to get next frame!");
        }
    }

    public synchronized TrackInfo getTrackInfo(int index) {
        TrackInfo trackInfo = new TrackInfo();
        long errorCode = FuFFmpeg.dgetTrackInfo(nativeHandle, index, trackInfo);
        // Any nonzero result throws, so the caller gets either a filled TrackInfo or an exception.
        if (errorCode != 0L) {
            throw new FFmpegException(errorCode, "failed to get track indexs");
        }

        return trackInfo;
    }

    public void release() {
        // Setting the handle to -1 makes a second release call a no-op.
        if (nativeHandle != -1) {
            FuFFmpeg.drelease(nativeHandle);
            nativeHandle = -1;
        }
    }
}
