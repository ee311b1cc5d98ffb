/*
 * Draws makeup regions over the frame for each detected face, up to maxFaces. For each face it
 * builds a triangle list from detected points plus eight contour points pushed out from point 46,
 * then draws it with clip-space positions, frame texture coordinates and matching template
 * coordinates. The constructor computes the template's own outward points once. updateFaces
 * recomputes the per-face region points every frame and, when warp rules exist, returns warped
 * copies of the faces. onDraw then runs one pass per face after the base draw, tagging each pass
 * through drawMask.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;
import com.lm.camerabase.utils.JniEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class MakeupFilterBase extends GpuImageFilter {

    /**
     * Each of these points is pushed away from point 46 to twice its distance, and the last to
     * three times. Its position in this array gives its extra point number above
     * FaceShape.POINT_COUNT.
     */
    static final int[] contourIndices = {34, 6, 12, 16, 20, 26, 41, 43};
    String filterName;
    MakeupConfig config;
    FaceShape[] faceResults;
    FloatBuffer positionBuffer;
    FloatBuffer texCoordBuffer;
    FloatBuffer extraCoordBuffer;
    PointF[][] regionPoints;
    int inputCoord2Location;
    int drawMaskLocation;

    public MakeupFilterBase(String name, MakeupConfig config) {
        super(name,
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}"
        );
        this.filterName = name;
        this.config = config;
        if (this.config.regionConfig != null) {
            int length = this.config.regionConfig.indices.length;
            // Two floats per index at four bytes each, so 30 indices need 240 bytes; there is one
            // vertex per index because drawing uses glDrawArrays with no index buffer.
            positionBuffer = ByteBuffer.allocateDirect(length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer = ByteBuffer.allocateDirect(length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
            extraCoordBuffer = ByteBuffer.allocateDirect(length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

            this.config.regionConfig.computedPoints = new PointF[contourIndices.length];
            // basePoints needs at least 47 entries, since point 46 is the center and the contour
            // indices reach 43.
            PointF bottomPoint = this.config.regionConfig.basePoints[46];
            for (int i = 0; i < contourIndices.length; i += 1) {
                PointF point = this.config.regionConfig.basePoints[contourIndices[i]];
                float scaleX = 2.0f;
                float scaleY = 2.0f;
                if (i == contourIndices.length - 1) {
                    scaleX = 3.0f;
                    scaleY = 3.0f;
                }
                float x = (point.x - bottomPoint.x) * scaleX;
                float y = (point.y - bottomPoint.y) * scaleY;
                // The same extrapolation updateFaces does each frame, done once on the template;
                // template point (110,200) with center (100,100) becomes (120,300).
                this.config.regionConfig.computedPoints[i] = new PointF(
                        x + bottomPoint.x,
                        y + bottomPoint.y
                );
            }

            // Both pools have five slots and are reused across frames; updateFaces and onDraw
            // index them up to faceSize, so maxFaces must not exceed five.
            faceResults = createFaceResults();
            regionPoints = createRegionPoints();
        }
    }

    FaceShape[] createFaceResults() {
        FaceShape[] faces = new FaceShape[5];
        for (int i = 0; i < faces.length; ++i) {
            faces[i] = new FaceShape();
        }
        return faces;
    }

    PointF[][] createRegionPoints() {
        PointF[][] regionPoints = new PointF[5][];
        for (int i = 0; i < regionPoints.length; ++i) {
            regionPoints[i] = new PointF[contourIndices.length];
            for (int j = 0; j < contourIndices.length; ++j) {
                regionPoints[i][j] = new PointF();
            }
        }
        return regionPoints;
    }

    @Override
    protected int createProgram() {
        // The program handle comes from the native loader, and onInit looks up
        // inputTextureCoordinate2 and drawMask in that program.
        return JniEntry.LoadMakeUpFilter();
    }

    @Override
    public void onInit() {
        super.onInit();
        inputCoord2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        drawMaskLocation = GLES20.glGetUniformLocation(getProgram(), "drawMask");
    }

    PointF interpolatePoint(PointF[] points, MakeupConfig.WarpRule rule) {
        // Starts from a copy of the target point, so the source array is left untouched. For
        // example, target (0,0) with anchor (10,0) at anchorWeight 0.5 gives (5,0); then second
        // (5,10) at secondWeight 0.2 gives (5,2).
        PointF p = new PointF(points[rule.targetIndex].x, points[rule.targetIndex].y);
        p.x += (points[rule.anchorIndex].x - p.x) * rule.anchorWeight;
        p.y += (points[rule.anchorIndex].y - p.y) * rule.anchorWeight;
        p.x += (points[rule.secondIndex].x - p.x) * rule.secondWeight;
        p.y += (points[rule.secondIndex].y - p.y) * rule.secondWeight;
        return p;
    }

    @Override
    public FaceShape[] updateFaces(FaceDetectResult faceResult, int frameWidth, int frameHeight) {
        if (faceResult.faceCount == 0 || config.regionConfig == null) {
            super.updateFaces(faceResult, frameWidth, frameHeight);
            return faceResult.faces;
        } else {
            FaceShape[] faces;
            int faceSize = Math.min(faceResult.faceCount, this.config.maxFaces);
            // Any rule at all switches to the warped copies; an empty rule array returns the
            // detector's faces unchanged.
            boolean warp = config.regionConfig.warpRules.length > 0;
            if (warp) {
                for (int i = 0; i < faceSize; ++i) {
                    PointF[] points = faceResults[i].getPoints();
                    PointF[] fpoints = faceResult.faces[i].getPoints();
                    // Copies values rather than references, so the pooled shapes own their points
                    // and the rules never alter the detector's data.
                    for (int j = 0; j < FaceShape.POINT_COUNT; ++j) {
                        points[j].x = fpoints[j].x;
                        points[j].y = fpoints[j].y;
                    }
                    for (MakeupConfig.WarpRule rule : config.regionConfig.warpRules) {
                        // Rules read from the unwarped fpoints, so no rule sees another rule's
                        // result; the target slot is replaced by a new PointF object.
                        points[rule.targetIndex] = interpolatePoint(fpoints, rule);
                    }
                    // update params
                    faceResults[i].onPointsChanged();
                }
            }

            for (int i = 0; i < faceSize; ++i) {
                PointF[] points = faceResult.faces[i].getPoints();
                // Region points always come from the detector's points, not the warped ones.
                PointF bottomPoint = points[46];
                PointF[] regionPoint = regionPoints[i];
                for (int idx = 0; idx < contourIndices.length; idx += 1) {
                    PointF point = points[contourIndices[idx]];
                    float scaleX = 2.0f;
                    float scaleY = 2.0f;
                    if (idx == contourIndices.length - 1) {
                        scaleX = 3.0f;
                        scaleY = 3.0f;
                    }
                    float x = (point.x - bottomPoint.x) * scaleX;
                    float y = (point.y - bottomPoint.y) * scaleY;
                    regionPoint[idx].x = x + bottomPoint.x;
                    regionPoint[idx].y = y + bottomPoint.y;
                }
            }
            if (warp) {
                faces = faceResults;
            } else {
                faces = faceResult.faces;
            }
            super.updateFaces(faceResult, frameWidth, frameHeight);
            // A disabled region still gets its points computed, but it always returns the
            // detector's faces, overriding the warp choice.
            if (!config.regionConfig.enabled) {
                faces = faceResult.faces;
            }
            return faces;
        }
    }

    @Override
    protected void beforeDraw(int previousTexture) {
        super.beforeDraw(previousTexture);
        // Zero marks the base pass; onDraw then sets 1, 2 and so on, one value per face pass.
        setUniformInt(drawMaskLocation, 0);
    }

    @Override
    protected void onDraw(int previousTexture) {
        super.onDraw(previousTexture);
        // faceResult is the inherited detection state, read here for the face count and the
        // points.
        if (faceResult.faceCount == 0 || config.regionConfig == null) {
            return;
        }

        int faceSize = Math.min(faceResult.faceCount, config.maxFaces);
        for (int idx = 0; idx < faceSize; ++idx) {
            setUniformInt(drawMaskLocation, idx + 1);

            PointF[] points = faceResult.getFacePoints(idx);
            PointF[] regionPoint = regionPoints[idx];
            MakeupConfig.RegionConfig regionConfig = this.config.regionConfig;
            int[] indices = regionConfig.indices;
            positionBuffer.position(0);
            PointF p;
            for (int i = 0; i < indices.length; i += 1) {
                // An index below FaceShape.POINT_COUNT selects a detected point, and POINT_COUNT+k
                // selects contour point k; POINT_COUNT+7 is point 43 tripled away from point 46.
                if (indices[i] >= FaceShape.POINT_COUNT) {
                    p = regionPoint[indices[i] - FaceShape.POINT_COUNT];
                } else {
                    p = points[indices[i]];
                }
                p = toGlPosition(p.x, p.y);
                positionBuffer.put(p.x)
                        .put(p.y);
            }

            texCoordBuffer.position(0);
            extraCoordBuffer.position(0);
            for (int i = 0; i < indices.length; i += 1) {
                int index = indices[i];
                if (index >= FaceShape.POINT_COUNT) {
                    p = regionPoint[index - FaceShape.POINT_COUNT];
                } else {
                    p = points[index];
                }
                // Normalises to the frame texture with y flipped, so (360,320) on a 720x1280
                // output gives (0.5,0.75).
                texCoordBuffer.put(p.x / outputWidth)
                        .put(1.0f - p.y / outputHeight);
                // Fills the template side of the same vertex: the computed template contour point
                // for an extra index, otherwise the base point with that number.
                if (index >= FaceShape.POINT_COUNT) {
                    extraCoordBuffer.put(regionConfig.computedPoints[index - FaceShape.POINT_COUNT].x)
                            .put(regionConfig.computedPoints[index - FaceShape.POINT_COUNT].y);
                } else {
                    extraCoordBuffer
                            .put(regionConfig.basePoints[index].x)
                            .put(regionConfig.basePoints[index].y);
                }
            }
            // draw region
            texCoordBuffer.position(0);
            // Each buffer is rewound before glVertexAttribPointer because GL reads client data
            // from the buffer's current position.
            GLES20.glVertexAttribPointer(textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordAttrib);
            if (previousTexture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLHelper.bindTexture(getTextureTarget(), previousTexture);
                GLES20.glUniform1i(inputTextureUniform, 0);
            }
            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionAttrib);
            extraCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(inputCoord2Location, 2, GLES20.GL_FLOAT, false, 0, extraCoordBuffer);
            GLES20.glEnableVertexAttribArray(inputCoord2Location);
            // Every three consecutive indices form one triangle, so indices.length should be a
            // multiple of three.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);
            GLES20.glDisableVertexAttribArray(textureCoordAttrib);
            GLES20.glDisableVertexAttribArray(positionAttrib);
            GLES20.glDisableVertexAttribArray(inputCoord2Location);
        }
    }
}
