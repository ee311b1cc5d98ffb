/*
 * Render callback that reads GL info and records the current thread when a surface is created. It
 * toggles the FuPi recording state around recordings and tears down FuPi, GL resources and camera
 * state on destroy.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.common.compatibility.GlCompatibility;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.resource.GlResourceManager;
import com.lemon.faceu.plugin.camera.state.CameraState;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.display.RenderCallback;

import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlSurfaceCallback implements RenderCallback {

    /**
     * Ids of threads that have run onSurfaceCreated. The value is always true, so only the
     * presence of a key matters.
     */
    private ConcurrentHashMap<Long, Boolean> glThreadIds = new ConcurrentHashMap<>();

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GlCompatibility.readGlInfo(gl10);
        Thread thread = Thread.currentThread();
        glThreadIds.put(thread.getId(), true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int i, int i1) {
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
    }

    @Override
    public void onRecordingStart() {
        // The sticker is restarted before the recording flag is turned on.
        FuPi.RestartSticker();
        FuPi.SetDuringRecording(true);
    }

    @Override
    public void onRecordingStop() {
        FuPi.SetDuringRecording(false);
    }

    @Override
    public void onDestroy() {
        long threadId = Thread.currentThread().getId();
        // Removing the id means cleanup runs only on a thread that created a surface, and only
        // once per creation. A second onDestroy on the same thread finds nothing and does nothing.
        Object result = glThreadIds.remove(threadId);
        if (result != null) {
            Logger.i("FuGL", "onDestroy release gl: " + threadId);
            FuPi.SetStickerEnabled(true);
            FuPi.SetAudioEnabled(true);
            FuPi.OnUnload();
            GlResourceManager.getInstance().releaseAll();
            CameraState.getInstance().reset();
        }
    }
}
