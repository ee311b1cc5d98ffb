package com.lemon.faceu.openglfilter.gpuimage.makeup;

import com.lemon.faceu.openglfilter.gpuimage.base.RecordingGles20;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles20.class)
public class OpenMouthMakeUpFilterTest {

    @Before
    public void setUp() {
        RecordingGles20.reset();
    }

    /**
     * Model points 192, 209, 225 and 240 are lip points 8, 25, 41 and 56. The lips are 10 px
     * apart from 192 to 209 and 20 px from 225 to 240; gap is the distance 209 to 225.
     */
    private static FaceDetectResult mouth(float gap) {
        FaceDetectResult result = MakeupFixtures.oneFace();
        FaceShape face = result.faces[0];
        face.lipPoints[8].set(360, 600);
        face.lipPoints[25].set(360, 610);
        // The gap moves points 41 and 56 together, so 225 to 240 stays 20 px.
        face.lipPoints[41].set(360, 610 + gap);
        face.lipPoints[56].set(360, 630 + gap);
        return result;
    }

    private static OpenMouthMakeUpFilter lipsFilter() {
        // openMouth starts at 0; openTeeth is configured to 1, which it takes only while the mouth
        // is open.
        MaskConfig config = MakeupFixtures.maskConfig("lips",
                MakeupFixtures.uniform("openMouth", MaskConfig.ValueType.INT, 0),
                MakeupFixtures.uniform("openTeeth", MaskConfig.ValueType.INT, 1),
                MakeupFixtures.uniform("uniAlpha", MaskConfig.ValueType.FLOAT, 0.5f));
        OpenMouthMakeUpFilter filter = new OpenMouthMakeUpFilter(42, 13, "/effects/lips", config);
        filter.init();
        // Sized before any draw.
        filter.onOutputSizeChanged(720, 1280);
        return filter;
    }

    private static Integer drawMouth(OpenMouthMakeUpFilter filter, float gap) {
        filter.updateFaces(mouth(gap), 720, 1280);
        filter.draw(5, MakeupFixtures.cube(), MakeupFixtures.textureCoords());
        // Read back by name, as the recording shadow keys locations by uniform name.
        return RecordingGles20.lastInt("openMouth");
    }

    @Test
    public void mouthOpensByTheLipGapSmoothedOverTheLastTenFrames() {
        OpenMouthMakeUpFilter filter = lipsFilter();
        // gap 1 is under 2/3 of 20 and under 3/4 of 10: closed
        assertEquals(Integer.valueOf(0), drawMouth(filter, 1));
        assertEquals(Integer.valueOf(0), RecordingGles20.lastInt("openTeeth"));
        // gap 20 is over 2/3 of 20: open, and teeth take the configured 1
        assertEquals(Integer.valueOf(1), drawMouth(filter, 20));
        assertEquals(Integer.valueOf(1), RecordingGles20.lastInt("openTeeth"));

        // A fresh filter so the history holds only the gaps drawn here.
        OpenMouthMakeUpFilter smoothed = lipsFilter();
        // Ten frames fill the history; the oldest weighs 0 and the newest 9, so the weights sum to
        // 45.
        for (int i = 0; i < 10; ++i) {
            assertEquals(Integer.valueOf(0), drawMouth(smoothed, 1));
        }
        // position-weighted mean of the last ten gaps: (36 + 9 * 20) / 45 = 4.8, still closed
        assertEquals(Integer.valueOf(0), drawMouth(smoothed, 20));
        // (28 + 8 * 20 + 9 * 20) / 45 = 8.2, over 3/4 of 10: open
        assertEquals(Integer.valueOf(1), drawMouth(smoothed, 20));
    }
}
