package com.lm.fucamera.render;

import com.lm.camerabase.frame.FrameBuffer;

import java.nio.FloatBuffer;

/**
 * Turns the current camera frame into a GL texture, on the GL thread.
 */
public interface FrameRenderer {
    void init();

    /**
     * The output size, in display orientation.
     */
    void setSize(int width, int height);

    /**
     * Returns the frame's texture, or -1 when there is no frame.
     */
    int draw(FrameBuffer frameBuffer, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    void destroy();

    /**
     * This is the size last given to setSize, which DefaultFrameRenderer keeps apart from its
     * texture's size.
     */
    int getWidth();

    int getHeight();
}
