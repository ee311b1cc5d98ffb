/*
 * Draws a textured mesh over each detected face's landmarks using the shaders, indices and UV
 * vertices of the mask config's first part. The constructor fills the shared UV buffer. onInit
 * uploads the part's textures and prepares generic uniforms, pulling uniAlpha out as the base
 * opacity. onDraw sets uniforms and textures once, then issues one indexed draw per face up to
 * faceCapacity, where only the position buffer changes between faces.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.common.BitmapLoader;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lemon.faceu.sdk.utils.FileUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ResMakeUpFilter extends Face240Filter {
    private static final String TAG = ResMakeUpFilter.class.getSimpleName();

    private int alphaLocation = -1;

    public ResMakeUpFilter(int width, int height, String dirPath, MaskConfig config) {
        super(width, height, dirPath + "/" + config.name
                , config.parts[0].program.vertexSource
                , config.parts[0].program.fragmentSource
                , config.parts[0].indices
                , config.maxFaces);
        this.faceCapacity = config.maxFaces;
        layoutMode = config.parts[0].program;
        // Reallocates only when the vertex count differs; each float takes 4 bytes.
        if (vertexBuffer == null || vertexBuffer.capacity() != config.parts[0].vertices.length) {
            vertexBuffer = ByteBuffer.allocateDirect((config.parts[0].vertices.length * 4))
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        // Leaves the position at the end; onDraw rewinds to 0 before handing the buffer to GL.
        vertexBuffer.clear();
        vertexBuffer.put(config.parts[0].vertices);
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

                // A name the program lacks yields location -1, which glUniform1i ignores.
                textureInfo.location = GLES20.glGetUniformLocation(getProgram(), texture.name);
                Bitmap bitmap;
                // The shared loader, when set, is looked up by bare file name; otherwise the full
                // path is loaded, and a null bitmap leaves the id unset.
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
            // One slot fewer than the uniform count to leave out uniAlpha, e.g. 4 uniforms give 3
            // slots; without uniAlpha the last generic uniform is dropped by the offset check.
            int length = uniforms.length - 1;
            if (length > 0) {
                uniformParams = new UniformParam[length];
            }
            for (int index = 0; index < uniforms.length; ++index) {
                final MaskConfig.Uniform uniform = uniforms[index];
                // uniAlpha is not applied as a generic uniform; its first value becomes mAlpha,
                // later scaled by strength.
                if ("uniAlpha".equals(uniform.name)) {
                    mAlpha = (float) uniform.values[0];
                } else if (uniformParams != null && uniformParams.length > offset) {
                    final UniformParam uniformParam = new UniformParam(uniform);
                    uniformParam.location = GLES20.glGetUniformLocation(getProgram(), uniform.name);
                    uniformParams[offset++] = uniformParam;
                }
            }
        }
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "uniAlpha");
    }

    @Override
    protected void onDraw(final int texture) {
        super.onDraw(texture);

        // Drawing needs a face, the index buffer and every location; otherwise only the base class
        // draw happens.
        if (faceResult == null || faceResult.faceCount <= 0
                || indexBuffer == null
                || makeupfLocation < 0 || makeupvLocation < 0 || alphaLocation < 0) {
            return;
        }

        GLES20.glUniform1i(makeupvLocation, 0);
        GLES20.glUniform1i(makeupfLocation, 0);
        // Opacity scaled by strength, e.g. mAlpha 1.0 and strength 0.6 give 0.6.
        GLES20.glUniform1f(alphaLocation, mAlpha * strength);
        if (uniformParams != null && uniformParams.length > 0) {
            for (int index = 0; index < uniformParams.length; ++index) {
                uniformParams[index].applyUniform();
            }
        }

        // -1 means no input texture, leaving unit 0 as it was.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLHelper.bindTexture(getTextureTarget(), texture);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }

        if (textureSlots != null && textureSlots.length > 0) {
            for (int index = 0; index < textureSlots.length; ++index) {
                final TextureInfo textureInfo = textureSlots[index];
                // Unit 0 is the input image, so slot i goes on unit i+1 with its sampler set to
                // match.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + index);
                GLHelper.bindTexture(getTextureTarget(), textureInfo.id);
                GLES20.glUniform1i(textureInfo.location, index + 1);
            }
        }

        // Faces beyond faceCapacity have no point buffer, so they are not drawn.
        final int drawCount = Math.min(faceResult.faceCount, faceCapacity);
        for (int index = 0; index < drawCount; ++index) {
            // Positions come from this face's landmarks; UVs and indices are the same for every
            // face.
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

        // Disabled once after the loop, since every face re-enables the same two attributes.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(attUVLocation);
    }
}
