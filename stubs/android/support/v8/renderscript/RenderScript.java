/*
 * Stand-in for the Android support library's RenderScript (android.support.v8.renderscript, which
 * needs the native librsjni/libRSSupport, not served here). Only what YuvConverter and
 * RenderScriptManager use; the NV21 to RGBA conversion runs in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * The RenderScript context; this stand-in keeps no state.
 */
public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
