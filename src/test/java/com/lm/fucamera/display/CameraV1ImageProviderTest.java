package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.lm.fucamera.CameraTestSupport;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.config.CameraConfig;
import com.lm.fucamera.controller.CameraController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Preview frames come in through the camera's preview callback and go back to it; a capture gives
 * a Bitmap made from the JPEG the camera took or, when it took none, from the NV21 preview frame.
 * The back camera (90 degrees) previews 640x480, so frames turn upright to 480x640.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraV1ImageProviderTest {
    /**
     * The frame as the sensor gives it. Upright it is 480 wide and 640 high.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private FuCameraView view;
    private CameraController controller;

    @Before
    public void setUp() {
        CameraTestSupport.addCameras();
        view = CameraTestSupport.newView();
        controller = view.getFuCameraCore().getCameraController();
        CameraTestSupport.open(controller, new CameraConfig(false, 480, 640, 30, false));
        assertTrue(controller.start());
    }

    @After
    public void tearDown() {
        CameraTestSupport.releaseAll();
    }

    /**
     * A grey NV21 frame whose left half (as the sensor sees it) is white and right half black.
     */
    private static byte[] halfWhiteFrame() {
        // NV21 is a full Y plane followed by interleaved VU at half that size: 307200 + 153600 =
        // 460800 bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            // Luma 235 is white and 16 is black in video range.
            Arrays.fill(frame, y * WIDTH, y * WIDTH + WIDTH / 2, (byte) 235);
            Arrays.fill(frame, y * WIDTH + WIDTH / 2, (y + 1) * WIDTH, (byte) 16);
        }
        // Chroma 128 carries no colour, so the frame is grey scale.
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        return frame;
    }

    /**
     * Turned 90 degrees clockwise, the sensor's left half is the top half.
     */
    private static void assertUpright(Bitmap bitmap) {
        assertNotNull(bitmap);
        // Rotated 90 degrees, the sides swap: 480 wide, 640 high.
        assertEquals(HEIGHT, bitmap.getWidth());
        assertEquals(WIDTH, bitmap.getHeight());
        // Both samples are at the middle column, one in each half. The loose bounds allow for
        // rounding in the conversion.
        int top = bitmap.getPixel(240, 100);
        int bottom = bitmap.getPixel(240, 540);
        assertTrue(Integer.toHexString(top), Color.red(top) > 240 && Color.green(top) > 240 && Color.blue(top) > 240);
        assertTrue(Integer.toHexString(bottom), Color.red(bottom) < 16 && Color.green(bottom) < 16 && Color.blue(bottom) < 16);
    }

    private ShadowCamera camera() {
        return Shadow.extract(CameraTestSupport.openedCamera());
    }

    private Bitmap capture() throws InterruptedException {
        final Bitmap[] captured = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The picture arrives through this callback, possibly on another thread.
        controller.setCaptionAction(new CaptureAction() {
            @Override
            public void onCaptured(Bitmap picture) {
                captured[0] = picture;
                done.countDown();
            }
        });
        // Waits at most 10 s.
        assertTrue("no picture came", done.await(10, TimeUnit.SECONDS));
        return captured[0];
    }

    @Test
    public void previewFrameIsHandedOnAndItsBufferGoesBackToTheCamera() {
        final Object[] got = new Object[3];
        controller.setFrameListener(new PreviewFrame.Listener() {
            @Override
            public void onFrameAvailable(byte[] data, int imgFormat, int rotation) {
                got[0] = data;
                got[1] = imgFormat;
                got[2] = rotation;
            }
        });
        ShadowCamera camera = camera();
        // The same list is read again below, so its growth shows the buffer that was added.
        List<byte[]> buffers = camera.getAddedCallbackBuffers();
        int queued = buffers.size();
        byte[] frame = halfWhiteFrame();

        camera.invokePreviewCallback(frame);

        assertSame(frame, got[0]);
        assertEquals(ImageFormat.NV21, got[1]);
        assertEquals(90, got[2]);
        // The frame's own array is handed back to the camera as the newest callback buffer.
        assertEquals(queued + 1, buffers.size());
        assertSame(frame, buffers.get(buffers.size() - 1));
        // Private field read by reflection. Renaming it breaks this line.
        ImageProvider provider = ReflectionHelpers.getField(view.getFuCameraCore(), "provider");
        assertUpright(provider.getCurrentBitmap());
    }

    @Test
    public void captureWithoutAPictureGivesThePreviewFrame() throws Exception {
        // Robolectric's camera hands back an empty JPEG
        camera().invokePreviewCallback(halfWhiteFrame());
        // An empty JPEG falls back to the last preview frame, which comes out upright.
        assertUpright(capture());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureGivesTheTakenJpegDecoded() throws Exception {
        camera().invokePreviewCallback(halfWhiteFrame());
        Bitmap picture = capture();
        assertNotNull(picture);
        // The taken JPEG keeps its own size, 64x48, and is not rotated like the preview fallback.
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
        int pixel = picture.getPixel(32, 24);
        // JPEG is lossy, so the check uses bounds rather than exact blue.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    /**
     * A camera whose takePicture gives a real 64x48 blue JPEG.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 64; x++) {
                    // 0x0000ff is pure blue in RGB.
                    image.setRGB(x, y, 0x0000ff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Only the JPEG callback is called, inside takePicture itself. The shutter and raw
            // callbacks are never used.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }
}
