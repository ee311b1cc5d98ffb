package com.lemon.faceu.plugin.camera.stats;

import com.lm.camerabase.event.CameraEvent;
import com.lm.camerabase.event.CameraEventListener;
import com.lm.camerabase.event.Event;

/**
 * Puts the figures of each finished face detection (camera event 29: face count, frame copy ms,
 * detect ms) into CameraStats.
 */
public class CameraStatsListener implements CameraEventListener {

    @Override
    public boolean handle(CameraEvent cameraEvent) {
        if (cameraEvent instanceof Event && ((Event) cameraEvent).type == 29) {
            // Needs at least three entries, and the ints are stored as longs.
            int[] args = ((Event) cameraEvent).args;
            CameraStats stats = CameraStats.getInstance();
            stats.put("face_count", args[0]);
            stats.put("detect_copy_time", args[1]);
            stats.put("detect_time", args[2]);
        }
        // Returns false for every event, so this listener never claims one.
        return false;
    }
}
