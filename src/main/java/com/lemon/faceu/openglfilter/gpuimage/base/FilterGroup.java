package com.lemon.faceu.openglfilter.gpuimage.base;

import android.net.Uri;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lm.camerabase.data.FrameData;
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
 * The group has no program of its own: when it is disabled or none of its filters is active, it
 * draws the input through unchanged. Filters added after init are set up on the next draw.
 */
public class FilterGroup extends GpuImageFilter {

    /**
     * Told when an effect in the group shows a tip: its id, text, type, how long in seconds, the
     * effect data to hand on and the tip itself.
     */
    public interface Listener {
        void onShowTip(int id, String tip, int tipType, int duration, String effectData,
                FilterTip filterTip);
    }

    /**
     * Drawn in list order, so each filter's output feeds the one after it.
     */
    private final List<GpuImageFilter> filters = new ArrayList<>();
    /**
     * Locked because retire and draw may run on different threads; only destroyRetired empties it.
     */
    private final List<GpuImageFilter> retired = new ArrayList<>();
    /**
     * Made on the first draw with nothing active, then reused until onDestroy.
     */
    private GpuImageFilter passThrough;
    protected Listener listener;
    /**
     * The effect's resource (e.g. a clip in its folder) and whether the effect switches itself on.
     */
    protected Uri uri;
    protected boolean autoSwitch;
    /**
     * Empty rather than null, so length checks and deleteFramebuffers work before the first size
     * change.
     */
    private int[] framebuffers = new int[0];
    private int[] frameTextures = new int[0];
    private FloatBuffer frameCubeBuffer;
    private FloatBuffer frameTextureBuffer;

    public void addFilter(GpuImageFilter filter) {
        filters.add(filter);
    }

    /**
     * The live list: a filter set into it is drawn from the next frame on.
     */
    public List<GpuImageFilter> getFilters() {
        return filters;
    }

    /**
     * The chain drawn before this group's own filters, or null when there is none.
     */
    public List<GpuImageFilter> getBeforeFilters() {
        // This group has none: null, not an empty list.
        return null;
    }

    public boolean isEnabled() {
        // Always true here; when false, draw shows the input unchanged.
        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    /**
     * Takes a filter out of use; if it was set up, it is destroyed on the GL thread at the next
     * draw.
     */
    protected void retire(GpuImageFilter filter) {
        // A filter never set up holds no GL objects, so it is just dropped, not destroyed.
        if (filter != null && filter.isInitialized()) {
            synchronized (retired) {
                retired.add(filter);
            }
        }
    }

    /**
     * Sets up the filters not set up yet (a filter may be shared with a group drawn before).
     */
    @Override
    public void onInit() {
        for (GpuImageFilter filter : filters) {
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
    }

    /**
     * Sizes every filter and makes one framebuffer per filter but the last.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The group's own size first, then each child's; draw later sizes newly set-up filters
        // with outputWidth and outputHeight.
        super.onOutputSizeChanged(width, height);
        for (GpuImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // The old framebuffers go before new ones are made, so a resize leaks no GL objects.
        deleteFramebuffers();
        // One intermediate per filter but the last: 3 filters need 2, and 0 or 1 need none.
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
        // The group's own result is returned only when it has no filters.
        FaceShape[] shapes = super.updateFaces(result, width, height);
        for (GpuImageFilter filter : filters) {
            shapes = filter.updateFaces(result, width, height);
        }
        return shapes;
    }

    @Override
    public String getDetectType() {
        // The first filter in order with a detect type decides; later ones are not asked.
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
        // Before init nothing is drawn, not even the input.
        if (!isInitialized()) {
            return;
        }
        // Retired filters are destroyed here, at the start of a draw on the GL thread.
        destroyRetired();
        List<GpuImageFilter> drawn = new ArrayList<>();
        // A disabled group draws only passThrough, whatever its filters' state.
        if (isEnabled()) {
            for (GpuImageFilter filter : filters) {
                if (filter.isActive()) {
                    drawn.add(filter);
                }
            }
        }
        if (drawn.isEmpty()) {
            if (passThrough == null) {
                passThrough = new GpuImageFilter();
                passThrough.init();
            }
            drawn.add(passThrough);
        }
        for (GpuImageFilter filter : drawn) {
            // Filters added after init, or set into the live list, are set up and sized here
            // before their first draw.
            if (!filter.isInitialized()) {
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        }
        // Framebuffers were made for filters.size() - 1; filters added since can outnumber them,
        // e.g. 2 framebuffers for 4 drawn filters, so all are remade at the current size.
        if (framebuffers.length < drawn.size() - 1) {
            onOutputSizeChanged(outputWidth, outputHeight);
        }
        int[] target = new int[1];
        // The caller's framebuffer is read before the intermediate passes rebind, so the last
        // filter can draw into it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int texture = textureId;
        FloatBuffer coords = textureBuffer;
        int last = drawn.size() - 1;
        for (int i = 0; i < drawn.size(); ++i) {
            GpuImageFilter filter = drawn.get(i);
            // Every filter but the last draws into its own framebuffer, whose texture becomes the
            // next input.
            if (i < last) {
                filter.draw(texture, framebuffers[i], cubeBuffer, coords);
                texture = frameTextures[i];
                // From the second filter on, the caller's coordinates no longer apply, as the
                // input is a framebuffer texture laid out like the quad.
                coords = frameCoords(cubeBuffer);
            } else {
                // The intermediate passes left another framebuffer bound; the caller's is restored
                // for the last filter.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                filter.draw(texture, cubeBuffer, coords);
            }
        }
    }

    /**
     * Texture coordinates equal to the quad's clip positions moved to 0..1.
     */
    private FloatBuffer frameCoords(FloatBuffer cubeBuffer) {
        // Cached by buffer identity: a different buffer is converted again, but new contents in
        // the same buffer object are not.
        if (frameCubeBuffer != cubeBuffer) {
            frameCubeBuffer = cubeBuffer;
            // limit counts floats, 4 bytes each. Each clip value v in -1..1 becomes (v + 1) / 2:
            // -1 gives 0, 0 gives 0.5, 1 gives 1.
            int count = cubeBuffer.limit();
            // Direct and in native order, as GL reads client arrays; absolute get and put leave
            // both buffers' positions alone.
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
    public void setTextureId(int textureId) {
        for (GpuImageFilter filter : filters) {
            filter.setTextureId(textureId);
        }
    }

    @Override
    public void updateFrameData(FrameData frameData, int textureId, int textureTarget) {
        for (GpuImageFilter filter : filters) {
            filter.updateFrameData(frameData, textureId, textureTarget);
        }
    }

    @Override
    public void setStatus(String status) {
        for (GpuImageFilter filter : filters) {
            filter.setStatus(status);
        }
    }

    @Override
    public void onReset() {
        for (GpuImageFilter filter : filters) {
            filter.onReset();
        }
    }

    @Override
    public void recycle() {
        for (GpuImageFilter filter : filters) {
            filter.recycle();
        }
    }

    @Override
    public void onDestroy() {
        // Children first, then the lazily made passThrough, anything still retired, and the
        // framebuffers.
        for (GpuImageFilter filter : filters) {
            filter.destroy();
        }
        if (passThrough != null) {
            passThrough.destroy();
            passThrough = null;
        }
        destroyRetired();
        deleteFramebuffers();
    }

    private void destroyRetired() {
        synchronized (retired) {
            for (GpuImageFilter filter : retired) {
                filter.destroy();
            }
            retired.clear();
        }
    }

    private void deleteFramebuffers() {
        // The arrays are reset to empty, so a second call deletes nothing.
        if (framebuffers.length > 0) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        }
        framebuffers = new int[0];
        frameTextures = new int[0];
    }
}
