package com.lemon.faceu.openglfilter.gpuimage.res;

import android.util.Pair;

import java.io.File;

/**
 * Finds an animation's merged frames in a folder: a data file "NAME.merge" holding every frame's
 * image bytes one after another, and its index "NAME.index" (see ResMergeReader).
 */
public class ResPairUtil {
    static final String DATA_SUFFIX = ".merge";
    static final String INDEX_SUFFIX = ".index";

    /**
     * The file names (data, index) of the first merged pair in dir, or null if it has none.
     */
    public static Pair<String, String> findMergeRes(String dir) {
        // list gives null when dir is not a directory or cannot be read.
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        // list order is not sorted, so with several pairs which one is "first" is not fixed.
        for (String name : names) {
            if (name.endsWith(DATA_SUFFIX)) {
                // Example: "a.merge" needs "a.index" beside it; the pair holds names, to be joined
                // with dir.
                String index = name.substring(0, name.length() - DATA_SUFFIX.length()) + INDEX_SUFFIX;
                if (new File(dir, index).isFile()) {
                    return new Pair<>(name, index);
                }
            }
        }
        return null;
    }
}
