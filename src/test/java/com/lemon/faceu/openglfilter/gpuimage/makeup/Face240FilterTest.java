package com.lemon.faceu.openglfilter.gpuimage.makeup;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class Face240FilterTest {

    /**
     * Coordinates are interleaved, so point p sits at 2p and 2p + 1.
     */
    private static void assertPoint(float[] coords, int point, float x, float y) {
        assertEquals("x of " + point, x, coords[point * 2], 0f);
        assertEquals("y of " + point, y, coords[point * 2 + 1], 0f);
    }

    @Test
    public void updateFacesBuildsThe248PointModelFromTheDetectorPoints() {
        FaceDetectResult result = MakeupFixtures.oneFace();
        FaceShape face = result.faces[0];
        // Each detector group gets its own x range, so a point landing in the wrong slot shows up.
        for (int k = 0; k < 13; ++k) {
            face.eyebrowLeftPoints[k].set(2000 + k, 1);
            face.eyebrowRightPoints[k].set(2100 + k, 2);
        }
        for (int k = 0; k < 22; ++k) {
            face.eyeLeftPoints[k].set(2200 + k, 3);
            face.eyeRightPoints[k].set(2300 + k, 4);
        }
        for (int k = 0; k < 64; ++k) {
            face.lipPoints[k].set(2400 + k, 5);
        }
        Face240Filter filter = new Face240Filter(42, 13, "lips", "void main() {}", "void main() {}",
                new short[]{0, 1, 2}, 1);

        // The faces array comes back as the same object.
        assertSame(result.faces, filter.updateFaces(result, 720, 1280));

        float[] coords = filter.pointCoords[0];
        // 248 points of 2 floats. Layout: 106 key points, 8 pushed out (106..113), 13 + 13 brow
        // (114..139), 22 + 22 eye (140..183), 64 lip (184..247).
        assertEquals(496, coords.length);
        assertPoint(coords, 0, 100, 200);
        // oneFace puts key point k at (100 + k, 200 + k).
        assertPoint(coords, 105, 205, 305);
        // 106..112 push points 34, 6, 12, 16, 20, 26, 41 twice as far from point 46, 113 pushes
        // point 43 three times as far: 146 + 2 * (134 - 146) = 122
        assertPoint(coords, 106, 122, 222);
        assertPoint(coords, 107, 146 + 2 * (106 - 146), 246 + 2 * (206 - 246));
        assertPoint(coords, 112, 146 + 2 * (141 - 146), 246 + 2 * (241 - 246));
        assertPoint(coords, 113, 146 + 3 * (143 - 146), 246 + 3 * (243 - 246));
        assertPoint(coords, 114, 2000, 1);
        assertPoint(coords, 127, 2100, 2);
        assertPoint(coords, 139, 2112, 2);
        assertPoint(coords, 140, 2200, 3);
        assertPoint(coords, 162, 2300, 4);
        assertPoint(coords, 183, 2321, 4);
        assertPoint(coords, 184, 2400, 5);
        assertPoint(coords, 247, 2463, 5);

        FloatBuffer buffer = filter.pointBuffers[0];
        float[] uploaded = new float[496];
        // Rewound before reading, as the filter may leave it positioned elsewhere.
        buffer.position(0);
        buffer.get(uploaded);
        assertArrayEquals(coords, uploaded, 0f);

        filter.setStrength(80);
        // Strength 80 becomes 0.8.
        assertEquals(0.8f, filter.strength, 1e-6f);
        // The numeric id comes back as a string.
        assertEquals("42", filter.getId());
        assertEquals(13, filter.getType());
        assertEquals("face_240_detect", filter.getDetectType());
    }
}
