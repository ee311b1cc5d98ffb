package com.lemon.faceu.openglfilter.gpuimage.base;

import android.content.res.AssetManager;
import android.graphics.PointF;

import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig;
import com.lemon.faceu.openglfilter.gpuimage.makeup.MaskConfig;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiConfig;
import com.lemon.faceu.openglfilter.gpuimage.scroll.ScrollFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilterConfig;
import com.lemon.faceu.sdk.utils.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an effect folder. Its "params.txt" (or "params") is a JSON object whose "type" names the
 * kind of effect: "color" 1, "group" 2, "style" 3, "effect" 4, "scroll" 5, "blank" 6,
 * "passthrough" 7, "asset" 8, "pi2" 9 (0: none of these). All kinds read "tipText", "intensity"
 * (default 5) and "autoFocus" (default true). Group kinds add "groupKey" and "groups": group key to
 * {trigger type: {"type", "vertex", "fragment", "extra"}}, the shader files being in the folder. An
 * item whose "type" is "ResourceMakeupFilter" or "DynamicResMakeUpFilter" is a makeup filter over
 * the folder (see parseRegionMakeup).
 */
public class FilterLoader {
    private static final String TAG = "FilterLoader";
    /**
     * Order matters: a kind's number is its index plus one, e.g. "style" at index 2 is 3, so a new
     * kind can only go at the end.
     */
    private static final String[] KINDS = {"color", "group", "style", "effect", "scroll", "blank",
            "passthrough", "asset", "pi2"};

    /**
     * The kind of the effect in path (see the class comment), which picks its loader.
     */
    public static int resolveIntensity(String path, long effectId) throws IOException, JSONException {
        // A missing "type" reads as "" and, like any unknown name, gives 0 after logging; missing
        // or invalid params throw.
        String type = readFilterConfig(path).optString("type");
        for (int i = 0; i < KINDS.length; ++i) {
            if (KINDS[i].equals(type)) {
                return i + 1;
            }
        }
        Logger.e(TAG, "effect " + effectId + " has unknown type: " + type);
        return 0;
    }

    public static JSONObject readFilterConfig(String path) throws IOException, JSONException {
        // "params.txt" wins when both exist; if neither does, opening "params" throws
        // FileNotFoundException.
        File params = new File(path, "params.txt");
        if (!params.exists()) {
            params = new File(path, "params");
        }
        return new JSONObject(FileUtils.readAll(new FileInputStream(params), true));
    }

    public static ColorFilterConfig loadBasicFilter(String path) throws IOException, JSONException {
        JSONObject json = readFilterConfig(path);
        // A missing "tipText" gives ""; a missing or non-numeric "intensity" gives 5.
        return new ColorFilterConfig(json.optString("tipText"), json.optInt("intensity", 5));
    }

    public static StyleFilterConfig loadStyleFilter(String path) throws IOException, JSONException {
        JSONObject json = readFilterConfig(path);
        return new StyleFilterConfig(json.optString("tipText"), json.optInt("intensity", 5));
    }

    public static ScrollFilterConfig loadScrollFilter(String path) throws IOException, JSONException {
        JSONObject json = readFilterConfig(path);
        return new ScrollFilterConfig(json.optString("tipText"), json.optInt("intensity", 5));
    }

    public static PiConfig loadPiFilterConfig(String path) throws IOException, JSONException {
        PiConfig config = new PiConfig();
        // "autoFocus" is true unless the params set it to false.
        config.autoFocus = readFilterConfig(path).optBoolean("autoFocus", true);
        return config;
    }

    public static FilterConfig loadEffectConfig(String path) throws IOException, JSONException {
        return loadConfigFile(path, readFilterConfig(path));
    }

    /**
     * Builds a group effect's config from its params, reading the shader files from path.
     */
    public static FilterConfig loadConfigFile(String path, JSONObject json) throws IOException, JSONException {
        FilterConfig config = new FilterConfig(json.optString("tipText"), json.optInt("intensity", 5));
        config.autoFocus = json.optBoolean("autoFocus", true);
        config.groupKey = json.optString("groupKey");
        // Without "groups" the config has no groups.
        JSONObject groups = json.optJSONObject("groups");
        if (groups != null) {
            Iterator<String> keys = groups.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Unlike the opt reads, a group or trigger entry that isn't an object throws
                // JSONException.
                JSONObject group = groups.getJSONObject(key);
                Map<Integer, FilterConfig.Item> items = new LinkedHashMap<>();
                Iterator<String> triggers = group.keys();
                while (triggers.hasNext()) {
                    String trigger = triggers.next();
                    JSONObject itemJson = group.getJSONObject(trigger);
                    FilterConfig.Item item = new FilterConfig.Item();
                    // A makeup item's "type" is text, which optInt reads as 0; the same key is
                    // read again as text below.
                    item.type = itemJson.optInt("type");
                    // An empty or missing shader name gives "" without opening a file.
                    item.vertexSrc = readShader(new File(path), itemJson.optString("vertex"));
                    item.fragmentSrc = readShader(new File(path), itemJson.optString("fragment"));
                    item.extra = itemJson.optString("extra");
                    String kind = itemJson.optString("type");
                    if ("ResourceMakeupFilter".equals(kind)) {
                        item.makeup = parseRegionMakeup(itemJson, new MakeupConfig.FileRegionConfig());
                    } else if ("DynamicResMakeUpFilter".equals(kind)) {
                        item.makeup = parseRegionMakeup(itemJson, new MakeupConfig.RangeRegionConfig());
                    }
                    // Trigger keys must be whole numbers as text, e.g. "0"; any other key throws
                    // NumberFormatException, which is not a JSONException.
                    items.put(Integer.parseInt(trigger), item);
                }
                config.groupMap.put(key, items);
            }
        }
        return config;
    }

    /**
     * An "advancedmakeup" effect's mask, from the "data" of its params: "name" (the sub-folder of
     * path holding the mask's files, may be empty), "maxFaces" (default 1), "frameCount" and
     * "parts". A part names its "vertices" and "indices" files (read by MaskConfig) and its
     * "program": "name", "type", the "vertex" and "fragment" shader files, "textures" [{"name",
     * "path"}] and "uniforms" [{"name", "type", "values": [...]}].
     */
    public static MaskConfig parseMakeupConfig(String path, JSONObject data) throws JSONException {
        MaskConfig config = new MaskConfig();
        config.name = data.optString("name");
        config.maxFaces = data.optInt("maxFaces", 1);
        config.frameCount = data.optInt("frameCount");
        // An empty name leaves the mask's files directly in path.
        File dir = new File(path, config.name);
        JSONArray parts = data.optJSONArray("parts");
        // Without "parts" there are none, so parts is never null inside the loop.
        config.parts = new MaskConfig.MaskPart[parts == null ? 0 : parts.length()];
        for (int i = 0; i < config.parts.length; ++i) {
            JSONObject partJson = parts.getJSONObject(i);
            MaskConfig.MaskPart part = new MaskConfig.MaskPart();
            part.vertices = MaskConfig.readFloatArray(new File(dir, partJson.optString("vertices")).getPath());
            part.indices = MaskConfig.readShortArray(new File(dir, partJson.optString("indices")).getPath());
            // "program" is required, while "textures" and "uniforms" may be absent.
            JSONObject programJson = partJson.getJSONObject("program");
            MaskConfig.ShaderProgram program = new MaskConfig.ShaderProgram();
            program.name = programJson.optString("name");
            program.type = programJson.optString("type");
            program.vertexSource = MaskConfig.readFileText(new File(dir, programJson.optString("vertex")).getPath());
            program.fragmentSource = MaskConfig.readFileText(new File(dir, programJson.optString("fragment")).getPath());
            JSONArray textures = programJson.optJSONArray("textures");
            program.textures = new MaskConfig.FileRef[textures == null ? 0 : textures.length()];
            for (int j = 0; j < program.textures.length; ++j) {
                MaskConfig.FileRef texture = new MaskConfig.FileRef();
                texture.name = textures.getJSONObject(j).optString("name");
                texture.path = new File(dir, textures.getJSONObject(j).optString("path")).getPath();
                program.textures[j] = texture;
            }
            JSONArray uniforms = programJson.optJSONArray("uniforms");
            program.uniforms = new MaskConfig.Uniform[uniforms == null ? 0 : uniforms.length()];
            for (int j = 0; j < program.uniforms.length; ++j) {
                JSONObject uniformJson = uniforms.getJSONObject(j);
                MaskConfig.Uniform uniform = new MaskConfig.Uniform();
                uniform.name = uniformJson.optString("name");
                uniform.type = MaskConfig.parseValueType(uniformJson.optString("type"));
                // "values" is required for every uniform and throws when absent.
                JSONArray values = uniformJson.getJSONArray("values");
                uniform.values = new Object[values.length()];
                for (int k = 0; k < values.length(); ++k) {
                    // INT uniforms get Integer values, the others Float: 0.5 gives 0.5f, while
                    // getInt on 1.7 gives 1.
                    uniform.values[k] = uniform.type == MaskConfig.ValueType.INT
                            ? (Object) values.getInt(k) : (Object) (float) values.getDouble(k);
                }
                program.uniforms[j] = uniform;
            }
            part.program = program;
            config.parts[i] = part;
        }
        return config;
    }

    /**
     * A makeup filter's config from its item: "name" (the frames' name), "maxFaces" (default 1),
     * "indices" (triangles over point ids), "basePoints" (x, y of each template point, at least
     * 47), "warpRules" [[target, anchor, anchorWeight, second, secondWeight]], "enabled" (default
     * true), then "resourceName" (the image file) or "rangeStart" and "rangeEnd" (frame count and
     * ms per frame).
     */
    static MakeupConfig parseRegionMakeup(JSONObject json, MakeupConfig.RegionConfig region) throws JSONException {
        MakeupConfig config = new MakeupConfig();
        config.name = json.optString("name");
        config.maxFaces = json.optInt("maxFaces", 1);
        // "indices" and "basePoints" are required and throw when absent.
        JSONArray indices = json.getJSONArray("indices");
        region.indices = new int[indices.length()];
        for (int i = 0; i < region.indices.length; ++i) {
            region.indices[i] = indices.getInt(i);
        }
        JSONArray points = json.getJSONArray("basePoints");
        // Numbers are taken as x, y pairs; an odd last number is dropped, e.g. 95 numbers give 47
        // points.
        region.basePoints = new PointF[points.length() / 2];
        for (int i = 0; i < region.basePoints.length; ++i) {
            region.basePoints[i] = new PointF((float) points.getDouble(2 * i), (float) points.getDouble(2 * i + 1));
        }
        JSONArray rules = json.optJSONArray("warpRules");
        // Without "warpRules" there are none.
        region.warpRules = new MakeupConfig.WarpRule[rules == null ? 0 : rules.length()];
        for (int i = 0; i < region.warpRules.length; ++i) {
            // Each rule needs at least five entries in this order; fewer throws JSONException.
            JSONArray ruleJson = rules.getJSONArray(i);
            MakeupConfig.WarpRule rule = new MakeupConfig.WarpRule();
            rule.targetIndex = ruleJson.getInt(0);
            rule.anchorIndex = ruleJson.getInt(1);
            rule.anchorWeight = (float) ruleJson.getDouble(2);
            rule.secondIndex = ruleJson.getInt(3);
            rule.secondWeight = (float) ruleJson.getDouble(4);
            region.warpRules[i] = rule;
        }
        region.enabled = json.optBoolean("enabled", true);
        // Any region that isn't a FileRegionConfig is cast to RangeRegionConfig; loadConfigFile
        // passes only these two.
        if (region instanceof MakeupConfig.FileRegionConfig) {
            ((MakeupConfig.FileRegionConfig) region).resourceName = json.optString("resourceName");
        } else {
            ((MakeupConfig.RangeRegionConfig) region).rangeStart = json.optInt("rangeStart");
            ((MakeupConfig.RangeRegionConfig) region).rangeEnd = json.optInt("rangeEnd");
        }
        config.regionConfig = region;
        return config;
    }

    /**
     * A face-reshape effect's settings from the "data" of its params, for a device of the given
     * level. The reshape pass is native, so nothing of them is kept on the Java side.
     */
    public static DistortionConfig loadDistortionConfig(String path, JSONObject data, int deviceLevel) {
        // No argument is read and path is not opened; the result is always a new, empty config.
        return new DistortionConfig();
    }

    /**
     * A filter shipped in the app's assets: path is its asset folder, whose "params" names the
     * "vertex" and "fragment" shader files; without them the image goes through unchanged.
     */
    public static GpuImageFilter loadAssetFilter(String path, AssetManager assets) throws IOException, JSONException {
        // Asset names are joined with "/" rather than through File, as AssetManager paths use
        // forward slashes.
        JSONObject json = new JSONObject(FileUtils.readAll(assets.open(path + "/params"), true));
        String vertex = json.optString("vertex");
        String fragment = json.optString("fragment");
        // Both names are needed; one alone still gives the plain filter, and no shader is read.
        if (vertex.isEmpty() || fragment.isEmpty()) {
            return new GpuImageFilter();
        }
        return new GpuImageFilter(path, FileUtils.readAll(assets.open(path + "/" + vertex), true),
                FileUtils.readAll(assets.open(path + "/" + fragment), true));
    }

    private static String readShader(File dir, String name) throws IOException {
        // An empty name gives "" without opening a file.
        if (name.isEmpty()) {
            return "";
        }
        // A named file that is missing throws FileNotFoundException.
        InputStream in = new FileInputStream(new File(dir, name));
        return FileUtils.readAll(in, true);
    }
}
