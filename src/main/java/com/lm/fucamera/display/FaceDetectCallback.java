package com.lm.fucamera.display;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Passes the provider's face results to its listener: every found face, and each change between
 * a face and none.
 */
public class FaceDetectCallback implements CameraProvider.FaceCallback {
    private volatile Listener listener;
    /**
     * Starts false, so the first found face counts as a change.
     */
    private boolean hasFace = false;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFaceFound(Rect faceRect, PointF[] facePoints) {
        // Read once into a local, so a concurrent setListener can't null it between the check and
        // the call.
        Listener current = listener;
        if (current != null) {
            current.onFaceDetected(faceRect, facePoints);
        }
        setHasFace(true);
    }

    @Override
    public void onNoFace() {
        setHasFace(false);
    }

    private void setHasFace(boolean found) {
        Listener current = listener;
        // onFaceStateChanged fires only on a change, not on every frame.
        if (found != hasFace) {
            hasFace = found;
            if (current != null) {
                current.onFaceStateChanged();
            }
        }
    }

    public interface Listener {
        void onFaceDetected(Rect faceRect, PointF[] facePoints);

        void onFaceStateChanged();
    }
}
