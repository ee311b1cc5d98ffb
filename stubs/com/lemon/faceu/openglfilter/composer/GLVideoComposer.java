package com.lemon.faceu.openglfilter.composer;

import android.graphics.Bitmap;

import com.lemon.faceu.common.filter.FilterConfig;
import com.lemon.faceu.sdk.task.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the GL video composer, which decodes the recording, draws the overlay bitmap over
 * each frame and encodes it again with the mixed or muted sound (GL and the device's video
 * encoder). Without them the video is kept as it was recorded: copied to the output path.
 */
public class GLVideoComposer implements VideoComposer {
    private final String srcPath;
    private final String dstPath;
    private ComposeListener listener;

    public GLVideoComposer(String srcPath, Bitmap overlay, String mixAudioPath, String dstPath, boolean silent,
                           boolean highQuality, FilterConfig filterConfig, int rotation) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    @Override
    public void setComposeListener(ComposeListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(srcPath, dstPath);
                    listener.onComposed(dstPath);
                } catch (IOException e) {
                    listener.onComposeFailed();
                }
            }
        }, "gl video composer");
    }

    static void copy(String src, String dst) throws IOException {
        InputStream in = new FileInputStream(new File(src));
        try {
            OutputStream out = new FileOutputStream(new File(dst));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
