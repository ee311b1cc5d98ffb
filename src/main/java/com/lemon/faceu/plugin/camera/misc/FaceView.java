package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over the camera preview that frames detected faces.
 */
public class FaceView extends View {

    public FaceView(Context context) {
        super(context);
    }

    /**
     * The constructor that layout inflation calls for this view.
     */
    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
