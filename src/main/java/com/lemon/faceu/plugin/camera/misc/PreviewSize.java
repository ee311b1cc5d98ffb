package com.lemon.faceu.plugin.camera.misc;

/**
 * Camera preview sizes, in the sensor's landscape orientation, with the rotation that shows them
 * upright on a portrait screen. Full screen is 16:9, wide screen 4:3.
 */
public enum PreviewSize {
    /**
     * Width and height are landscape. With rotation 90, a 1280x720 preview shows 720 wide by 1280
     * tall.
     */
    FullScreen(1280, 720, 90),
    HD_FullScreen(1920, 1080, 90),
    WideScreen(640, 480, 90),
    HD_WideScreen(1280, 960, 90);

    private final int width;
    private final int height;
    private final int rotation;

    PreviewSize(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
