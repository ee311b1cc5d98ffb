/*
 * Stand-in for the Android support library's RenderScript (android.support.v8.renderscript, which
 * needs the native librsjni/libRSSupport, not served here). Only what YuvConverter uses; the NV21 to
 * RGBA conversion runs in plain Java.
 */
package android.support.v8.renderscript;

/**
 * The kind of one cell of an Allocation; here only its size in bytes.
 */
public class Element {
    final int bytesPerCell;

    Element(int bytesPerCell) {
        this.bytesPerCell = bytesPerCell;
    }

    public static Element RGBA_8888(RenderScript rs) {
        return new Element(4);
    }

    public static Element U8(RenderScript rs) {
        return new Element(1);
    }
}
