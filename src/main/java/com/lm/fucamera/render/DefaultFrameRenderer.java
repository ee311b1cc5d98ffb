package com.lm.fucamera.render;

import android.opengl.GLES20;

import com.lm.camerabase.frame.FrameBuffer;
import com.lm.camerabase.frame.FrameCache;
import com.lm.camerabase.utils.JniYuvEntry;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Converts the current NV21 frame to an upright RGBA image (turned and mirrored as the frame
 * says) and uploads it to a texture for the filters to draw.
 */
public class DefaultFrameRenderer implements FrameRenderer {
    private int width;
    private int height;
    /**
     * -1 means no texture, both before init and after destroy.
     */
    private int texture = -1;
    private int textureWidth;
    private int textureHeight;
    private byte[] rgba;

    @Override
    public void init() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // With linear filters, no mipmaps and CLAMP_TO_EDGE, GLES 2 can sample textures whose
        // sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A new texture has no storage yet. Zero sizes make the first draw allocate it with
        // glTexImage2D.
        textureWidth = 0;
        textureHeight = 0;
    }

    /**
     * Kept only for getWidth and getHeight. draw sizes the texture from the frame instead.
     */
    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int draw(FrameBuffer frameBuffer, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The frame stays locked only while its bytes are converted, and finally unlocks it even
        // if the conversion throws.
        FrameCache.Frame frame = frameBuffer.lockFrame();
        if (frame == null) {
            return -1;
        }
        int imageWidth;
        int imageHeight;
        try {
            // Quarter turns swap the sides, so a 1280x720 frame at 90 becomes a 720x1280 image.
            boolean turned = frame.rotation == 90 || frame.rotation == 270;
            imageWidth = turned ? frame.height : frame.width;
            imageHeight = turned ? frame.width : frame.height;
            // The RGBA array is kept between frames and reallocated only when the size changes, at
            // 4 bytes per pixel.
            if (rgba == null || rgba.length != imageWidth * imageHeight * 4) {
                rgba = new byte[imageWidth * imageHeight * 4];
            }
            JniYuvEntry.nv21RotateAndScaleToAbgr(frame.data.array(), frame.width, frame.height, frame.rotation, frame.mirror, rgba, frame.width, frame.height);
        } finally {
            frameBuffer.unlockFrame();
        }

        // The upload runs after unlocking, so it never holds the frame.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // A new size reallocates the texture with glTexImage2D. The same size reuses its storage
        // through glTexSubImage2D.
        if (imageWidth != textureWidth || imageHeight != textureHeight) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, imageWidth, imageHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(rgba));
            textureWidth = imageWidth;
            textureHeight = imageHeight;
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, imageWidth, imageHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(rgba));
        }
        return texture;
    }

    @Override
    public void destroy() {
        // A second call does nothing.
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
