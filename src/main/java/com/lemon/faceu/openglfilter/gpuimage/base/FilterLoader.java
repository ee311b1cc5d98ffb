package com.lemon.faceu.openglfilter.gpuimage.base;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.color.ColorFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiConfig;
import com.lemon.faceu.openglfilter.gpuimage.scroll.ScrollFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilterConfig;
import com.lemon.faceu.sdk.utils.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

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
 * {trigger type: {"type", "vertex", "fragment", "extra"}}, the shader files being in the folder.
 */
public class FilterLoader {
    private static final String TAG = "FilterLoader";
    private static final String[] KINDS = {"color", "group", "style", "effect", "scroll", "blank",
            "passthrough", "asset", "pi2"};

    /**
     * The kind of the effect in path (see the class comment), which picks its loader.
     */
    public static int resolveIntensity(String path, long effectId) throws IOException, JSONException {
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
        File params = new File(path, "params.txt");
        if (!params.exists()) {
            params = new File(path, "params");
        }
        return new JSONObject(FileUtils.readAll(new FileInputStream(params), true));
    }

    public static ColorFilterConfig loadBasicFilter(String path) throws IOException, JSONException {
        JSONObject json = readFilterConfig(path);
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
        JSONObject groups = json.optJSONObject("groups");
        if (groups != null) {
            Iterator<String> keys = groups.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject group = groups.getJSONObject(key);
                Map<Integer, FilterConfig.Item> items = new LinkedHashMap<>();
                Iterator<String> triggers = group.keys();
                while (triggers.hasNext()) {
                    String trigger = triggers.next();
                    JSONObject itemJson = group.getJSONObject(trigger);
                    FilterConfig.Item item = new FilterConfig.Item();
                    item.type = itemJson.optInt("type");
                    item.vertexSrc = readShader(new File(path), itemJson.optString("vertex"));
                    item.fragmentSrc = readShader(new File(path), itemJson.optString("fragment"));
                    item.extra = itemJson.optString("extra");
                    items.put(Integer.parseInt(trigger), item);
                }
                config.groupMap.put(key, items);
            }
        }
        return config;
    }

    /**
     * A filter shipped in the app's assets: path is its asset folder, whose "params" names the
     * "vertex" and "fragment" shader files; without them the image goes through unchanged.
     */
    public static GpuImageFilter loadAssetFilter(String path, AssetManager assets) throws IOException, JSONException {
        JSONObject json = new JSONObject(FileUtils.readAll(assets.open(path + "/params"), true));
        String vertex = json.optString("vertex");
        String fragment = json.optString("fragment");
        if (vertex.isEmpty() || fragment.isEmpty()) {
            return new GpuImageFilter();
        }
        return new GpuImageFilter(path, FileUtils.readAll(assets.open(path + "/" + vertex), true),
                FileUtils.readAll(assets.open(path + "/" + fragment), true));
    }

    private static String readShader(File dir, String name) throws IOException {
        if (name.isEmpty()) {
            return "";
        }
        InputStream in = new FileInputStream(new File(dir, name));
        return FileUtils.readAll(in, true);
    }
}
