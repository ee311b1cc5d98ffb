package com.lemon.faceu.openglfilter.gpuimage.base;

import com.lemon.faceu.openglfilter.gpuimage.makeup.FaceMaskFilter;
import com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig;
import com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupFixtures;
import com.lemon.faceu.openglfilter.gpuimage.makeup.ResMakeUpFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles20.class)
public class FilterGroupTest {

    @Before
    public void setUp() {
        // Each test starts with ids at 100 and no known uniform names.
        RecordingGles20.reset();
    }

    @Test
    public void groupInitsAndDrawsItsFiltersThroughFramebuffersThoughNoProgramBuilds() {
        GpuImageFilter plain = new GpuImageFilter();
        ResMakeUpFilter lips = new ResMakeUpFilter(42, 13, "/effects/lips",
                MakeupFixtures.maskConfig("lips"));
        MakeupConfig.NamedRegionConfig region = new MakeupConfig.NamedRegionConfig();
        region.resourceName = "mask.png";
        FaceMaskFilter mask = new FaceMaskFilter("/effects/mask", MakeupFixtures.makeupConfig("mask", region));
        FilterGroup group = new FilterGroup();
        group.addFilter(plain);
        group.addFilter(lips);
        group.addFilter(mask);

        group.init();
        // Init may make GL objects too, so only those made by sizing are counted below.
        RecordingGles20.clearCalls();
        group.onOutputSizeChanged(720, 1280);
        List<Integer> framebuffers = new ArrayList<>(RecordingGles20.madeFramebuffers);
        List<Integer> frameTextures = new ArrayList<>(RecordingGles20.madeTextures);
        // Sizing makes one framebuffer per filter but the last: 3 filters, 2 framebuffers.
        assertEquals(2, framebuffers.size());
        assertTrue(group.isInitialized() && plain.isInitialized() && lips.isInitialized() && mask.isInitialized());
        // without a GPU no shader compiles: each filter keeps program 0 and carries on
        assertEquals(0, plain.getProgram());
        assertEquals("face_240_detect", group.getDetectType());

        RecordingGles20.clearCalls();
        // Faces go in before the draw, so the lip mesh has one face to draw.
        group.updateFaces(MakeupFixtures.oneFace(), 720, 1280);
        group.draw(7, MakeupFixtures.cube(), MakeupFixtures.textureCoords());

        // the first two filters draw into the two framebuffers, the last into the caller's (0)
        assertEquals(Arrays.asList(framebuffers.get(0), framebuffers.get(1), 0), RecordingGles20.framebufferBinds);
        // each filter reads the previous one's output: the input 7, then the framebuffer textures
        List<Integer> inputs = new ArrayList<>(new LinkedHashSet<>(RecordingGles20.textureBinds));
        assertEquals(Arrays.asList(7, frameTextures.get(0), frameTextures.get(1)), inputs.subList(0, 3));
        // a full-frame pass per filter plus the mask's face pass; the lip mesh per face
        assertEquals(4, RecordingGles20.drawArrays);
        assertEquals(1, RecordingGles20.drawElements);
        // The mask filter leaves its drawMask uniform at 1 once the face pass is drawn.
        assertEquals(Integer.valueOf(1), RecordingGles20.lastInt("drawMask"));

        group.destroy();
        // Destroy reaches every member, not just the group.
        assertFalse(group.isInitialized() || plain.isInitialized() || lips.isInitialized() || mask.isInitialized());
    }
}
