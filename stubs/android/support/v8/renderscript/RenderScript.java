/*
 * Stand-in for the Android support library's RenderScript (android.support.v8.renderscript, which
 * needs the native librsjni/libRSSupport, not served here). Only what YuvConverter uses; the NV21 to
 * RGBA conversion runs in plain Java.
 */
package android.support.v8.renderscript;

/**
 * The RenderScript context; this stand-in keeps no state.
 */
public class RenderScript {
}
