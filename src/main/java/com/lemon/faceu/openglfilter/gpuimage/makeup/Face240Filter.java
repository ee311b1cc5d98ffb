/*
 * Copies up to faceCapacity detected faces into flat 496-float rows of 248 points each and mirrors
 * each row into a direct FloatBuffer. Each row holds the face points, then eight extrapolated
 * contour points at slots 106 to 113, then eyebrow, eye and lip points. updateFaces fills
 * pointCoords and pointBuffers every frame. onOutputSizeChanged builds a pixel-space orthographic
 * matrix, which beforeDraw uploads along with the makeupv and makeupf flags. Indices given to the
 * constructor are held in a native-order ShortBuffer, and onDestroy releases the GL textures
 * listed in textureSlots.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 240点遮罩
 */

public class Face240Filter extends GpuImageFilter implements Filter {

    private static final String TAG = Face240Filter.class.getSimpleName();
    protected int filterId = 0;
    protected int filterType = 0;

    /**
     * These locations stay -1 until onInit reads them from the linked program, and beforeDraw
     * skips any uniform whose location is negative.
     */
    protected int mvpMatrixLocation = -1;
    protected int makeupvLocation = -1;
    protected int makeupfLocation = -1;

    protected TextureInfo[] textureSlots = null;
    protected UniformParam[] uniformParams = null;
    protected int attUVLocation = -1;

    protected FloatBuffer[] pointBuffers = null;
    protected FloatBuffer vertexBuffer = null;
    protected ShortBuffer indexBuffer = null;
    protected int indexCount = 0;

    protected float[] projectionMatrix = new float[16];
    /**
     * One row per face slot: point n has its x at offset n*2 and its y at n*2+1.
     */
    protected float[][] pointCoords = null;
    protected int faceCapacity = 1;

    protected MaskConfig.ShaderProgram layoutMode = null;

    protected float mAlpha = 1f;
    protected float strength = 1.0f;

    public class UniformParam {
        private MaskConfig.ValueType type;
        private int intValue;
        private float floatValue;
        private float[] vecValue;
        public int location = -1;

        /**
         * INT and FLOAT read one value, and the vector types read their first two, three or four
         * values, each unboxed as Integer or Float. Any other type stores nothing, so applyUniform
         * then sends nothing.
         */
        public UniformParam(MaskConfig.Uniform uniform) {
            type = uniform.type;
            if (type == MaskConfig.ValueType.INT) {
                intValue = (Integer) uniform.values[0];
            } else if (type == MaskConfig.ValueType.FLOAT) {
                floatValue = (Float) uniform.values[0];
            } else if (type == MaskConfig.ValueType.VEC2) {
                vecValue = new float[2];
                for (int i = 0; i < 2; i += 1) {
                    vecValue[i] = (Float) uniform.values[i];
                }
            } else if (type == MaskConfig.ValueType.VEC3) {
                vecValue = new float[3];
                for (int i = 0; i < 3; i += 1) {
                    vecValue[i] = (Float) uniform.values[i];
                }
            } else if (type == MaskConfig.ValueType.VEC4) {
                vecValue = new float[4];
                for (int i = 0; i < 4; i += 1) {
                    vecValue[i] = (Float) uniform.values[i];
                }
            }
        }

        /**
         * The program must be in use and location set first; while location is still -1, GL
         * ignores the call.
         */
        public void applyUniform() {
            if (type == MaskConfig.ValueType.INT) {
                GLES20.glUniform1i(location, intValue);
            } else if (type == MaskConfig.ValueType.FLOAT) {
                GLES20.glUniform1f(location, floatValue);
            } else if (type == MaskConfig.ValueType.VEC2) {
                GLES20.glUniform2f(location, vecValue[0], vecValue[1]);
            } else if (type == MaskConfig.ValueType.VEC3) {
                GLES20.glUniform3f(location, vecValue[0], vecValue[1], vecValue[2]);
            } else if (type == MaskConfig.ValueType.VEC4) {
                GLES20.glUniform4f(location, vecValue[0], vecValue[1], vecValue[2], vecValue[3]);
            }
        }
    }

    public class TextureInfo {
        public int location = -1;
        public int id = -1;
    }

    public Face240Filter(int filterId, int filterType, String name, String vertexShader, String fragmentShader, short[] indices, int faceCapacity) {
        super(name, vertexShader, fragmentShader);
        this.filterId = filterId;
        this.filterType = filterType;

        indexCount = indices.length;
        // Two bytes per short, in native byte order, as GL reads client-side index data.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.clear();
        indexBuffer.put(indices);

        this.faceCapacity = faceCapacity;
        // Face points start at slot 0, extra points take slots 106 to 113, eyebrows 114 to 139,
        // eyes 140 to 183 and lips 184 to 247.
        pointCoords = new float[faceCapacity][496];
        pointBuffers = new FloatBuffer[faceCapacity];
    }



    @Override
    public void onInit() {
        super.onInit();
        attUVLocation = GLES20.glGetAttribLocation(getProgram(), "attUV");
        mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "mvpMatrix");

        // makeup
        makeupvLocation = GLES20.glGetUniformLocation(getProgram(), "makeupv");
        makeupfLocation = GLES20.glGetUniformLocation(getProgram(), "makeupf");
    }


    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);

        Matrix.setIdentityM(projectionMatrix, 0);
        // Maps pixel coordinates with y growing downward to clip space; for a 720x1280 output,
        // pixel (0,0) goes to (-1,1) and (360,640) goes to (0,0).
        Matrix.orthoM(projectionMatrix, 0, 0, outputWidth, outputHeight, 0, -1, 1);
    }

    @Override
    protected void beforeDraw(int previousTexture) {
        super.beforeDraw(previousTexture);
        // upload the projection matrix
        if (mvpMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, projectionMatrix, 0);
        }

        // makeup
        if (makeupvLocation >= 0) {
            GLES20.glUniform1i(makeupvLocation, 1);
        }
        if (makeupfLocation >= 0) {
            GLES20.glUniform1i(makeupfLocation, 1);
        }

    }

    @Override
    public String getDetectType() {
        return "face_240_detect";
    }

    @Override
    public FaceShape[] updateFaces(FaceDetectResult faceResult, int frameWidth, int frameHeight) {
        FaceShape[] faces = super.updateFaces(faceResult, frameWidth, frameHeight);
        if (faces.length > 0) {
            // Faces beyond faceCapacity are still returned but get no point data.
            int fcount = Math.min(faces.length, faceCapacity);
            for (int i = 0; i < fcount; ++i) {
                FaceShape face = faces[i];
                int j = 0;
                // compute face rect point
                PointF[] facePoints = face.getPoints();
                // If the face has no points, the row keeps the previous frame's values, and
                // addExtraPoints then reads those.
                if (facePoints != null && facePoints.length > 0) {
                    for (PointF point : facePoints) {
                        pointCoords[i][j++] = point.x;
                        pointCoords[i][j++] = point.y;
                    }
                }

                // compute extra keypoint
                addExtraPoints(i);

                // 眉
                for (int k = 0; k < 13; ++k) {
                    // Left eyebrow point k goes to slot 114+k, so k=0 lands at offset 228; adding
                    // 26 floats moves 13 slots on, to 127+k, for the right eyebrow.
                    int z = (114 + k) << 1;
                    pointCoords[i][z] = face.eyebrowLeftPoints[k].x;
                    pointCoords[i][z + 1] = face.eyebrowLeftPoints[k].y;
                    z += 26;
                    pointCoords[i][z] = face.eyebrowRightPoints[k].x;
                    pointCoords[i][z + 1] = face.eyebrowRightPoints[k].y;
                }

                // 眼
                for (int k = 0; k < 22; ++k) {
                    // Left eye point k goes to slot 140+k and the right eye 22 slots later, at
                    // 162+k, so right k=21 fills slot 183 (offsets 366 and 367).
                    int z = (140 + k) << 1;
                    pointCoords[i][z] = face.eyeLeftPoints[k].x;
                    pointCoords[i][z + 1] = face.eyeLeftPoints[k].y;
                    z += 44;
                    pointCoords[i][z] = face.eyeRightPoints[k].x;
                    pointCoords[i][z + 1] = face.eyeRightPoints[k].y;
                }

                // 唇
                for (int k = 0; k < 64; ++k) {
                    // Lip point k goes to slot 184+k, so k=63 fills slot 247, the last two floats
                    // of the row.
                    int z = (184 + k) << 1;
                    pointCoords[i][z] = face.lipPoints[k].x;
                    pointCoords[i][z + 1] = face.lipPoints[k].y;
                }

                if (null == pointBuffers[i] || pointBuffers[i].capacity() != pointCoords[i].length * 4) {
                    pointBuffers[i] = ByteBuffer.allocateDirect(pointCoords[i].length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                }
                // clear resets the position to zero, so put overwrites from the start instead of
                // appending.
                pointBuffers[i].clear();
                pointBuffers[i].put(pointCoords[i]);
            }
        }
        return faces;
    }

    // pushes selected contour points away from point 46, storing them as points 106..113
    protected void addExtraPoints(int faceIdx) {
        // Point 46, at offsets 92 and 93, is the center, and each listed point's offset from it is
        // doubled. With center (100,100), point (110,200) becomes (120,300); the last listed
        // point, 43, is tripled. Listed entry i is written to slot 106+i, so point 34 goes to slot
        // 106 and point 43 to slot 113.
        int [] indices = {34, 6, 12, 16, 20, 26, 41, 43};
        float cx = pointCoords[faceIdx][92];
        float cy = pointCoords[faceIdx][93];
        for (int i = 0; i < indices.length; ++i) {
            float x = pointCoords[faceIdx][indices[i] << 1];
            float y = pointCoords[faceIdx][(indices[i] << 1) + 1];
            float sx = 2f;
            float sy = 2f;
            if (i == indices.length - 1) {
                sx = 3f;
                sy = 3f;
            }
            x = (x - cx) * sx;
            y = (y - cy) * sy;
            pointCoords[faceIdx][(i + 106) << 1] = x + cx;
            pointCoords[faceIdx][((i + 106) << 1) + 1] = y + cy;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != textureSlots && textureSlots.length > 0) {
            for (int i = 0; i < textureSlots.length; i++) {
                // Deletes one texture per slot, wrapping each id in a one-element array for the
                // array-based GL call.
                int[] tex = {textureSlots[i].id};
                GLES20.glDeleteTextures(1, tex, 0);
            }
        }
    }


    @Override
    public void setStrength( int strength ) {
        // Turns a percentage into a factor, so 75 becomes 0.75.
        this.strength = strength / 100f;
    }

    @Override
    public String getId() {
        // An id of zero or below is reported as null instead of a string.
        return filterId > 0 ? String.valueOf(filterId) : null;
    }

    @Override
    public int getType() {
        return filterType;
    }
}
