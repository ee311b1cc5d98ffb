package com.lemon.faceu.common.buffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reuses array-backed byte buffers: obtain hands out a kept buffer that is large enough or a new
 * one, release keeps a buffer for later, up to maxCount of them. Safe across threads.
 */
public class BufferPool {
    private final int maxCount;
    private final List<ByteBuffer> buffers = new ArrayList<>();

    public BufferPool(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * A cleared buffer of at least size bytes: the smallest kept one that fits, else a new one.
     */
    public synchronized ByteBuffer obtain(int size) {
        int best = -1;
        for (int i = 0; i < buffers.size(); ++i) {
            int capacity = buffers.get(i).capacity();
            // This picks the best fit. With kept capacities 4096 and 1024, obtain(1000) takes the
            // 1024 one.
            if (capacity >= size && (best < 0 || capacity < buffers.get(best).capacity())) {
                best = i;
            }
        }
        if (best < 0) {
            // When nothing kept fits, a new buffer of exactly size is allocated. The pool keeps no
            // record of it until it is released.
            return ByteBuffer.allocate(size);
        }
        ByteBuffer buffer = buffers.remove(best);
        // clear resets only position and limit. The old bytes stay in the buffer.
        buffer.clear();
        return buffer;
    }

    /**
     * Keeps buffer for a later obtain; with maxCount kept it is dropped instead.
     */
    public synchronized void release(ByteBuffer buffer) {
        // A null buffer is ignored. With maxCount 0, nothing is ever kept.
        if (buffer == null || buffers.size() >= maxCount) {
            return;
        }
        // The identity check stops one buffer from being kept twice and then handed to two
        // callers.
        for (ByteBuffer kept : buffers) {
            if (kept == buffer) {
                return;
            }
        }
        buffers.add(buffer);
    }

    /**
     * How many buffers are kept.
     */
    public synchronized int size() {
        return buffers.size();
    }

    /**
     * Drops every kept buffer.
     */
    public synchronized void trim() {
        buffers.clear();
    }
}
