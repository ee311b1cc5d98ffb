package com.lemon.faceu.openglfilter.gpuimage.texture;

import com.lm.camerabase.common.Rotation;

/**
 * Texture coordinates for the four corners of VertexData.CUBE_VERTICES (bottom-left,
 * bottom-right, top-left, top-right), with the image's top row at v = 0.
 */
public class TextureCoords {
    private static final float[] NORMAL = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /**
     * The coordinates that show the image turned by rotation (clockwise), then mirrored
     * left-right and/or top-bottom.
     */
    public static float[] create(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case ROTATION_90:
                base = ROTATED_90;
                break;
            case ROTATION_180:
                base = ROTATED_180;
                break;
            case ROTATION_270:
                base = ROTATED_270;
                break;
            default:
                base = NORMAL;
                break;
        }
        float[] coords = base.clone();
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            boolean swap = flipHorizontal;
            flipHorizontal = flipVertical;
            flipVertical = swap;
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
