/*
 * Adapts a FilterRenderer to the CameraListener callbacks by forwarding each call and its
 * arguments unchanged, and returning the FilterRenderer's Semaphore from acquire.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.openglfilter.renderer.FilterRenderer;

import com.lm.fucamera.listener.CameraListener;

import java.util.concurrent.Semaphore;

public class RenderDelegate implements CameraListener {
    private final FilterRenderer delegate;

    public RenderDelegate(FilterRenderer filterRenderer) {
        this.delegate = filterRenderer;
    }

    /**
     * Nothing is forwarded, so the FilterRenderer never sees this callback.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onStart() {
        this.delegate.onStart();
    }

    @Override
    public void onStop() {
        this.delegate.onStop();
    }

    @Override
    public Semaphore acquire(int i, long j, boolean z) {
        // The FilterRenderer's Semaphore is returned as is; no waiting happens here.
        return this.delegate.acquire(i, j, z);
    }

    @Override
    public void resize(int i, int i2) {
        this.delegate.resize(i, i2);
    }

    @Override
    public void onRelease() {
        this.delegate.onRelease();
    }
}
