package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * The callbacks an ImageProvider reports to.
 */
public interface CameraProvider {
    interface DetectCallback {
        /**
         * A face detection pass on provider's frames has finished.
         */
        void onDetected(ImageProvider provider);
    }

    interface FaceCallback {
        /**
         * The first face: its bounds and key points.
         */
        void onFaceFound(Rect faceRect, PointF[] facePoints);

        /**
         * A finished pass found no face.
         */
        void onNoFace();
    }

    /**
     * Answer to a request for the current frame's bitmap: onBitmap with it, or onFailed.
     */
    interface BitmapCallback {
        void onFailed();

        void onBitmap(Bitmap bitmap);
    }
}
