package com.lemon.faceu.openglfilter.gpuimage.makeup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaskConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, String text) throws IOException {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void loadersReadShaderTextPointsTrianglesAndValueTypes() throws IOException {
        // CRLF becomes LF, and the last line also gains a newline.
        assertEquals("uniform float uniAlpha;\nvoid main() {}\n",
                MaskConfig.readFileText(write("lips.fs", "uniform float uniAlpha;\r\nvoid main() {}")));
        String missing = new File(tmp.getRoot(), "none.txt").getPath();
        // A missing file gives null, not empty text.
        assertNull(MaskConfig.readFileText(missing));

        // The first line is the row count: 2 rows of 2 floats.
        assertArrayEquals(new float[]{0.1f, 0.2f, 0.3f, 0.4f},
                MaskConfig.readFloatArray(write("uv.txt", "2\n0.1 0.2\n0.3 0.4\n")), 0f);
        // Same count line: 2 triangles of 3 indices.
        assertArrayEquals(new short[]{0, 1, 2, 2, 1, 3},
                MaskConfig.readShortArray(write("tri.txt", "2\n0 1 2\n2 1 3\n")));
        assertNull(MaskConfig.readFloatArray(missing));
        assertNull(MaskConfig.readShortArray(missing));

        assertEquals(MaskConfig.ValueType.INT, MaskConfig.parseValueType("int"));
        assertEquals(MaskConfig.ValueType.VEC2, MaskConfig.parseValueType("vec2"));
        assertEquals(MaskConfig.ValueType.VEC3, MaskConfig.parseValueType("vec3"));
        assertEquals(MaskConfig.ValueType.VEC4, MaskConfig.parseValueType("vec4"));
        assertEquals(MaskConfig.ValueType.FLOAT, MaskConfig.parseValueType("float"));
        // Matching is case-sensitive; anything unknown, null included, falls back to FLOAT.
        assertEquals(MaskConfig.ValueType.FLOAT, MaskConfig.parseValueType("Vec2"));
        assertEquals(MaskConfig.ValueType.FLOAT, MaskConfig.parseValueType(null));
    }

    @Test
    public void aMaskIsValidOnlyWithMeshAndBothShaders() {
        // Validity needs at least one part with indices and both shader sources non-empty.
        assertTrue(MakeupFixtures.maskConfig("lips").isValid());
        MaskConfig noIndices = MakeupFixtures.maskConfig("lips");
        noIndices.parts[0].indices = new short[0];
        assertFalse(noIndices.isValid());
        MaskConfig noShader = MakeupFixtures.maskConfig("lips");
        noShader.parts[0].program.fragmentSource = "";
        assertFalse(noShader.isValid());
        MaskConfig noParts = new MaskConfig();
        // A config with no parts reports invalid rather than throwing.
        assertFalse(noParts.isValid());
    }
}
