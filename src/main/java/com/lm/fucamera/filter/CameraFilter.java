package com.lm.fucamera.filter;

import com.lm.camerabase.data.FrameData;
import com.lm.camerabase.detect.FaceDetectResult;

import java.nio.FloatBuffer;

/**
 * The filter the display draws each camera frame through, called on the GL thread.
 */
public interface CameraFilter {
    void init();

    boolean isInitialized();

    void onOutputSizeChanged(int width, int height);

    void setTextureId(int textureId);

    void updateFrameData(FrameData frame, int textureId, int textureTarget);

    /**
     * "CAPTURE" while a picture is drawn, anything else for the preview.
     */
    void setStatus(String status);

    /**
     * Hands the chain the latest detected faces, whose points are pixels of a width x height view.
     */
    void updateFaces(FaceDetectResult faces, int width, int height);

    /**
     * Draws textureId into framebufferId, -1 for the one bound now.
     */
    void draw(int framebufferId, int textureId, FloatBuffer textureCoordDataBuffer, FloatBuffer vertexCoordDataBuffer);

    void onReset();

    void destroy();

    void pause();

    void resume();
}
