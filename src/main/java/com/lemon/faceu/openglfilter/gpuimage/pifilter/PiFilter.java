package com.lemon.faceu.openglfilter.gpuimage.pifilter;

import android.util.SparseArray;

import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lm.camerabase.data.FrameData;
import com.lm.camerabase.detect.FaceDetectResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The Java side of one effect of the native effect engine (FuPi), loaded from its folder: its
 * named parameters, the ids bound to them and its strength. The engine draws the effect between
 * FuPi.BeginUpdate and EndUpdate; on the GL side the image goes through unchanged.
 * <p>
 * The statics hold what every Pi effect is drawn with this frame: the render mode, the camera
 * frame with its size and texture, and the faces found in it.
 */
public class PiFilter extends DistortionFilter implements Filter {
    /**
     * Shared by every PiFilter; prepareFrame and process both write frameWidth and frameHeight, so
     * whichever of the two runs later sets the size.
     */
    private static int renderMode;
    private static FrameData frameData;
    private static int frameWidth;
    private static int frameHeight;
    private static int frameTexture;
    private static FaceDetectResult faces;
    private static int faceMode;

    private final int id;
    private final String path;
    private int strength = 100;
    private String scene;
    private final Map<String, Float> values = new HashMap<>();
    private final SparseArray<String> paramNames = new SparseArray<>();

    /**
     * id at or below 0 makes getId return null; type goes to the base filter through setType.
     */
    public PiFilter(int id, int type, String path) {
        super();
        this.id = id;
        this.path = path;
        setType(type);
    }

    public static void setRenderMode(int mode) {
        renderMode = mode;
    }

    /**
     * Keeps references only; the frame and texture must stay valid until the effects have drawn.
     */
    public static void prepareFrame(FrameData frame, int width, int height, int textureId) {
        frameData = frame;
        frameWidth = width;
        frameHeight = height;
        frameTexture = textureId;
    }

    public static void process(FaceDetectResult result, int width, int height, int mode) {
        faces = result;
        frameWidth = width;
        frameHeight = height;
        faceMode = mode;
    }

    /**
     * The screen the effect is drawn for (e.g. "album"), which the engine tunes it to.
     */
    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * A later value for the same name replaces the earlier one.
     */
    public void setParam(String name, float value) {
        values.put(name, value);
    }

    /**
     * Lets setParams(id, percent) set the named parameter.
     */
    public void bindParamId(int paramId, String name) {
        // Binding an id again points it at the new name.
        paramNames.put(paramId, name);
    }

    /**
     * A bound id sets its parameter to value / 100; others are only kept.
     */
    @Override
    public void setParams(int paramId, int value) {
        // The base class sees every id first; only bound ids become parameters, e.g. 75 gives
        // 0.75.
        super.setParams(paramId, value);
        String name = paramNames.get(paramId);
        if (name != null) {
            setParam(name, value / 100f);
        }
    }

    /**
     * The strength of one of the effect's keyed parts (see setKey), as its parameter, percent / 100.
     */
    public void setKeyStrength(String key, int strength) {
        setParam(key, strength / 100f);
    }

    @Override
    public void setStrength(int strength) {
        this.strength = strength;
    }

    @Override
    public String getId() {
        // Ids at or below 0 give no id at all.
        return id > 0 ? String.valueOf(id) : null;
    }
}
