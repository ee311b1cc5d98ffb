/*
 * Draws a textured mesh over each detected face's landmarks and sets shader flags per face
 * depending on whether the mouth is judged open. The constructor loads the UV vertices of the mask
 * config's first part and creates distance histories per face slot. onInit uploads the part's
 * textures and splits its uniforms into three handled here and generic ones. onDraw sets uniforms
 * and textures, calls detectMouthOpen, then issues one indexed draw per face up to faceCapacity.
 * History is kept per slot index, so it carries over when another face fills a slot.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.common.BitmapLoader;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lemon.faceu.sdk.utils.FileUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.LinkedList;

public class OpenMouthMakeUpFilter extends Face240Filter {
    private static final String TAG = OpenMouthMakeUpFilter.class.getSimpleName();

    // Shader Unifoms
    private int teethLocation = -1;
    private int mouthLocation = -1;
    private int alphaLocation = -1;

    /**
     * Per face slot, three queues of recent distances: [0] points 209–225, [1] 209–192, [2]
     * 225–240; trimmed to ten samples.
     */
    private LinkedList[][] mouthHistory = null;
    /**
     * Written to openTeeth while the mouth is open; the config's openTeeth value replaces the
     * default 1.
     */
    private int teethValue = 1;

    public OpenMouthMakeUpFilter(int width, int height, String blkFile, MaskConfig config) {
        super(width, height, blkFile + "/" + config.name
                , config.parts[0].program.vertexSource
                , config.parts[0].program.fragmentSource
                , config.parts[0].indices
                , config.maxFaces);

        this.faceCapacity = config.maxFaces;
        layoutMode = config.parts[0].program;
        // Reallocated only when the vertex count changes; 4 bytes per float.
        if (vertexBuffer == null || vertexBuffer.capacity() != config.parts[0].vertices.length) {
            vertexBuffer = ByteBuffer.allocateDirect((config.parts[0].vertices.length * 4))
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        // After put the position sits at the end; onDraw rewinds it to 0 before use.
        vertexBuffer.clear();
        vertexBuffer.put(config.parts[0].vertices);

        mouthHistory = new LinkedList[faceCapacity][3];
        for (int row = 0; row < faceCapacity; ++row) {
            mouthHistory[row][0] = new LinkedList<Float>();
            mouthHistory[row][1] = new LinkedList<Float>();
            mouthHistory[row][2] = new LinkedList<Float>();
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        final MaskConfig.FileRef[] textures = layoutMode.textures;
        if (textures != null && textures.length > 0) {
            textureSlots = new TextureInfo[textures.length];
            for (int index = 0; index < textures.length; ++index) {
                TextureInfo textureInfo = new TextureInfo();
                MaskConfig.FileRef texture = textures[index];

                textureInfo.location = GLES20.glGetUniformLocation(getProgram(), texture.name);
                Bitmap bitmap;
                // Prefers the shared loader keyed by bare file name, else loads from the path; a
                // null bitmap leaves the slot's id unset.
                if (bitmapLoader != null) {
                    bitmap = bitmapLoader.getBitmap(FileUtils.getFileName(texture.path));
                } else {
                    bitmap = BitmapLoader.loadBitmap(texture.path);
                }
                if (bitmap != null) {
                    textureInfo.id = GLHelper.uploadTexture(bitmap, -1, false);
                }
                textureSlots[index] = textureInfo;
            }
        }

        final MaskConfig.Uniform[] uniforms = layoutMode.uniforms;
        if (uniforms != null && uniforms.length > 0) {
            int offset = 0;
            // Capacity leaves out the three uniforms handled by name, e.g. 5 uniforms including
            // all three gives 2 generic slots; if some of the three are absent, generic uniforms
            // past capacity are skipped by the offset check.
            int length = uniforms.length - 3;
            if (length > 0) {
                uniformParams = new UniformParam[length];
            }
            for (int index = 0; index < uniforms.length; ++index) {
                final MaskConfig.Uniform uniform = uniforms[index];
                // openMouth is decided per face in onDraw, so its config value is ignored.
                if ("openMouth".equals(uniform.name)) {
                    continue;
                }
                if ("openTeeth".equals(uniform.name)) {
                    teethValue = (int) uniform.values[0];
                    continue;
                }
                if ("uniAlpha".equals(uniform.name)) {
                    mAlpha = (float) uniform.values[0];
                    continue;
                }
                if (uniformParams != null && uniformParams.length > offset) {
                    final UniformParam uniformParam = new UniformParam(uniform);
                    uniformParam.location = GLES20.glGetUniformLocation(getProgram(), uniform.name);
                    uniformParams[offset++] = uniformParam;
                }
            }
        }

        teethLocation = GLES20.glGetUniformLocation(getProgram(), "openTeeth");
        mouthLocation = GLES20.glGetUniformLocation(getProgram(), "openMouth");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "uniAlpha");
    }

    @Override
    protected void onDraw(final int texture) {
        super.onDraw(texture);

        // Every location must resolve and a face must exist; otherwise only the base class draw
        // happens.
        if (faceResult == null || faceResult.faceCount <= 0
                || indexBuffer == null
                || makeupfLocation < 0 || makeupvLocation < 0
                || teethLocation < 0 || mouthLocation < 0
                || alphaLocation < 0) {
            return;
        }

        GLES20.glUniform1i(makeupvLocation, 0);
        GLES20.glUniform1i(makeupfLocation, 0);
        if (uniformParams != null && uniformParams.length > 0) {
            for (int index = 0; index < uniformParams.length; ++index) {
                uniformParams[index].applyUniform();
            }
        }
        // Config opacity scaled by strength, e.g. 0.8 × 0.5 = 0.4.
        GLES20.glUniform1f(alphaLocation, mAlpha * strength);

        boolean[] isOpens = detectMouthOpen();

        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLHelper.bindTexture(getTextureTarget(), texture);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }

        if (textureSlots != null && textureSlots.length > 0) {
            for (int index = 0; index < textureSlots.length; ++index) {
                final TextureInfo textureInfo = textureSlots[index];
                // Unit 0 holds the input image, so extra textures start at unit 1.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + index);
                GLHelper.bindTexture(getTextureTarget(), textureInfo.id);
                GLES20.glUniform1i(textureInfo.location, index + 1);
            }
        }

        final int drawCount = Math.min(faceResult.faceCount, faceCapacity);
        for (int index = 0; index < drawCount; ++index) {
            // Open sets openMouth 1 and openTeeth to teethValue; closed sets both to 0.
            boolean isOpen = isOpens[index];
            if (isOpen) {
                GLES20.glUniform1i(mouthLocation, 1);
                GLES20.glUniform1i(teethLocation, teethValue);
            } else {
                GLES20.glUniform1i(mouthLocation, 0);
                GLES20.glUniform1i(teethLocation, 0);
            }

            // Positions differ per face while UVs and indices are shared by all faces.
            pointBuffers[index].position(0);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0
                    , pointBuffers[index]);
            GLES20.glEnableVertexAttribArray(positionAttrib);

            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(attUVLocation, 2, GLES20.GL_FLOAT, false, 0
                    , vertexBuffer);
            GLES20.glEnableVertexAttribArray(attUVLocation);

            indexBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(attUVLocation);
    }

    private boolean[] detectMouthOpen() {
        // The instant test on the current distances decides until the history exceeds ten samples;
        // after that a smoothed test over the history replaces it.
        final int drawCount = Math.min(faceResult.faceCount, faceCapacity);
        boolean[] isOpens = new boolean[drawCount];
        for (int face = 0; face < drawCount; ++face) {
            float mouth1 = (float) getDistance(getPointX(face, 209), getPointY(face, 209)
                    , getPointX(face, 225), getPointY(face, 225));
            float mouth2 = (float) getDistance(getPointX(face, 209), getPointY(face, 209)
                    , getPointX(face, 192), getPointY(face, 192));

            float mouth3 = (float) getDistance(getPointX(face, 225), getPointY(face, 225)
                    , getPointX(face, 240), getPointY(face, 240));

            // Example: mouth1 0.05, mouth2 0.08, mouth3 0.06 gives 0.05 > 0.04, so open.
            boolean isOpen = mouth1 > (mouth3 * 2.0f / 3.0f) || mouth1 > (mouth2 * 3.0f / 4.0f);

            mouthHistory[face][0].offerLast(mouth1);
            mouthHistory[face][1].offerLast(mouth2);
            mouthHistory[face][2].offerLast(mouth3);

            int len = 10;
            // The eleventh sample drops the oldest, so every smoothed decision uses exactly ten
            // samples.
            if (mouthHistory[face][0].size() > len) {
                mouthHistory[face][0].pollFirst();
                mouthHistory[face][1].pollFirst();
                mouthHistory[face][2].pollFirst();

                // average returns a sum, so dividing by the size gives the mean.
                float avg1 = average(mouthHistory[face][1].iterator()) / mouthHistory[face][1].size();
                float avg2 = average(mouthHistory[face][2].iterator()) / mouthHistory[face][2].size();

                // using the weighted sum method to decide opening...
                float rs1 = weightedSum(mouthHistory[face][0].iterator());
                // Weights 0..9 add up to 45, so dividing gives a weighted mean leaning on recent
                // samples; e.g. ten samples of 0.05 give 0.05 × 45 / 45 = 0.05.
                int sum = 0;
                for (int index = 0; index < mouthHistory[face][0].size(); ++index) {
                    sum += index;
                }
                rs1 = rs1 / sum;
                // Same thresholds as the instant test, with mouth1 replaced by its weighted mean
                // and the others by plain means.
                isOpen = (rs1 > (2.0f * avg2 / 3.0f)) || (rs1 > (avg1 * 3.0f / 4.0f));
            }
            isOpens[face] = isOpen;
        }
        return isOpens;
    }

    private float getPointX(int face, int point) {
        // Scaled by view width, with y scaled by view height, before distances are taken.
        return pointCoords[face][point * 2] / viewWidth;
    }

    private float getPointY(int face, int point) {
        return pointCoords[face][point * 2 + 1] / viewHeight;
    }

    /**
     * Returns the plain sum; callers divide by the count.
     */
    private float average(Iterator<Float> iterator) {
        float sum = 0.0f;
        while (iterator.hasNext()) {
            sum += iterator.next();
        }
        return sum;
    }

    /**
     * Weight is the sample's position from the oldest, so the oldest sample counts zero.
     */
    private float weightedSum(Iterator<Float> iterator) {
        float rs = 0.0f;
        int idx = 0;
        while (iterator.hasNext()) {
            rs += idx * iterator.next();
            idx++;
        }
        return rs;
    }
}
