/*
 * Plugin entry point: its init logs the load and creates the shared RenderScriptManager instance
 * without initialising it.
 */
package com.lemon.faceu.plugin.camera;

import com.lemon.faceu.sdk.plugin.IPlugin;
import com.lemon.faceu.sdk.utils.Logger;

public class Plugin implements IPlugin {
    @Override
    public void init() {
        Logger.d("PluginManager", "camera plugin loaded");
        RenderScriptManager.getInstance();
    }
}
