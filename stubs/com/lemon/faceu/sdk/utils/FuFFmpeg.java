package com.lemon.faceu.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.sdk.media.FrameInfo;
import com.lemon.faceu.sdk.media.TrackInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native FFmpeg decoder (JNI). It opens a still image with Android's BitmapFactory
 * and hands it out as one NV21 frame (the format the image renderer converts), then end of stream.
 * A result code packs the logic code (0 frame, 1 end of stream, 2 cannot decode) in its high 32 bits
 * and the FFmpeg code in its low 32 bits.
 */
public class FuFFmpeg {
    private static final int LOGIC_EOS = 1;
    private static final int LOGIC_FAILED = 2;

    private static class Decoder {
        String path;
        int width;
        int height;
        boolean frameRead;
    }

    private static final Map<Long, Decoder> decoders = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long dcreate(String path, int threadCount) {
        Decoder decoder = new Decoder();
        decoder.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        // NV21 needs even sizes; the last odd row or column is dropped.
        decoder.width = Math.max(options.outWidth, 0) & ~1;
        decoder.height = Math.max(options.outHeight, 0) & ~1;
        long handle = nextHandle++;
        decoders.put(handle, decoder);
        return handle;
    }

    public static synchronized int dgetOriginalWidth(long handle) {
        Decoder decoder = decoders.get(handle);
        return decoder == null ? 0 : decoder.width;
    }

    public static synchronized int dgetOriginalHeight(long handle) {
        Decoder decoder = decoders.get(handle);
        return decoder == null ? 0 : decoder.height;
    }

    public static synchronized long dgetNextFrame(long handle, FrameInfo frameInfo) {
        Decoder decoder = decoders.get(handle);
        if (decoder == null || decoder.width == 0 || decoder.height == 0) {
            return pack(LOGIC_FAILED, -1);
        }
        if (decoder.frameRead) {
            return pack(LOGIC_EOS, 0);
        }
        Bitmap bitmap = decode(decoder.path, null);
        if (bitmap == null) {
            return pack(LOGIC_FAILED, -1);
        }
        int w = decoder.width;
        int h = decoder.height;
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        bitmap.recycle();
        frameInfo.data = toNv21(argb, w, h);
        frameInfo.len = frameInfo.data.length;
        frameInfo.width = w;
        frameInfo.height = h;
        decoder.frameRead = true;
        return 0L;
    }

    public static int getLogicError(long result) {
        return (int) (result >> 32);
    }

    public static int getFFmpegError(long result) {
        return (int) result;
    }

    /** A still image has one track, which is not a video. */
    public static synchronized long dgetTrackInfo(long handle, int index, TrackInfo trackInfo) {
        if (!decoders.containsKey(handle) || index != 0) {
            return pack(LOGIC_FAILED, -1);
        }
        trackInfo.isVideoType = false;
        return 0L;
    }

    public static synchronized void drelease(long handle) {
        decoders.remove(handle);
    }

    /** The file through a stream of its own (decodeFile's close of its descriptor fails on a JVM). */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static long pack(int logicError, int ffmpegError) {
        return ((long) logicError << 32) | (ffmpegError & 0xFFFFFFFFL);
    }

    private static byte[] toNv21(int[] argb, int w, int h) {
        byte[] out = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
