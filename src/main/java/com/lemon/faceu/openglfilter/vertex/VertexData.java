package com.lemon.faceu.openglfilter.vertex;

/**
 * The full-frame quad in clip space, as a triangle strip of x,y pairs: bottom-left,
 * bottom-right, top-left, top-right.
 */
public class VertexData {
    /**
     * Four vertices as a triangle strip make the two triangles of the quad; corner order matches
     * TextureCoords.
     */
    public static final float[] CUBE_VERTICES = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };
}
