package com.lm.fucamera.display;

import android.opengl.GLSurfaceView;

import com.lm.fucamera.capture.CaptureAction;

/**
 * The preview surface over a GLSurfaceView. Preview frames are drawn while it is visible and no
 * taken picture is being shown; pictures go to the capture action.
 */
public class GLCameraSurface implements PreviewSurface {
    private final GLSurfaceView view;
    private final ImageProvider provider;
    private volatile boolean visible = false;
    private volatile boolean showingPicture = false;

    public GLCameraSurface(GLSurfaceView view, ImageProvider provider) {
        this.view = view;
        this.provider = provider;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        view.queueEvent(runnable);
    }

    @Override
    public void onPreviewStarted() {
        // A restarted preview ends the picture display, so drawing resumes if the surface is
        // visible.
        showingPicture = false;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the value 1 counts as visible; any other value hides the preview.
        visible = visibility == 1;
    }

    /**
     * Whether preview frames are drawn now.
     */
    public boolean isShowingPreview() {
        return visible && !showingPicture;
    }

    @Override
    public void requestRender() {
        view.requestRender();
    }

    /**
     * A picture has been taken: the preview stops being drawn until it starts again.
     */
    public void onTakePicture() {
        showingPicture = true;
    }

    @Override
    public void showPicture(PictureData picture, CaptureAction action, DetectResultHolder holder) {
        // The picture's bitmap goes straight to action; a null action drops it.
        if (action != null) {
            action.onCaptured(picture.bitmap);
        }
    }

    @Override
    public void captureFromPreview(CaptureAction action) {
        if (action != null) {
            // Takes the provider's bitmap as it is at call time.
            action.onCaptured(provider.getCurrentBitmap());
        }
    }
}
