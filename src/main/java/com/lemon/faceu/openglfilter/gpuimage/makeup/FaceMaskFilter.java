/*
 * Draws a textured mask mesh over each detected face, on top of the base camera image. The
 * constructor builds the mask's own coordinate mesh from the config's base points, adding eight
 * outline points pushed outward from point 46. updateFaces does the same push on each face's live
 * landmarks into pointCache and, when warp rules exist, writes warped landmark copies into
 * outputs. onDraw reads pointCache through getFacePoint, so updateFaces must run first for the
 * frame. onDraw draws the base image through super, then draws each face's triangles with
 * blending, choosing that face's mask sampler through drawMask.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FaceMaskFilter extends GpuImageFilter {

    /**
     * Location of inputTextureCoordinate2, looked up in onInit; it carries the mask coordinates
     * from warpedCoordBuffer.
     */
    int maskCoordAttrib;
    /**
     * Location of drawMask: 0 samples inputImageTexture at the image coordinate, and 1 through 5
     * sample inputImageTexture2 through inputImageTexture6 at the mask coordinate.
     */
    int drawMaskUniform;

    // per-face outline points expanded around landmark 46, addressed as point indices 106..113
    PointF[][] pointCache;               // pre-allocated for transform

    /**
     * Clip-space positions, two floats per entry of regionConfig.indices, rewritten for every face
     * in onDraw.
     */
    FloatBuffer positionBuffer;
    FloatBuffer texCoordBuffer;
    /**
     * Mask coordinates taken from regionConfig's base or computed points, fed to
     * inputTextureCoordinate2.
     */
    FloatBuffer warpedCoordBuffer;
    String basePath;
    /**
     * Five preallocated shapes that hold the warped landmark copies returned by updateFaces when
     * warp rules exist.
     */
    FaceShape[] outputs;
    MakeupConfig.NamedRegionConfig maskData;
    MakeupConfig config;

    /**
     * Landmarks whose pushed copies become points 106 to 113 in getFacePoint's index space; order
     * matters, because only the last entry is pushed three times instead of twice.
     */
    static final int[] FACE_POINT_INDICES = new int[]{34, 6, 12, 16, 20, 26, 41, 43};

    /**
     * When regionConfig is null, only the shaders are set up and the buffers stay null;
     * updateFaces and onDraw test regionConfig before touching them.
     */
    public FaceMaskFilter(String basePath, MakeupConfig config) {
        super(basePath,
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}",
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                "uniform sampler2D inputImageTexture5;\n" +
                "uniform sampler2D inputImageTexture6;\n" +
                "\n" +
                "uniform int drawMask;\n" +
                "\n" +
                "void main() {\n" +
                "    if (drawMask == 1) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    } else if (drawMask == 2) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture3, textureCoordinate2);\n" +
                "    } else if (drawMask == 3) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture4, textureCoordinate2);\n" +
                "    } else if (drawMask == 4) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture5, textureCoordinate2);\n" +
                "    } else if (drawMask == 5) {\n " +
                "        gl_FragColor = texture2D(inputImageTexture6, textureCoordinate2);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");

        this.basePath = basePath;
        this.config = config;
        if (this.config.regionConfig != null) {
            int pointCount = config.regionConfig.indices.length;

            // Four bytes per float and two floats per point, so 30 indices need 240 bytes, which
            // is 60 floats.
            positionBuffer = ByteBuffer.allocateDirect(pointCount * 4 * 2)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            texCoordBuffer = ByteBuffer.allocateDirect(pointCount * 4 * 2)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            warpedCoordBuffer = ByteBuffer.allocateDirect(pointCount * 4 * 2)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

            // Same outward push as in updateFaces, but applied to the mask's own base points
            // so the texture-space mesh matches the screen-space mesh. Example: point (10,20),
            // center (6,10): offset (4,10) doubled is (8,20), plus center gives (14,30). The last
            // entry is tripled instead, giving (18,40).
            this.config.regionConfig.computedPoints = new PointF[FACE_POINT_INDICES.length];
            PointF baseCenter = this.config.regionConfig.basePoints[46];
            for (int i = 0; i < FACE_POINT_INDICES.length; i++) {
                PointF pt = this.config.regionConfig.basePoints[FACE_POINT_INDICES[i]];
                float rescaledX = pt.x - baseCenter.x;
                float rescaledY = pt.y - baseCenter.y;
                float scaleX = 2f;
                float scaleY = 2f;
                if (i == FACE_POINT_INDICES.length - 1) {
                    scaleX = 3f;
                    scaleY = 3f;
                }
                rescaledX *= scaleX;
                rescaledY *= scaleY;
                rescaledX += baseCenter.x;
                rescaledY += baseCenter.y;
                this.config.regionConfig.computedPoints[i] = new PointF(rescaledX, rescaledY);
            }
            // Both caches have five slots, matching the five mask samplers in the fragment shader.
            outputs = createOutputs();
            pointCache = createPointCache();

            // regionConfig must really be a NamedRegionConfig, or this cast throws.
            maskData = (MakeupConfig.NamedRegionConfig) config.regionConfig;
            // Every face gets its own input texture, but all of them load the same resource file.
            for (int i = 0; i < this.config.maxFaces; ++i) {
                addInputTexture(this.basePath + "/" + maskData.resourceName);
            }

        }
    }

    /**
     * Reused from frame to frame; updateFaces overwrites their points instead of allocating new
     * shapes.
     */
    FaceShape[] createOutputs() {
        FaceShape[] array = new FaceShape[5];
        for (int i = 0; i < 5; ++i) {
            array[i] = new FaceShape();
        }
        return array;
    }

    /**
     * Five faces by eight points, filled in place by updateFaces and read by getFacePoint for
     * indices 106 to 113.
     */
    PointF[][] createPointCache() {
        PointF[][] array = new PointF[5][];
        for (int i = 0; i < 5; ++i) {
            array[i] = new PointF[FACE_POINT_INDICES.length];
            for (int j = 0; j < array[i].length; ++j) {
                array[i][j] = new PointF();
            }
        }
        return array;
    }

    /**
     * Runs after super.onInit has created the program, since both lookups need getProgram().
     */
    @Override
    public void onInit() {
        super.onInit();

        maskCoordAttrib = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");

        drawMaskUniform = GLES20.glGetUniformLocation(getProgram(), "drawMask");
    }


    /**
     * Applies two linear pulls in turn: first toward the anchor point, then toward the second
     * point. Example: target (0,0), anchor (10,0) at weight 0.5 gives (5,0); second point (5,10)
     * at weight 0.2 then gives (5,2).
     */
    PointF warpPoint(PointF[] landmark, MakeupConfig.WarpRule rule) {
        PointF pt = new PointF(landmark[rule.targetIndex].x, landmark[rule.targetIndex].y);

        pt.x += (landmark[rule.anchorIndex].x - pt.x) * rule.anchorWeight;
        pt.y += (landmark[rule.anchorIndex].y - pt.y) * rule.anchorWeight;

        pt.x += (landmark[rule.secondIndex].x - pt.x) * rule.secondWeight;
        pt.y += (landmark[rule.secondIndex].y - pt.y) * rule.secondWeight;

        return pt;
    }



    @Override
    public FaceShape[] updateFaces(FaceDetectResult result, int rotation, int cameraId) {
        // Returned unchanged unless warping or the enabled flag picks another array.
        FaceShape[] faces = result.faces;

        // With no faces or no region config, the raw faces are returned after only the superclass
        // update.
        if (result.faceCount != 0 && config.regionConfig != null) {
            int faceCount = Math.min(result.faceCount, config.maxFaces);

            // Warped copies are built only when the config lists at least one rule.
            boolean warping = config.regionConfig.warpRules.length > 0;

            if (warping) {
                for (int i = 0; i < faceCount; ++i) {
                    PointF[] newLandmark = outputs[i].getPoints();
                    PointF[] landmark = result.faces[i].getPoints();

                    // Copies the first 106 landmarks by value, so warping never changes the
                    // detector's own points.
                    for (int j = 0; j < 106; ++j) {
                        newLandmark[j].x = landmark[j].x;
                        newLandmark[j].y = landmark[j].y;
                    }

                    // Each rule reads the original landmarks, not earlier results, so rules don't
                    // chain; the new PointF replaces the slot, and the next frame copies into that
                    // object.
                    for (MakeupConfig.WarpRule rule : config.regionConfig.warpRules) {
                        newLandmark[rule.targetIndex] = warpPoint(landmark, rule);
                    }


                    outputs[i].onPointsChanged();
                }
            }


            // The outline points come from the unwarped landmarks even when warping is on.
            for (int i = 0; i < faceCount; ++i) {
                PointF[] landmark = result.faces[i].getPoints();

                PointF baseCenter = landmark[46];

                PointF[] cache = pointCache[i];

                for (int j = 0; j < FACE_POINT_INDICES.length; j++) {
                    PointF pt = landmark[FACE_POINT_INDICES[j]];
                    float rescaledX = pt.x - baseCenter.x;
                    float rescaledY = pt.y - baseCenter.y;
                    float scaleX = 2f;
                    float scaleY = 2f;
                    if (j == FACE_POINT_INDICES.length - 1) {
                        scaleX = 3f;
                        scaleY = 3f;
                    }
                    rescaledX *= scaleX;
                    rescaledY *= scaleY;
                    rescaledX += baseCenter.x;
                    rescaledY += baseCenter.y;

                    cache[j].x = rescaledX;
                    cache[j].y = rescaledY;
                }


            }

            // Callers get the warped copies when rules exist, otherwise the detector's shapes.
            faces = warping ? outputs : result.faces;

            super.updateFaces(result, rotation, cameraId);

            // When the region is disabled, the raw faces are returned, though pointCache and
            // outputs were still refreshed.
            if (!config.regionConfig.enabled) {
                faces = result.faces;
            }

        } else {
            super.updateFaces(result, rotation, cameraId);

            return result.faces;
        }
        return faces;
    }

    /**
     * Sets drawMask to 0 so this binding samples the base image at textureCoordinate.
     */
    @Override
    protected void bindExtraTextures(int textureId) {
        super.bindExtraTextures(textureId);

        setUniformInt(drawMaskUniform, 0);
    }

    /**
     * Maps one index space onto several arrays: 0 to 105 main landmarks, 106 to 113 pointCache,
     * 114 left eyebrow, 127 right eyebrow, 140 left eye, 162 right eye, 184 and up lips. Example:
     * 130 gives eyebrowRightPoints[3].
     */
    private PointF getFacePoint(int faceIndex, int pointIndex) {
        FaceShape shape = faceResult.faces[faceIndex];
        PointF pt;
        if (pointIndex >= 184) {
            pt = shape.lipPoints[pointIndex - 184];
        } else if (pointIndex >= 162) {
            pt = shape.eyeRightPoints[pointIndex - 162];
        } else if (pointIndex >= 140) {
            pt = shape.eyeLeftPoints[pointIndex - 140];
        } else if (pointIndex >= 127) {
            pt = shape.eyebrowRightPoints[pointIndex - 127];
        } else if (pointIndex >= 114) {
            pt = shape.eyebrowLeftPoints[pointIndex - 114];
        } else if (pointIndex >= 106) {
            pt = pointCache[faceIndex][pointIndex - 106];
        } else {
            pt = shape.getPoints()[pointIndex];
        }
        return pt;
    }

    @Override
    protected void onDraw(int textureId) {
        // The base image is drawn first; the masks are then blended over it.
        super.onDraw(textureId);
        if (faceResult.faceCount == 0 || config.regionConfig == null) {
            return;
        }

        int faceCount = Math.min(faceResult.faceCount, config.maxFaces);


        GLES20.glEnable(GLES20.GL_BLEND);
        // The source color is added at full weight over the destination scaled by one minus source
        // alpha, which suits mask texels with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < faceCount; ++i) {

            // Face i selects sampler i+2 through drawMask value i+1.
            setUniformInt(drawMaskUniform, i + 1);
            MakeupConfig.RegionConfig regionConfig = config.regionConfig;
            int[] indices = regionConfig.indices;

            positionBuffer.position(0);
            // Screen positions use the same landmark lookup as the texture coordinates, so both
            // buffers line up entry for entry.
            for (int j = 0; j < indices.length; ++j) {
                PointF pt = getFacePoint(i, indices[j]);
                PointF trasPos = toGlPosition(pt.x, pt.y);
                positionBuffer.put(trasPos.x)
                        .put(trasPos.y);
            }

            texCoordBuffer.position(0);
            warpedCoordBuffer.position(0);

            for (int j = 0; j < indices.length; ++j) {
                int pointIndex = indices[j];

                // Example: x=360 in a 720-wide output gives 0.5; y=320 in a 1280-high output gives
                // 1-0.25=0.75.
                PointF pt = getFacePoint(i, pointIndex);
                // flip y coord
                texCoordBuffer.put(pt.x / outputWidth)
                        .put(1.0f - pt.y / outputHeight);

                // Outline indices take the constructor's pushed points, so the mask mesh grows
                // outward the same way as the face mesh.
                if (pointIndex >= 106 && pointIndex < 114) {
                    warpedCoordBuffer.put(regionConfig.computedPoints[pointIndex - 106].x)
                            .put(regionConfig.computedPoints[pointIndex - 106].y);
                } else {
                    warpedCoordBuffer.put(regionConfig.basePoints[pointIndex].x)
                            .put(regionConfig.basePoints[pointIndex].y);
                }
            }
            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordAttrib);

            // A textureId of -1 leaves the current base-image binding in place.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLHelper.bindTexture(getTextureTarget(), textureId);
                GLES20.glUniform1i(inputTextureUniform, 0);
            }

            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionAttrib);

            warpedCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(maskCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, warpedCoordBuffer);
            GLES20.glEnableVertexAttribArray(maskCoordAttrib);

            // Draws without an index buffer, so each run of three entries in indices forms one
            // triangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);
            // Disabled for every face so that later draws don't read stale arrays.
            GLES20.glDisableVertexAttribArray(textureCoordAttrib);
            GLES20.glDisableVertexAttribArray(positionAttrib);
            GLES20.glDisableVertexAttribArray(maskCoordAttrib);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
