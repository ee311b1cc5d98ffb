package com.lm.fucamera.display;

import java.util.concurrent.CountDownLatch;

/**
 * The detection of a captured picture's bitmap, started by provider: the latch opens when it
 * finishes, and the faces are then read from provider (detectFaces).
 */
public class BitmapDetectHolder implements DetectResultHolder {
    final ImageProvider provider;
    final CountDownLatch latch;

    public BitmapDetectHolder(ImageProvider provider, CountDownLatch latch) {
        this.provider = provider;
        this.latch = latch;
    }

    @Override
    public void notifyDetectFinish() {
        // Counts the latch down by one; with a count of one, this releases waiters to read the
        // faces from provider.
        latch.countDown();
    }
}
