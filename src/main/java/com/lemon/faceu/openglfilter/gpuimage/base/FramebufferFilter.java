package com.lemon.faceu.openglfilter.gpuimage.base;

import java.nio.FloatBuffer;

/**
 * A filter that binds its output framebuffer itself.
 */
public interface FramebufferFilter {

    /**
     * Draws textureId into framebufferId; the implementation binds the framebuffer itself instead
     * of the caller.
     */
    void drawToFramebuffer(int textureId, int framebufferId, FloatBuffer textureBuffer, FloatBuffer cubeBuffer);
}
