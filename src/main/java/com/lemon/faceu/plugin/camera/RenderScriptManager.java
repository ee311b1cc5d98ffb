/*
 * Holds one process-wide RenderScript context through a lazily created singleton. The context is
 * only made when init runs. Until then getRenderScript returns null and isAvailable returns false.
 */
package com.lemon.faceu.plugin.camera;

import android.support.v8.renderscript.RenderScript;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

public class RenderScriptManager {

    private static RenderScriptManager instance = null;
    private RenderScript renderScript;
    private boolean available;

    public static RenderScriptManager getInstance() {
        if (instance == null) {
            instance = new RenderScriptManager();
        }
        return instance;
    }

    /**
     * Any exception from RenderScript.create is caught and leaves available false, so callers
     * should check isAvailable before using getRenderScript.
     */
    public void init() {
        try {
            renderScript = RenderScript.create(AppContainer.getInstance().getContext());
            available = true;
            Logger.i("RenderScriptManager", "can use renderscript");
        } catch (Exception e) {
            available = false;
            Logger.i("RenderScriptManager", "can't use renderscript");
        }
    }

    public RenderScript getRenderScript() {
        return this.renderScript;
    }

    public boolean isAvailable() {
        return this.available;
    }
}
