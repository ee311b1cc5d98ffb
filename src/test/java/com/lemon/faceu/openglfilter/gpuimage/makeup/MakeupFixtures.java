package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.PointF;

import com.lm.camerabase.detect.FaceDetectResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Made-up faces, configs and quad buffers for the filter tests.
 */
public class MakeupFixtures {

    public static FloatBuffer floats(float... values) {
        // Four bytes per float, direct and in native order as GLES20 vertex pointers need.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so readers start at the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    public static FloatBuffer cube() {
        // Corners of the full clip-space square: bottom-left, bottom-right, top-left, top-right.
        return floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    }

    public static FloatBuffer textureCoords() {
        // Matches cube corner by corner with v flipped: y = -1 takes v = 1.
        return floats(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f);
    }

    /**
     * One face whose key point k is at (100 + k, 200 + k).
     */
    public static FaceDetectResult oneFace() {
        FaceDetectResult result = new FaceDetectResult();
        result.faceCount = 1;
        PointF[] points = result.faces[0].getPoints();
        for (int k = 0; k < points.length; ++k) {
            points[k].set(100 + k, 200 + k);
        }
        return result;
    }

    public static MaskConfig.Uniform uniform(String name, MaskConfig.ValueType type, Object... values) {
        MaskConfig.Uniform uniform = new MaskConfig.Uniform();
        uniform.name = name;
        uniform.type = type;
        uniform.values = values;
        return uniform;
    }

    /**
     * One part: a single triangle over points 0, 1, 2 with its UVs.
     */
    public static MaskConfig maskConfig(String type, MaskConfig.Uniform... uniforms) {
        MaskConfig.ShaderProgram program = new MaskConfig.ShaderProgram();
        program.type = type;
        program.vertexSource = "void main() {}";
        program.fragmentSource = "void main() {}";
        program.uniforms = uniforms;
        MaskConfig.MaskPart part = new MaskConfig.MaskPart();
        // One UV pair for each of points 0, 1 and 2.
        part.vertices = new float[]{0f, 0f, 1f, 0f, 0f, 1f};
        part.indices = new short[]{0, 1, 2};
        part.program = program;
        MaskConfig config = new MaskConfig();
        config.name = type;
        config.maxFaces = 1;
        config.parts = new MaskConfig.MaskPart[]{part};
        return config;
    }

    /**
     * A region of two triangles, one reaching the pushed-out contour point 106.
     */
    public static <T extends MakeupConfig.RegionConfig> MakeupConfig makeupConfig(String name, T region) {
        // Index 106 lies past the 106 base points (0..105): it is the first pushed-out contour
        // point.
        region.indices = new int[]{0, 1, 2, 2, 3, 106};
        region.warpRules = new MakeupConfig.WarpRule[0];
        region.enabled = true;
        region.basePoints = new PointF[106];
        for (int k = 0; k < 106; ++k) {
            // Base point k sits at (k / 106, k / 106), so all lie on the diagonal inside [0, 1).
            region.basePoints[k] = new PointF(k / 106f, k / 106f);
        }
        MakeupConfig config = new MakeupConfig();
        config.name = name;
        config.maxFaces = 1;
        config.regionConfig = region;
        return config;
    }
}
