package com.lemon.faceu.openglfilter.renderer;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.texture.TextureCoords;
import com.lemon.faceu.openglfilter.vertex.VertexData;
import com.lm.camerabase.common.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * Draws camera frames through a filter while started, on the camera's GL thread, into the
 * framebuffer the caller has bound.
 */
public class FilterRenderer {
    private final GpuImageFilter filter;
    private final FloatBuffer cubeBuffer = floats(VertexData.CUBE_VERTICES);
    /**
     * Volatile so start and stop from another thread are seen by the next acquire.
     */
    private volatile boolean started;
    private int width;
    private int height;

    public FilterRenderer(GpuImageFilter filter) {
        this.filter = filter;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    /**
     * Before init the size is only kept; acquire passes it on when it sets the filter up.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (filter.isInitialized()) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * Draws textureId (mirrored left-right when mirror is set) and returns a semaphore holding one
     * permit once the frame is drawn; null while stopped, when nothing is drawn.
     */
    public Semaphore acquire(int textureId, long timestampNs, boolean mirror) {
        if (!started) {
            return null;
        }
        // Set up lazily on the first draw, on the thread that draws, where the GL context is
        // current.
        if (!filter.isInitialized()) {
            filter.init();
            filter.onOutputSizeChanged(width, height);
        }
        // The texture coordinate buffer is built anew on every frame.
        filter.draw(textureId, cubeBuffer, floats(TextureCoords.create(Rotation.NORMAL, mirror, false)));
        // A new semaphore already holding its permit, so acquiring it does not block.
        return new Semaphore(1);
    }

    public void onRelease() {
        // Cleared first so later acquire calls draw nothing and do not set the destroyed filter up
        // again until onStart.
        started = false;
        filter.destroy();
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float, in native order, direct so GL can read it; position 0 so reading
        // starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
