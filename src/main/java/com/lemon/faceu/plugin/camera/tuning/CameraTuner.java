package com.lemon.faceu.plugin.camera.tuning;

import com.lm.fucamera.config.CameraParameters;
import com.lm.fucamera.controller.CameraController;

/**
 * Re-tunes an open camera after its capture options changed: the picture size becomes the largest
 * supported one with the preview's aspect ratio whose long side is at most the given resolution.
 * Nothing changes without a controller, or when no size fits.
 */
public class CameraTuner {

    public static void apply(CameraController controller, int maxResolution) {
        if (controller == null) {
            return;
        }
        String sizes = controller.getParameter("picture-size-values");
        int[] preview = parseSize(controller.getParameter("preview-size"));
        if (sizes == null || preview == null) {
            return;
        }
        // Example: preview 1280x720 gives 1.778. 1920x1080 matches and is kept under a limit of
        // 1920; 4000x3000 (1.333) does not match.
        float ratio = (float) preview[0] / preview[1];
        int[] best = null;
        for (String value : sizes.split(",")) {
            int[] size = parseSize(value);
            // Ratios within 0.01 count as equal, so 1920x1088 (1.765) is rejected but 854x480
            // (1.779) passes.
            if (size != null && Math.abs((float) size[0] / size[1] - ratio) < 0.01f
                    && Math.max(size[0], size[1]) <= maxResolution
                    && (best == null || size[0] * size[1] > best[0] * best[1])) {
                best = size;
            }
        }
        if (best != null) {
            controller.applyParameters(new CameraParameters().set("picture-size", best[0] + "x" + best[1]), null);
        }
    }

    /**
     * "1920x1080" as {1920, 1080}; null when it is not a size.
     */
    private static int[] parseSize(String value) {
        if (value == null) {
            return null;
        }
        // Only a single lower-case x splits the two numbers, and only blanks around the whole
        // value are trimmed.
        String[] parts = value.trim().split("x");
        try {
            return parts.length == 2 ? new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
