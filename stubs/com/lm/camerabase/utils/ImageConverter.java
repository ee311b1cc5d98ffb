package com.lm.camerabase.utils;

/**
 * Stand-in for camerabase's native image converter (its native library is not here); the same
 * conversions in plain Java.
 */
public class ImageConverter {

    /**
     * As {@link JniYuvEntry#nv21RotateAndScaleToAbgr}: dw x dh is the scaled size before the turn.
     */
    public void nv21RotateAndScaleToAbgr(byte[] src, int w, int h, int rotation, boolean mirror,
                                         byte[] dst, int dw, int dh) {
        JniYuvEntry.nv21RotateAndScaleToAbgr(src, w, h, rotation, mirror, dst, dw, dh);
    }

    /**
     * Turns a w x h RGBA image clockwise by rotation degrees, mirrors it when mirror is set, and
     * scales it into dst, which is dw x dh after the turn.
     */
    public void rgbaRotateAndScale(byte[] src, int w, int h, int rotation, boolean mirror,
                                   byte[] dst, int dw, int dh) {
        boolean swap = rotation % 180 != 0;
        int scaledW = swap ? dh : dw;
        int scaledH = swap ? dw : dh;
        int[] xy = new int[2];
        for (int oy = 0; oy < dh; oy++) {
            for (int ox = 0; ox < dw; ox++) {
                JniYuvEntry.sourcePoint(ox, oy, dw, dh, rotation, mirror, xy);
                int sx = xy[0] * w / scaledW;
                int sy = xy[1] * h / scaledH;
                System.arraycopy(src, (sy * w + sx) * 4, dst, (oy * dw + ox) * 4, 4);
            }
        }
    }
}
