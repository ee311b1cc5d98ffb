package com.lm.fucamera.display;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.lm.fucamera.filter.CameraFilter;

/**
 * The camera preview view: a GLES 2 surface drawn on request by its FuCameraCore.
 */
public class FuCameraView extends GLSurfaceView implements FuCameraViewApi {
    private final FuCameraCore core;

    public FuCameraView(Activity activity) {
        super(activity);
        // GLSurfaceView needs the client version before setRenderer.
        setEGLContextClientVersion(2);
        core = new FuCameraCore(this);
        setRenderer(core);
        // Set after setRenderer, as GLSurfaceView requires. Frames are drawn only on
        // requestRender, for example after a detection or from readPixels.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public FuCameraCore getFuCameraCore() {
        return core;
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        queueEvent(runnable);
    }

    @Override
    public void setFaceDetectListener(FaceDetectCallback.Listener listener) {
        core.setFaceDetectListener(listener);
    }

    @Override
    public void setFrameRender(CameraFilter filter) {
        core.setFrameRender(filter);
    }

    @Override
    public float getPictureRatio() {
        return core.getPictureRatio();
    }

    /**
     * The core frees its GL objects on the GL thread while the surface's context is still current.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Queued before super.surfaceDestroyed, which waits for the GL thread to let the surface
        // go. The cleanup therefore runs while the context still exists.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                core.onSurfaceDestroyed();
            }
        });
        super.surfaceDestroyed(holder);
    }
}
