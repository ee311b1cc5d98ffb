package com.lm.face;

import com.lm.camerabase.base.CameraBase;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceDetector;
import com.lm.camerabase.env.CameraEnv;
import com.lm.camerabase.frame.FrameBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A preview frame fed the way the camera provider feeds it reaches the listener registered on the
 * detector; the cvlib stand-in finds no face, so the listener hears false and no face is filled.
 */
@RunWith(RobolectricTestRunner.class)
public class CvFaceDetectorTest {

    private final CountDownLatch called = new CountDownLatch(1);
    /**
     * Written on the detector's thread and read here, hence volatile. It is null until the
     * listener runs.
     */
    private volatile Boolean found;
    private final FaceDetector.DetectListener listener = new FaceDetector.DetectListener() {
        @Override
        public void onDetectResult(boolean result) {
            found = result;
            called.countDown();
        }
    };

    @Test
    public void detectionPassReachesRegisteredListener() throws Exception {
        CameraBase.init(RuntimeEnvironment.getApplication());
        CameraEnv.setPreviewOrientation(90, true);
        FaceDetector detector = CvFaceDetector.getInstance();
        detector.setListener(listener);

        int width = 64;
        int height = 48;
        FrameBuffer frameBuffer = new FrameBuffer();
        // A YUV 4:2:0 sized buffer: 64 * 48 * 3 / 2 = 4608 bytes.
        frameBuffer.put(null, new byte[width * height * 3 / 2], width, height);

        // The detector's worker starts on its own thread; until it is ready no detection is queued.
        long deadline = System.currentTimeMillis() + 5000;
        // detectFrame returns false until the worker is ready, so this retries every 10 ms for up
        // to 5 s.
        while (!detector.detectFrame(frameBuffer, Rotation.ROTATION_90, 1)) {
            assertTrue("detector worker never became ready", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }

        assertTrue("listener not called", called.await(5, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, found);
        // The detection pass marks the frame buffer as converted.
        assertTrue(frameBuffer.converted);

        FaceDetectResult result = new FaceDetectResult();
        // Preset to 3, so the 0 below proves fillResult cleared it rather than left it alone.
        result.faceCount = 3;
        assertEquals(0, detector.fillResult(result, 720, 1280));
        assertEquals(0, result.faceCount);
        assertFalse(result.hasFaceExtra);
    }
}
