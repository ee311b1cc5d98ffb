package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;

import com.lemon.faceu.openglfilter.composer.GLVideoComposer;
import com.lemon.faceu.openglfilter.composer.VideoComposer;

/**
 * Stand-in for the native FFmpeg composer (overlay, watermark filter, sound mix, rotation in one
 * FFmpeg pass). Without the native library the video is kept as it was recorded: copied to the
 * output path.
 */
public class FFmpegVideoComposer implements VideoComposer {
    private final GLVideoComposer copier;

    public FFmpegVideoComposer(String srcPath, String dstPath, Bitmap overlay, String mixAudioPath, boolean silent,
                               boolean highQuality, String filterConfig, int phoneDirection, int phoneOrigDegrees) {
        copier = new GLVideoComposer(srcPath, overlay, mixAudioPath, dstPath, silent, highQuality, null, phoneOrigDegrees);
    }

    @Override
    public void setComposeListener(ComposeListener listener) {
        copier.setComposeListener(listener);
    }

    @Override
    public void start() {
        copier.start();
    }
}
