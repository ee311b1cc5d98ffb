package com.lemon.faceu.ffmpeg;

/**
 * Stand-in for the native FFmpeg pass that mixes an effect's sound into a recorded video. Without
 * the native library the video is kept as it was recorded.
 */
public class FFmpegMixer {

    /**
     * Returns the path of the mixed video.
     */
    public static String mix(String videoPath) {
        return videoPath;
    }
}
