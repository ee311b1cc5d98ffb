/*
 * Stand-in for the Android support library's RenderScript (android.support.v8.renderscript, which
 * needs the native librsjni/libRSSupport, not served here). Only what YuvConverter uses; the NV21 to
 * RGBA conversion runs in plain Java.
 */
package android.support.v8.renderscript;

/**
 * Memory of a given Type, held here as a byte array.
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;
    public static final int USAGE_SHARED = 0x0080;

    final Type type;
    byte[] data;

    Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.getCount() * type.element.bytesPerCell];
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    /** Fills the allocation from d, which must hold at least as many bytes. */
    public void copyFrom(byte[] d) {
        System.arraycopy(d, 0, data, 0, data.length);
    }

    /** Copies the allocation into d, which must have room for it. */
    public void copyTo(byte[] d) {
        System.arraycopy(data, 0, d, 0, data.length);
    }

    public void destroy() {
        data = null;
    }
}
