package com.lm.fucamera.capture;

import com.lm.fucamera.display.CaptureAnimation;
import com.lm.fucamera.display.PictureOutput;
import com.lm.fucamera.display.PreprocessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture to take: its image type (1 a high-quality picture from the camera, 0 the current
 * preview frame), the optional preprocess steps, who gets the picture, and who follows the capture
 * animation.
 */
public class CaptureRequest {
    /**
     * Values other than 0 and 1 are kept unchecked.
     */
    private final int imageType;
    private final PreprocessCallback preprocessCallback;
    private final PictureOutput.PictureCallback pictureCallback;
    /**
     * Starts empty; callers fill it through getAnimationCallbacks.
     */
    private final List<CaptureAnimation.AnimationCallback> animationCallbacks = new ArrayList<>();

    /**
     * Both callbacks are kept as given, null included.
     */
    public CaptureRequest(int imageType, PreprocessCallback preprocessCallback, PictureOutput.PictureCallback pictureCallback) {
        this.imageType = imageType;
        this.preprocessCallback = preprocessCallback;
        this.pictureCallback = pictureCallback;
    }

    public int getImageType() {
        return imageType;
    }

    public PreprocessCallback getPreprocessCallback() {
        return preprocessCallback;
    }

    public PictureOutput.PictureCallback getPictureCallback() {
        return pictureCallback;
    }

    /**
     * The live list: callers add to it before the request is taken.
     */
    public List<CaptureAnimation.AnimationCallback> getAnimationCallbacks() {
        return animationCallbacks;
    }
}
