package com.lemon.faceu.openglfilter.gpuimage.base;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.common.BitmapLoader;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lemon.faceu.openglfilter.resource.GlResourceManager;
import com.lemon.faceu.sdk.utils.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.data.FrameData;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceShape;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The GPU filter base: a shader program drawn over the input texture as a full-frame quad.
 * Built without shaders it passes the image through. All GL work runs on the GL thread.
 * <p>
 * Lifecycle: init (createProgram, then onInit) once; onOutputSizeChanged when the target size
 * changes; per frame updateFaces, then draw (updateFrame, beforeDraw, onDraw, which binds the
 * extra textures through bindExtraTextures); destroy (onDestroy) at the end. Shader contract:
 * attribute "position", attribute "inputTextureCoordinate", sampler "inputImageTexture" on unit 0,
 * and samplers "inputImageTexture2".."inputImageTexture6" on units 3..7 for the extra textures.
 */
public class GpuImageFilter {
    private static final String TAG = "GpuImageFilter";

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * Five extra samplers, on units GL_TEXTURE3..GL_TEXTURE7. This class binds nothing on units 1
     * and 2.
     */
    private static final int EXTRA_TEXTURE_COUNT = 5;

    /**
     * "preview" or "capture": what the camera is drawing now, shared by all filters.
     */
    public static String currentMode = "preview";

    private final String name;
    private final String vertexShader;
    private final String fragmentShader;
    private boolean initialized;
    private int programId;

    /**
     * All three stay -1 until onInit looks them up. A name the program lacks also gives -1, and GL
     * ignores glUniform calls on location -1.
     */
    protected int positionAttrib = -1;
    protected int textureCoordAttrib = -1;
    protected int inputTextureUniform = -1;

    /**
     * Extra texture k is bound on unit extraTextureUnits[k] (GL_TEXTURE3 + k) and read by the
     * sampler at extraTextureLocations[k] ("inputImageTexture" + (k + 2)), which gets the value
     * k + 3.
     */
    protected int[] extraTextureUnits = new int[EXTRA_TEXTURE_COUNT];
    protected int[] extraTextureLocations = new int[EXTRA_TEXTURE_COUNT];
    private final List<String> inputTexturePaths = new ArrayList<>();
    /**
     * Empty until onInit. It then has one entry per added path, NO_TEXTURE where the image did not
     * load.
     */
    private int[] inputTextures = new int[0];

    /**
     * When set, texture images are looked up here by file name instead of read from their path.
     */
    protected BitmapLoader bitmapLoader;

    protected int outputWidth;
    protected int outputHeight;
    /**
     * The size of the view that face points are given in (see updateFaces).
     */
    protected int viewWidth;
    protected int viewHeight;
    protected FaceDetectResult faceResult = new FaceDetectResult();

    /**
     * The effect type (the strength caches key on it) and the key that names the filter in the
     * effect data ("" for none).
     */
    protected int type;
    protected String key = "";
    private boolean active = true;

    /**
     * These are the buffers from the last draw call, which onDraw reads. They are null before the
     * first draw.
     */
    private FloatBuffer cubeBuffer;
    private FloatBuffer textureBuffer;

    public GpuImageFilter() {
        this(null, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GpuImageFilter(String name, String vertexShader, String fragmentShader) {
        this.name = name;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // k 0..4 gives GL_TEXTURE3..GL_TEXTURE7, matching the sampler value k + 3 set in
        // bindExtraTextures.
        for (int k = 0; k < EXTRA_TEXTURE_COUNT; ++k) {
            extraTextureUnits[k] = GLES20.GL_TEXTURE3 + k;
        }
    }

    /**
     * Registers the filter with the GL thread's resources, so they can be released with the
     * surface (GlResourceManager.releaseAll).
     */
    public void init() {
        // initialized is set only after onInit returns, and draw checks it, so nothing draws with
        // a half-built program.
        onInit();
        initialized = true;
        GlResourceManager.getInstance().register(this);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Compiles and links the filter's shaders. A shader that fails to compile or a program that
     * fails to link is logged and gives 0, GL's "no program": the filter then draws nothing.
     */
    protected int createProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        // Nothing has been created yet, so there is nothing to delete.
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragment == 0) {
            // The vertex shader compiled, so it is deleted here, or it would be left behind.
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure logs GL's info log and deletes the program, so the 0 return never names a
        // dead program.
        if (status[0] == 0) {
            Logger.e(TAG, "link failed for " + name + ": " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Deleting shaders that are attached only flags them. GL frees them with the program, and
        // the linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.e(TAG, "compile failed for " + name + ": " + GLES20.glGetShaderInfoLog(shader));
            // A failed shader is deleted here, so callers only ever get back 0 or a compiled
            // shader.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Creates the program, looks up the contract's attributes and samplers and uploads the
     * textures added with addInputTexture. Subclasses look up their own names after super.onInit().
     */
    public void onInit() {
        // With program 0 (a failed build) every lookup below returns -1.
        programId = createProgram();
        positionAttrib = GLES20.glGetAttribLocation(programId, "position");
        textureCoordAttrib = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        for (int k = 0; k < EXTRA_TEXTURE_COUNT; ++k) {
            // k = 0 looks up "inputImageTexture2", and k = 4 looks up "inputImageTexture6".
            extraTextureLocations[k] = GLES20.glGetUniformLocation(programId, "inputImageTexture" + (k + 2));
        }
        // This is rebuilt from every path added so far, each time onInit runs.
        inputTextures = new int[inputTexturePaths.size()];
        for (int k = 0; k < inputTextures.length; ++k) {
            String path = inputTexturePaths.get(k);
            Bitmap bitmap = bitmapLoader != null
                    ? bitmapLoader.getBitmap(FileUtils.getFileName(path)) : BitmapLoader.loadBitmap(path);
            // A bitmap that failed to load leaves NO_TEXTURE, which bindExtraTextures skips. The
            // bitmap is not recycled here.
            inputTextures[k] = bitmap != null
                    ? GLHelper.uploadTexture(bitmap, GLHelper.NO_TEXTURE, false) : GLHelper.NO_TEXTURE;
        }
    }

    public int getProgram() {
        return programId;
    }

    /**
     * Adds the image at path as the next extra texture (at most five); it is uploaded in onInit.
     */
    protected void addInputTexture(String path) {
        inputTexturePaths.add(path);
    }

    public void onOutputSizeChanged(int width, int height) {
        // Both are 0 until this is called, and toGlPosition divides by them.
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Hands the filter this frame's faces, whose points are pixels of a width x height view.
     * Returns the shapes that later stages should see: here the detector's own.
     */
    public FaceShape[] updateFaces(FaceDetectResult result, int width, int height) {
        // The result is kept by reference, not copied. It must not be null, because result.faces
        // is read.
        faceResult = result;
        viewWidth = width;
        viewHeight = height;
        return result.faces;
    }

    /**
     * The detector mode this filter needs beyond the 106 key points, or null for none.
     */
    public String getDetectType() {
        return null;
    }

    /**
     * Draws into framebuffer.
     */
    public void draw(int textureId, int framebuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The framebuffer stays bound after the draw returns.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        draw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * Draws textureId (-1: whatever unit 0 holds) into the bound framebuffer: cubeBuffer holds the
     * quad's four x,y clip positions as a triangle strip, textureBuffer their texture coordinates.
     * Does nothing before init.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Covers both before init and after destroy.
        if (!initialized) {
            return;
        }
        // updateFrame runs before the program is bound, so per-frame uniforms belong in
        // beforeDraw, not here.
        updateFrame();
        GLES20.glUseProgram(programId);
        this.cubeBuffer = cubeBuffer;
        this.textureBuffer = textureBuffer;
        beforeDraw(textureId);
        onDraw(textureId);
    }

    /**
     * Per-frame state update before drawing, e.g. the frame of an animation.
     */
    public void updateFrame() {
    }

    /**
     * Sets uniforms for the full-frame pass; the program is in use.
     */
    protected void beforeDraw(int textureId) {
    }

    /**
     * The full-frame pass. Subclasses add their own passes after super.onDraw.
     */
    protected void onDraw(int textureId) {
        // Android's glVertexAttribPointer reads from the buffer's current position, so the
        // position is reset to 0. Each vertex is 2 floats: 4 vertices, 8 floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordAttrib);
        // With NO_TEXTURE, unit 0 and the inputImageTexture sampler keep whatever they held
        // before.
        if (textureId != GLHelper.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLHelper.bindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        bindExtraTextures(textureId);
        // 4 vertices as a triangle strip give two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled again, so the next filter starts with no attribute arrays
        // enabled.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(textureCoordAttrib);
    }

    /**
     * Binds the textures added with addInputTexture to the extra units.
     */
    protected void bindExtraTextures(int textureId) {
        for (int k = 0; k < inputTextures.length; ++k) {
            if (inputTextures[k] != GLHelper.NO_TEXTURE) {
                GLES20.glActiveTexture(extraTextureUnits[k]);
                GLHelper.bindTexture(GLES20.GL_TEXTURE_2D, inputTextures[k]);
                // The sampler takes the unit index, not the enum: unit GL_TEXTURE3 + k gets k + 3,
                // so k = 0 reads unit 3.
                GLES20.glUniform1i(extraTextureLocations[k], k + 3);
            }
        }
    }

    /**
     * The target for the main input on unit 0 only. Extra textures are always bound as
     * GL_TEXTURE_2D.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    protected void setUniformInt(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    /**
     * Output pixel (y down) to clip space: (0, 0) is (-1, 1), (outputWidth, outputHeight) is (1, -1).
     */
    protected PointF toGlPosition(float x, float y) {
        // Example: for a 720x1280 output, pixel (360, 320) maps to (0, 0.5).
        return new PointF(x / outputWidth * 2f - 1f, 1f - y / outputHeight * 2f);
    }

    protected double getDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Unbinds the extra units before a texture on them is deleted.
     */
    protected void preReleaseTexture() {
        // All five units are cleared, used or not. Unit 0 is left active, as onDraw expects.
        for (int unit : extraTextureUnits) {
            GLES20.glActiveTexture(unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Hooks for filters that run on time.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void resetTiming() {
    }

    public void destroy() {
        // initialized is cleared first, so no draw starts once teardown has begun.
        initialized = false;
        GlResourceManager.getInstance().unregister(this);
        onDestroy();
    }

    /**
     * Frees what the filter holds outside GL; a plain filter holds nothing.
     */
    public void recycle() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * An inactive filter is left out when its group draws, so the image passes it unchanged.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Camera pipeline hooks, called on the GL thread before a frame is drawn: the camera texture,
     * the frame it holds, the status ("preview" or "capture") and a reset of the preview. A plain
     * filter needs none of them; groups hand them on.
     */
    public void setTextureId(int textureId) {
    }

    public void updateFrameData(FrameData frameData, int textureId, int textureTarget) {
    }

    public void setStatus(String status) {
    }

    public void onReset() {
    }

    /**
     * Deletes the extra textures and the program. Subclasses free their own GL objects too.
     */
    public void onDestroy() {
        // deleteTexture skips the NO_TEXTURE entries left by failed loads.
        for (int texture : inputTextures) {
            GLHelper.deleteTexture(texture);
        }
        // After the reset, a second onDestroy deletes nothing. GL ignores glDeleteProgram(0).
        inputTextures = new int[0];
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }
}
