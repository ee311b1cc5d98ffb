package com.lm.camerabase.frame;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.lm.camerabase.data.FrameData;
import com.lm.camerabase.env.CameraEnv;

import java.nio.ByteBuffer;

/**
 * The camera's newest NV21 preview frame, for the renderer and the face detector. Each frame is
 * copied, so the camera's buffer can go back to the camera right after put; it carries the preview
 * rotation and mirror of {@link CameraEnv}.
 */
public class FrameBuffer extends Nv21Frame {

    private final FrameCache cache = new FrameCache();
    /**
     * Makes release undo only a lock that acquireData actually took.
     */
    private volatile boolean acquired;

    public void put(Camera camera, byte[] data, int width, int height) {
        // converted is reset only when the frame was stored; a frame dropped while the cache is
        // locked leaves the detector's sample matching the frame it holds.
        if (cache.put(data, width, height, CameraEnv.getPreviewRotation(), CameraEnv.isPreviewMirrored())) {
            converted = false;
        }
    }

    public boolean hasFrame() {
        return cache.hasFrame();
    }

    /**
     * The current frame, or null when there is none; unlockFrame hands it back.
     */
    public FrameCache.Frame lockFrame() {
        return cache.lock();
    }

    public void unlockFrame() {
        cache.unlock();
    }

    /**
     * Drops the frame and its buffer.
     */
    public void clear() {
        cache.clear();
        converted = false;
    }

    /**
     * Forgets the current frame, so only a frame put after this counts.
     */
    public void clearStatus() {
        cache.clearFrame();
        converted = false;
    }

    /**
     * A copy that owns its own data, or null for null.
     */
    public static FrameCache.Frame copy(FrameCache.Frame frame) {
        if (frame == null) {
            return null;
        }
        FrameCache.Frame copy = new FrameCache.Frame();
        // Reads the whole backing array. FrameCache buffers come from ByteBuffer.allocate, so they
        // are array-backed from offset 0.
        copy.data = ByteBuffer.allocate(frame.data.capacity());
        copy.data.put(frame.data.array(), 0, frame.data.capacity());
        // Back to the start, so readers read from the first byte.
        copy.data.position(0);
        copy.width = frame.width;
        copy.height = frame.height;
        copy.rotation = frame.rotation;
        copy.mirror = frame.mirror;
        return copy;
    }

    /**
     * Locks the current frame until release.
     */
    @Override
    public FrameData acquireData() {
        FrameCache.Frame frame = cache.lock();
        acquired = frame != null;
        if (frame == null) {
            return null;
        }
        FrameData data = new FrameData();
        // The cache's own buffer, not a copy: valid only until release.
        data.buffer = frame.data;
        data.width = frame.width;
        data.height = frame.height;
        data.rotation = frame.rotation;
        data.format = ImageFormat.NV21;
        data.mirror = frame.mirror;
        return data;
    }

    /**
     * Whether acquireData found a frame.
     */
    @Override
    public boolean isValid() {
        return acquired;
    }

    @Override
    public void release() {
        if (acquired) {
            acquired = false;
            cache.unlock();
        }
    }
}
