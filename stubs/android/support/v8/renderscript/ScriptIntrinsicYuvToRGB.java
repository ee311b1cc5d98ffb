/*
 * Stand-in for the Android support library's RenderScript (android.support.v8.renderscript, which
 * needs the native librsjni/libRSSupport, not served here). Only what YuvConverter uses; the NV21 to
 * RGBA conversion runs in plain Java.
 */
package android.support.v8.renderscript;

/**
 * Converts an NV21 buffer (Y plane, then interleaved V/U at half resolution) to RGBA bytes, with
 * the intrinsic's video-range BT.601 integer formula.
 */
public class ScriptIntrinsicYuvToRGB {
    private Allocation input;

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element e) {
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    /** Writes every pixel of aout, whose X and Y give the image size. */
    public void forEach(Allocation aout) {
        byte[] yuv = input.data;
        byte[] rgba = aout.data;
        int width = aout.type.x;
        int height = aout.type.y;
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = (yuv[row * width + col] & 0xff) - 16;
                int uvIndex = uvRow + (col & ~1);
                int v = (yuv[uvIndex] & 0xff) - 128;
                int u = (yuv[uvIndex + 1] & 0xff) - 128;
                int out = (row * width + col) * 4;
                rgba[out] = clamp((y * 298 + v * 409 + 128) >> 8);
                rgba[out + 1] = clamp((y * 298 - u * 100 - v * 208 + 128) >> 8);
                rgba[out + 2] = clamp((y * 298 + u * 516 + 128) >> 8);
                rgba[out + 3] = (byte) 255;
            }
        }
    }

    private static byte clamp(int value) {
        return (byte) (value < 0 ? 0 : (value > 255 ? 255 : value));
    }
}
