/*
 * Camera filter that passes lifecycle, size, texture, frame, face and status calls straight
 * through to one GpuImageFilter, and keeps the size, texture id and frame for its own use. Each
 * draw first prepares the PiFilter frame with those saved values and opens a FuPi update. It then
 * draws through the filter and closes the update in endFrame. Filters that implement
 * FramebufferFilter render into the target framebuffer themselves, and other filters get the
 * framebuffer bound around their draw call.
 */
package com.lemon.faceu.plugin.camera.render;

import android.opengl.GLES20;

import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FramebufferFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lm.camerabase.data.FrameData;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.fucamera.filter.CameraFilter;

import java.nio.FloatBuffer;

/**
 * Adapts a GpuImageFilter to the camera pipeline and wraps every draw in a FuPi
 * BeginUpdate/EndUpdate pair.
 */
public class FilterRenderer implements CameraFilter {
    private GpuImageFilter filter;

    /**
     * The saved output size, texture id and frame are read only by beginFrame. They hold the
     * values from the latest onOutputSizeChanged, setTextureId and updateFrameData calls.
     */
    private int mWidth;
    private int mHeight;
    private int textureId;
    private FrameData frame;
    private String mode = "";

    public FilterRenderer(GpuImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void init() {
        filter.init();
    }

    @Override
    public boolean isInitialized() {
        return filter.isInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void setTextureId(int textureId) {
        filter.setTextureId(textureId);
        this.textureId = textureId;
    }

    @Override
    public void updateFrameData(FrameData frame, int textureId, int textureTarget) {
        filter.updateFrameData(frame, textureId, textureTarget);
        this.frame = frame;
    }

    @Override
    public void setStatus(String status) {
        // Any status other than exactly "CAPTURE", null included, counts as preview; the mode is
        // also written to the static GpuImageFilter.currentMode, which all filters share.
        if ("CAPTURE".equals(status)) {
            this.mode = "capture";
            GpuImageFilter.currentMode = "capture";
        } else {
            this.mode = "preview";
            GpuImageFilter.currentMode = "preview";
        }
        filter.setStatus(this.mode);
    }

    @Override
    public void updateFaces(FaceDetectResult faces, int width, int height) {
        filter.updateFaces(faces, width, height);
    }

    /**
     * Uses the texture id saved by setTextureId, not the one passed to draw. Subclasses can
     * override this hook and endFrame, both of which receive the draw arguments.
     */
    protected void beginFrame(int framebufferId, int textureId, FloatBuffer textureCoordDataBuffer, FloatBuffer vertexCoordDataBuffer) {
        PiFilter.prepareFrame(this.frame, this.mWidth, this.mHeight, this.textureId);
        FuPi.BeginUpdate();
    }

    @Override
    public void draw(int framebufferId, int textureId, FloatBuffer textureCoordDataBuffer, FloatBuffer vertexCoordDataBuffer) {
        beginFrame(framebufferId, textureId, textureCoordDataBuffer, vertexCoordDataBuffer);

        // The two filter APIs take the coordinate buffers in opposite orders: drawToFramebuffer
        // takes texture then vertex, and draw takes vertex then texture.
        if (filter instanceof FramebufferFilter) {
            ((FramebufferFilter) filter).drawToFramebuffer(
                    textureId, framebufferId, textureCoordDataBuffer, vertexCoordDataBuffer);
        } else {
            // A framebuffer id of -1 binds nothing here, so the filter draws into whatever
            // framebuffer is currently bound.
            if (-1 != framebufferId) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            }

            filter.draw(textureId, vertexCoordDataBuffer, textureCoordDataBuffer);

            // Framebuffer 0 is rebound after the draw even when nothing was bound here, so later
            // drawing on this thread targets the default framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        endFrame(framebufferId, textureId, textureCoordDataBuffer, vertexCoordDataBuffer);
    }

    protected void endFrame(int framebufferId, int textureId, FloatBuffer textureCoordDataBuffer, FloatBuffer vertexCoordDataBuffer) {
        FuPi.EndUpdate();
    }

    @Override
    public void onReset() {
        filter.onReset();
    }

    @Override
    public void destroy() {
        filter.destroy();
    }

    @Override
    public void pause() {
        filter.pause();
    }

    @Override
    public void resume() {
        filter.resume();
    }
}
