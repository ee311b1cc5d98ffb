package com.lemon.faceu.plugin.camera.render;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GLImageRendererTest {

    @Test
    public void captureFailsWithoutAGoodSurfaceAndQueuesNothing() {
        GLImageRenderer renderer = new GLImageRenderer();
        // The error arrives at subscribe time, with no bitmap before it.
        TestObserver<Bitmap> capture = renderer.getBitmapStream().test();
        capture.assertNoValues();
        capture.assertError(IllegalStateException.class);
        capture.assertErrorMessage("no good surface!!");

        // a created surface of no size fails too, and no read-back is left for the GL thread
        renderer.glSurfaceView = new GLSurfaceView(RuntimeEnvironment.getApplication());
        // Marked ready by hand. The view is never laid out, so its width and height stay 0.
        renderer.surfaceReady = true;
        capture = renderer.getBitmapStream().test();
        capture.assertErrorMessage("width or height is zero!!");
        // A failed capture must leave no runnable queued for the GL thread to run later.
        assertTrue(renderer.runnableQueue.isEmpty());
    }
}
