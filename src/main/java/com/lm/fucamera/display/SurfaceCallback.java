package com.lm.fucamera.display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface's lifecycle, called on the GL thread.
 */
public interface SurfaceCallback {
    /**
     * These are the same three calls as GLSurfaceView.Renderer, plus onDestroy.
     */
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onDestroy();
}
