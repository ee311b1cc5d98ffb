package com.lm.fucamera.listener;

import java.util.concurrent.Semaphore;

/**
 * Told of the camera's lifecycle and output size.
 */
public interface CameraListener {
    void onReady();

    void onStart();

    void onStop();

    Semaphore acquire(int i, long j, boolean z);

    void resize(int width, int height);

    void onRelease();
}
