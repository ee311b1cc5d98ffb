package com.lemon.faceu.openglfilter.gpuimage.base;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow over Robolectric's no-op GLES20: hands out uniform locations by name and object
 * ids, and records the calls the tests check. Everything else (shader compile, link) stays a
 * no-op, so programs fail to build as they do without a GPU.
 */
@Implements(GLES20.class)
public class RecordingGles20 {
    public static final List<String> uniformNames = new ArrayList<>();
    public static final List<int[]> uniform1i = new ArrayList<>();
    public static final List<Integer> framebufferBinds = new ArrayList<>();
    public static final List<Integer> textureBinds = new ArrayList<>();
    public static final List<Integer> madeFramebuffers = new ArrayList<>();
    public static final List<Integer> madeTextures = new ArrayList<>();
    public static int drawArrays;
    public static int drawElements;
    /**
     * Framebuffers and textures share one counter from 100, so no two ids clash and none is 0, the
     * caller's framebuffer.
     */
    private static int nextId = 100;

    /**
     * Unlike clearCalls this also forgets uniform names, so locations already looked up would stop
     * matching lastInt.
     */
    public static void reset() {
        uniformNames.clear();
        nextId = 100;
        clearCalls();
    }

    /**
     * Keeps uniform names, so locations a filter got at init still resolve in lastInt.
     */
    public static void clearCalls() {
        uniform1i.clear();
        framebufferBinds.clear();
        textureBinds.clear();
        madeFramebuffers.clear();
        madeTextures.clear();
        drawArrays = 0;
        drawElements = 0;
    }

    /**
     * The last int set on the uniform called name, or null if none was.
     */
    public static Integer lastInt(String name) {
        // An unknown name gives indexOf -1, so location 0 means "never looked up"; real locations
        // start at 1.
        int location = uniformNames.indexOf(name) + 1;
        Integer value = null;
        // Every call is scanned and the latest match wins.
        for (int[] call : uniform1i) {
            if (location > 0 && call[0] == location) {
                value = call[1];
            }
        }
        return value;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!uniformNames.contains(name)) {
            uniformNames.add(name);
        }
        // A name maps to one location whatever the program, so lastInt cannot tell which filter
        // set it.
        return uniformNames.indexOf(name) + 1;
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        uniform1i.add(new int[]{location, x});
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        for (int i = 0; i < n; ++i) {
            // Writes from offset on, as GLES20 does.
            framebuffers[offset + i] = nextId++;
            madeFramebuffers.add(framebuffers[offset + i]);
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; ++i) {
            textures[offset + i] = nextId++;
            madeTextures.add(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        framebufferBinds.add(framebuffer);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        textureBinds.add(texture);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawArrays++;
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        drawElements++;
    }
}
