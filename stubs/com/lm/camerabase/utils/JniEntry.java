package com.lm.camerabase.utils;

/**
 * Stand-in for camerabase's native JNI entry (its native library is not here).
 * LoadMakeUpFilter natively compiles and links the makeup shader program and returns its GL id.
 * Without the library there is no program: it returns 0, GL's "no program", so the makeup
 * filters' Java side (points, warps, buffers) runs while GL ignores their draws.
 * YUVtoRBGA converts in plain Java.
 */
public class JniEntry {

    public static int LoadMakeUpFilter() {
        return 0;
    }

    /**
     * A w x h NV21 image into rgba as RGBA bytes, same size, not turned.
     */
    public static void YUVtoRBGA(byte[] nv21, int w, int h, byte[] rgba) {
        JniYuvEntry.nv21RotateAndScaleToAbgr(nv21, w, h, 0, false, rgba, w, h);
    }
}
