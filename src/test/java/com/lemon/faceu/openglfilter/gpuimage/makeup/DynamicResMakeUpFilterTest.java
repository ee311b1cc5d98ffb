package com.lemon.faceu.openglfilter.gpuimage.makeup;

import com.lm.camerabase.detect.FaceDetectResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DynamicResMakeUpFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Index and lastIndex must agree, and the loaded bitmap must be that frame's file.
     */
    private void assertFrame(DynamicResMakeUpFilter filter, int index) {
        filter.updateFrame();
        assertEquals(index, filter.index);
        assertEquals(index, filter.lastIndex);
        // frame k was written 11 + k pixels wide
        assertEquals(11 + index, filter.lastBitmap.getWidth());
    }

    @Test
    public void frameFollowsElapsedTimeWrapsAtTheFrameCountAndRestartsWithoutAFace() throws IOException {
        File dir = tmp.newFolder("blush");
        // Each frame is a pixel wider than the one before, so the loaded frame can be identified
        // by its width.
        for (int k = 0; k < 5; ++k) {
            ImageIO.write(new BufferedImage(11 + k, 2, BufferedImage.TYPE_INT_ARGB), "png",
                    new File(dir, String.format("blush_%03d.png", k)));
        }
        MakeupConfig.RangeRegionConfig region = new MakeupConfig.RangeRegionConfig();
        // The timings below follow these two: 5 frames, 1000 ms each.
        region.rangeStart = 5;
        region.rangeEnd = 1000;
        DynamicResMakeUpFilter filter = new DynamicResMakeUpFilter(dir.getPath(),
                MakeupFixtures.makeupConfig("blush", region));
        filter.init();
        FaceDetectResult face = MakeupFixtures.oneFace();
        filter.updateFaces(face, 720, 1280);

        assertFrame(filter, 0);
        // one frame per 1000 ms
        filter.startTime = System.currentTimeMillis() - 3500;
        // 3500 ms elapsed is frame 3.
        assertFrame(filter, 3);
        // frame 7 is past the 5 frames: back to frame 0 with the clock restarted
        filter.startTime = System.currentTimeMillis() - 7500;
        assertFrame(filter, 0);
        // The restart moves startTime to about now.
        assertTrue(System.currentTimeMillis() - filter.startTime < 1000);
        // paused, the frame holds; resumed, it jumps to the elapsed time
        filter.pause();
        filter.startTime = System.currentTimeMillis() - 2500;
        // 2500 ms elapsed would be frame 2, but paused it stays on frame 0.
        assertFrame(filter, 0);
        filter.resume();
        assertFrame(filter, 2);

        face.faceCount = 0;
        filter.updateFrame();
        // No face leaves the clock at -1, unstarted; the next face starts again at frame 0.
        assertEquals(-1, filter.startTime);
        face.faceCount = 1;
        assertFrame(filter, 0);
    }
}
