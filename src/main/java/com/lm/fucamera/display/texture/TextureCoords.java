package com.lm.fucamera.display.texture;

import com.lm.camerabase.common.Rotation;

/**
 * Texture coordinates for the full-screen quad (-1,-1) (1,-1) (-1,1) (1,1).
 */
public class TextureCoords {
    /**
     * The unrotated coordinates, one (s, t) pair per quad corner.
     */
    public static final float[] TEXTURE_VERTICES = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /**
     * Each table lists s, t pairs in the corner order of TEXTURE_VERTICES, for the image turned a
     * quarter, a half and three quarters.
     */
    private static final float[] ROTATION_90 = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
    private static final float[] ROTATION_180 = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private static final float[] ROTATION_270 = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    /**
     * The coordinates turned by rotation, then flipped: flipHorizontal mirrors s, flipVertical t.
     */
    public static float[] getCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case ROTATION_90:
                base = ROTATION_90;
                break;
            case ROTATION_180:
                base = ROTATION_180;
                break;
            case ROTATION_270:
                base = ROTATION_270;
                break;
            // Any rotation other than 90, 180 and 270 uses the unturned coordinates. A null
            // rotation throws NullPointerException at the switch.
            default:
                base = TEXTURE_VERTICES;
                break;
        }
        // The tables are cloned so the flips never change the shared arrays.
        float[] coords = base.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                // For example, flipHorizontal turns the unrotated (0,1) (1,1) (0,0) (1,0) into
                // (1,1) (0,1) (1,0) (0,0).
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
