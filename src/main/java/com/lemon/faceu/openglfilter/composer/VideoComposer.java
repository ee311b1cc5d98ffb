package com.lemon.faceu.openglfilter.composer;

/**
 * Makes a finished video from a recorded one (overlay bitmap, mixed sound, muting, rotation) and
 * tells its listener the output path, or that it failed.
 */
public interface VideoComposer {

    /**
     * Both methods run on the worker thread that composed, so a listener touching views must post
     * to the UI thread.
     */
    interface ComposeListener {
        void onComposed(String outputFile);

        void onComposeFailed();
    }

    void setComposeListener(ComposeListener listener);

    /** Starts composing; the listener hears the end, on a worker thread. */
    void start();
}
