package com.lemon.faceu.common.ffmpeg;

/**
 * A failure reported by the native decoder: its logic code and FFmpeg code, or one packed result.
 */
public class FFmpegException extends RuntimeException {

    /**
     * The codes are kept only in the message, not in fields, so callers can read them only through
     * getMessage.
     */
    public FFmpegException(int logicError, int ffmpegError, String message) {
        super(message + " (logic error " + logicError + ", ffmpeg error " + ffmpegError + ")");
    }

    public FFmpegException(long errorCode, String message) {
        super(message + " (error " + errorCode + ")");
    }
}
