package com.lemon.faceu.openglfilter.gpuimage.base;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters drawn one after another: each filter but the last draws into its own framebuffer, whose
 * texture is the next filter's input; the last draws into the framebuffer bound by the caller.
 * The group has no program of its own.
 */
public class FilterGroup extends GpuImageFilter {
    private final List<GpuImageFilter> filters = new ArrayList<>();
    private int[] framebuffers = new int[0];
    private int[] frameTextures = new int[0];
    private FloatBuffer frameCubeBuffer;
    private FloatBuffer frameTextureBuffer;

    public void addFilter(GpuImageFilter filter) {
        filters.add(filter);
    }

    public List<GpuImageFilter> getFilters() {
        return filters;
    }

    @Override
    public void onInit() {
        for (GpuImageFilter filter : filters) {
            filter.init();
        }
    }

    /**
     * Sizes every filter and makes one framebuffer per filter but the last.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GpuImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        deleteFramebuffers();
        int count = Math.max(filters.size() - 1, 0);
        framebuffers = new int[count];
        frameTextures = new int[count];
        if (count > 0) {
            GLES20.glGenFramebuffers(count, framebuffers, 0);
            GLES20.glGenTextures(count, frameTextures, 0);
            for (int i = 0; i < count; ++i) {
                GLHelper.attachTexture(framebuffers[i], frameTextures[i], width, height);
            }
        }
    }

    /**
     * Every filter gets the same result; the shapes the last one returns are returned.
     */
    @Override
    public FaceShape[] updateFaces(FaceDetectResult result, int width, int height) {
        FaceShape[] shapes = super.updateFaces(result, width, height);
        for (GpuImageFilter filter : filters) {
            shapes = filter.updateFaces(result, width, height);
        }
        return shapes;
    }

    @Override
    public String getDetectType() {
        for (GpuImageFilter filter : filters) {
            if (filter.getDetectType() != null) {
                return filter.getDetectType();
            }
        }
        return null;
    }

    /**
     * The first filter reads textureId with textureBuffer; the later ones read the previous
     * framebuffer's texture with coordinates that map it straight onto the quad.
     */
    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized()) {
            return;
        }
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int texture = textureId;
        FloatBuffer coords = textureBuffer;
        int last = filters.size() - 1;
        for (int i = 0; i < filters.size(); ++i) {
            GpuImageFilter filter = filters.get(i);
            if (i < last) {
                filter.draw(texture, framebuffers[i], cubeBuffer, coords);
                texture = frameTextures[i];
                coords = frameCoords(cubeBuffer);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                filter.draw(texture, cubeBuffer, coords);
            }
        }
    }

    /**
     * Texture coordinates equal to the quad's clip positions moved to 0..1.
     */
    private FloatBuffer frameCoords(FloatBuffer cubeBuffer) {
        if (frameCubeBuffer != cubeBuffer) {
            frameCubeBuffer = cubeBuffer;
            int count = cubeBuffer.limit();
            frameTextureBuffer = ByteBuffer.allocateDirect(count * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            for (int i = 0; i < count; ++i) {
                frameTextureBuffer.put(i, (cubeBuffer.get(i) + 1f) / 2f);
            }
        }
        return frameTextureBuffer;
    }

    @Override
    public void pause() {
        for (GpuImageFilter filter : filters) {
            filter.pause();
        }
    }

    @Override
    public void resume() {
        for (GpuImageFilter filter : filters) {
            filter.resume();
        }
    }

    @Override
    public void resetTiming() {
        for (GpuImageFilter filter : filters) {
            filter.resetTiming();
        }
    }

    @Override
    public void onDestroy() {
        for (GpuImageFilter filter : filters) {
            filter.destroy();
        }
        deleteFramebuffers();
    }

    private void deleteFramebuffers() {
        if (framebuffers.length > 0) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        }
        framebuffers = new int[0];
        frameTextures = new int[0];
    }
}
