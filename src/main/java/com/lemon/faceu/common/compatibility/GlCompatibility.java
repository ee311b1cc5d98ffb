package com.lemon.faceu.common.compatibility;

import com.lemon.faceu.sdk.utils.Logger;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL side of device compatibility, run on a GL thread when its surface is created.
 */
public class GlCompatibility {
    private static final String TAG = "GlCompatibility";

    /**
     * Logs which GPU and driver the surface runs on.
     */
    public static void readGlInfo(GL10 gl) {
        // glGetString needs the GL context to be current, so this runs only on the GL thread.
        Logger.i(TAG, "gl renderer: %s, vendor: %s, version: %s", gl.glGetString(GL10.GL_RENDERER),
                gl.glGetString(GL10.GL_VENDOR), gl.glGetString(GL10.GL_VERSION));
    }

    /**
     * Reads the GL info and sets the state the filters draw with: flat quads, so no depth test
     * and no dithering.
     */
    public static void apply(GL10 gl) {
        readGlInfo(gl);
        // Without the depth test, each flat quad draws over the last whatever its depth. With it,
        // quads at equal depth could be discarded.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
    }
}
