package com.lemon.faceu.openglfilter.gpuimage.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

/**
 * Texture and framebuffer helpers for the filters. All calls must run on the GL thread.
 */
public class GLHelper {
    /**
     * Marks "no texture". The upload calls create a new texture for it, and deleteTexture skips
     * it.
     */
    public static final int NO_TEXTURE = -1;

    public static void bindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    /**
     * Uploads bitmap into texture and returns the texture id. NO_TEXTURE makes a new texture
     * (linear filtering, clamped edges); an existing texture is overwritten in place, so the
     * bitmap must have the size it was created with. recycle frees the bitmap afterwards.
     */
    public static int uploadTexture(Bitmap bitmap, int texture, boolean recycle) {
        int[] textures = new int[1];
        if (texture == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            // The texture is bound before setTextureParams, because glTexParameter acts on the
            // bound texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setTextureParams();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // texSubImage2D keeps the old storage. A bitmap larger than the texture makes GL
            // reject the upload with GL_INVALID_VALUE.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = texture;
        }
        if (recycle) {
            // GL has copied the pixels by this point, so the bitmap can be freed.
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Uploads width x height RGBA pixels into texture and returns the texture id. NO_TEXTURE makes
     * a new texture (linear filtering, clamped edges); an existing one gets new storage of this
     * size.
     */
    public static int uploadTexture(Buffer pixels, int width, int height, int texture) {
        // Seeded with the given id, so the existing-texture path returns it unchanged.
        int[] textures = new int[]{texture};
        if (texture == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setTextureParams();
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        // pixels must hold width * height * 4 bytes: 720x1280 needs 3,686,400. A null buffer
        // allocates storage without contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return textures[0];
    }

    /**
     * Deletes texture; NO_TEXTURE is skipped.
     */
    public static void deleteTexture(int texture) {
        if (texture != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /**
     * Gives texture empty RGBA storage of width x height and attaches it as the colour buffer of
     * framebuffer. Leaves the default framebuffer bound.
     */
    public static void attachTexture(int framebuffer, int texture, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data allocates storage only. The contents stay undefined until something draws into
        // the framebuffer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Without these, the default mipmap min filter would leave the texture incomplete when
        // later sampled.
        setTextureParams();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Both are unbound on return, so the caller must bind framebuffer again to draw into it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private static void setTextureParams() {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 requires clamped edges and no mipmaps for non-power-of-two textures to be
        // sampled.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
