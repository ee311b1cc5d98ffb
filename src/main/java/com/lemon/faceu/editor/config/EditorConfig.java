package com.lemon.faceu.editor.config;

import android.support.v4.util.Pair;

/**
 * The effect open in the sticker-config editor: its folder and its parsed config (a FilterConfig
 * or an EffectConfig). The camera draws it in place of effect 0 while the
 * "pref_show_sticker_config" debug setting is on.
 */
public class EditorConfig {
    static String path;
    static Object config;

    /**
     * The editor's effect as (folder, config), or null while the editor has none.
     */
    public static Pair<String, Object> getEditorFilter() {
        // Both must be set; a folder without its parsed config, or the reverse, counts as no
        // effect.
        if (path == null || config == null) {
            return null;
        }
        // A new pair on each call.
        return new Pair<>(path, config);
    }
}
