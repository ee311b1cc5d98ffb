package com.draletro.beauty.camera.controller.main.effect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.moru.cdfe.R;

/**
 * Keeps the camera page's camera state around the effect page that answers request 108: whether
 * the camera may resume and whether the camera filters are bypassed while that page works on top.
 */
public class EffectController {
    private Fragment fragment;
    private EffectListener listener;
    private boolean filtersBypassed = false;

    public EffectController(Fragment fragment, EffectListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void release() {
        // After release every callback below does nothing.
        fragment = null;
        listener = null;
    }

    /**
     * The camera page is back on top, so its camera may resume.
     */
    public void onFragmentVisible() {
        // Reported only when it changes.
        if (listener != null && !listener.isCanResume()) {
            listener.onCanResumeChanged(true);
        }
    }

    /**
     * The effect page's answer; results may carry "filters_bypass", the bypass it left the filters
     * in.
     */
    public void onFragmentResult(Bundle results, Bundle params) {
        if (listener == null) {
            return;
        }
        // Missing results or key means the filters are not bypassed.
        filtersBypassed = results != null && results.getBoolean("filters_bypass", false);
        listener.onFiltersBypassChanged(filtersBypassed);
        // The bypass is applied before the camera may resume.
        listener.onCanResumeChanged(true);
    }

    /**
     * Applies the filters' bypass again, after the page rebuilt its filters.
     */
    public void refresh() {
        // Skipped while detached; the stored bypass is kept for a later refresh.
        if (listener != null && fragment != null && fragment.getActivity() != null) {
            listener.onFiltersBypassChanged(filtersBypassed);
        }
    }

    /**
     * The page resumed with its arguments: it is no longer paused, and a notice its arguments ask
     * for shows.
     */
    public void onResume(Bundle arguments) {
        if (listener != null) {
            listener.onPausedChanged(false);
        }
        // a link the app cannot open (DeeplinkHelper's unknown host) is told once
        if (arguments != null && arguments.getBoolean("app_invalid_notify") && fragment != null && fragment.getActivity() != null) {
            // While the page has no activity the key stays, so the notice shows on a later resume
            // instead.
            arguments.remove("app_invalid_notify");
            Toast.makeText(fragment.getActivity(), R.string.str_app_invalid_notify, Toast.LENGTH_LONG).show();
        }
    }

    public interface EffectListener {
        void onCanResumeChanged(boolean canResume);

        void onPausedChanged(boolean paused);

        void onFiltersBypassChanged(boolean bypassed);

        boolean isCanResume();

        /**
         * Whether the album entry may show now (no guide up and no page on top).
         */
        boolean shouldShowAlbumEntry();
    }
}
