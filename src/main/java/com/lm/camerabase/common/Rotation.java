package com.lm.camerabase.common;

/**
 * A clockwise rotation by a right angle.
 */
public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }

    /**
     * Degrees are taken modulo 360, so 360 is NORMAL and -90 is ROTATION_270; anything that is not
     * a right angle throws.
     */
    public static Rotation fromDegrees(int degrees) {
        // Java's % keeps the sign, so 360 is added before the second modulo: -90 gives -90, then
        // 270, then 270; 450 gives 90.
        int normalized = (degrees % 360 + 360) % 360;
        for (Rotation rotation : values()) {
            if (rotation.degrees == normalized) {
                return rotation;
            }
        }
        throw new IllegalArgumentException("not a right angle: " + degrees);
    }
}
