package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lm.camerabase.common.thread.HandlerHolder;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.capture.CaptureRequest;
import com.lm.fucamera.image.ImageBuffer;

/**
 * Turns a captured bitmap into the request's picture: the preprocess steps are applied, the
 * capture animation is started, and the picture callback gets the frame (null when nothing was
 * captured).
 */
public class PictureOutput implements CaptureAction {
    private final CaptureRequest request;

    public PictureOutput(CaptureRequest request) {
        this.request = request;
    }

    @Override
    public void onCaptured(Bitmap picture) {
        // The callback is read once. When it is null the picture is still processed and the
        // animation still starts, but nobody receives the frame.
        PictureCallback callback = request.getPictureCallback();
        // A failed capture still answers the callback, with null, and skips processing and the
        // animation.
        if (picture == null) {
            if (callback != null) {
                callback.onPictureTaken(null);
            }
            return;
        }
        Bitmap result = process(picture, request.getPreprocessCallback());
        // The animation starts only when callbacks are registered, and it starts before the
        // picture callback gets the frame.
        if (!request.getAnimationCallbacks().isEmpty()) {
            new CaptureAnimation(request.getAnimationCallbacks(), HandlerHolder.getHandler()).start();
        }
        if (callback != null) {
            callback.onPictureTaken(new FrameBitmapSource(result));
        }
    }

    /**
     * Order matters: preprocessImage sees the captured size, getCropRect sees the size after that
     * replacement, and postprocessImage sees the size after the crop. A null answer at any step
     * keeps the current bitmap.
     */
    private static Bitmap process(Bitmap picture, PreprocessCallback preprocess) {
        if (preprocess == null) {
            return picture;
        }
        Bitmap bitmap = replace(picture, preprocess.preprocessImage(params(picture)));
        int[] rect = preprocess.getCropRect(params(bitmap));
        if (rect != null) {
            // The output keeps the input's size and the whole picture is scaled into the rect,
            // leaving the rest transparent. For example, 1000x800 with {100, 50, 400, 300} lands
            // in x 100..500, y 50..350.
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(bitmap, null,
                    new RectF(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]), new Paint(Paint.FILTER_BITMAP_FLAG));
            bitmap = out;
        }
        return replace(bitmap, preprocess.postprocessImage(params(bitmap)));
    }

    /**
     * A buffer without a bitmap counts as no answer.
     */
    private static Bitmap replace(Bitmap bitmap, ImageBuffer buffer) {
        return buffer != null && buffer.getBitmap() != null ? buffer.getBitmap() : bitmap;
    }

    private static PreprocessCallback.PreprocessParams params(Bitmap bitmap) {
        PreprocessCallback.PreprocessParams params = new PreprocessCallback.PreprocessParams();
        params.imageWidth = bitmap.getWidth();
        params.imageHeight = bitmap.getHeight();
        return params;
    }

    public interface PictureCallback {
        /**
         * frame is null when no picture could be taken.
         */
        void onPictureTaken(FrameBitmapSource frame);
    }
}
