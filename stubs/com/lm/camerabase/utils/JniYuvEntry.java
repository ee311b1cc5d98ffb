package com.lm.camerabase.utils;

/**
 * Stand-in for camerabase's native YUV converter (its native library is not here); the same
 * conversion in plain Java.
 */
public class JniYuvEntry {

    /**
     * Scales a w x h NV21 image to dw x dh, turns it clockwise by rotation degrees (0, 90, 180,
     * 270) and then mirrors it horizontally when mirror is set. The result goes into dst as RGBA
     * bytes (Android's ARGB_8888 memory order); at 90 or 270 it is dh wide and dw high.
     */
    public static void nv21RotateAndScaleToAbgr(byte[] src, int w, int h, int rotation, boolean mirror,
                                                byte[] dst, int dw, int dh) {
        boolean swap = rotation % 180 != 0;
        int outW = swap ? dh : dw;
        int outH = swap ? dw : dh;
        int frameSize = w * h;
        int[] xy = new int[2];
        for (int oy = 0; oy < outH; oy++) {
            for (int ox = 0; ox < outW; ox++) {
                sourcePoint(ox, oy, outW, outH, rotation, mirror, xy);
                int sx = xy[0] * w / (swap ? outH : outW);
                int sy = xy[1] * h / (swap ? outW : outH);
                int y = (src[sy * w + sx] & 0xff) - 16;
                int uv = frameSize + (sy >> 1) * w + (sx & ~1);
                int v = (src[uv] & 0xff) - 128;
                int u = (src[uv + 1] & 0xff) - 128;
                if (y < 0) {
                    y = 0;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                int o = (oy * outW + ox) * 4;
                dst[o] = (byte) r;
                dst[o + 1] = (byte) g;
                dst[o + 2] = (byte) b;
                dst[o + 3] = (byte) 0xff;
            }
        }
    }

    /**
     * For output pixel (ox, oy) of an outW x outH result, the pixel of the scaled, unturned image
     * it comes from, written to xy.
     */
    static void sourcePoint(int ox, int oy, int outW, int outH, int rotation, boolean mirror, int[] xy) {
        int x = mirror ? outW - 1 - ox : ox;
        switch ((rotation % 360 + 360) % 360) {
            case 90:
                xy[0] = oy;
                xy[1] = outW - 1 - x;
                break;
            case 180:
                xy[0] = outW - 1 - x;
                xy[1] = outH - 1 - oy;
                break;
            case 270:
                xy[0] = outH - 1 - oy;
                xy[1] = x;
                break;
            default:
                xy[0] = x;
                xy[1] = oy;
                break;
        }
    }

    /**
     * From 10-bit fixed point to a byte value.
     */
    private static int clamp(int value) {
        value >>= 10;
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
