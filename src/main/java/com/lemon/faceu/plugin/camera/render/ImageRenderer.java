package com.lemon.faceu.plugin.camera.render;

/**
 * The gallery's name for a renderer driven through CameraController (GLImageRenderer).
 */
public interface ImageRenderer extends CameraController {
}
