/*
 * Stand-in for the Android support library's RenderScript (android.support.v8.renderscript, which
 * needs the native librsjni/libRSSupport, not served here). Only what YuvConverter uses; the NV21 to
 * RGBA conversion runs in plain Java.
 */
package android.support.v8.renderscript;

/**
 * Shape of an Allocation: element, X and Y size, and an optional YUV format.
 */
public class Type {
    final Element element;
    final int x;
    final int y;
    final int yuvFormat;

    Type(Element element, int x, int y, int yuvFormat) {
        this.element = element;
        this.x = x;
        this.y = y;
        this.yuvFormat = yuvFormat;
    }

    /** Number of cells: X times Y, a missing Y counting as 1. */
    int getCount() {
        return x * Math.max(y, 1);
    }

    public static class Builder {
        private final Element element;
        private int x;
        private int y;
        private int yuvFormat;

        public Builder(RenderScript rs, Element e) {
            element = e;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Builder setYuvFormat(int yuvFormat) {
            this.yuvFormat = yuvFormat;
            return this;
        }

        public Type create() {
            return new Type(element, x, y, yuvFormat);
        }
    }
}
