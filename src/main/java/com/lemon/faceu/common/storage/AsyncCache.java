package com.lemon.faceu.common.storage;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Write-behind cache: put updates the in-memory values at once and queues the write; flush hands
 * the queued writes, in order, to the callback on the given looper. A null value queues a delete.
 * The first write queued after a flush also posts a flush, so a value reaches the callback soon
 * after it is set; once the queue holds maxPending writes, put starts a flush without waiting.
 */
public class AsyncCache<K, V> {

    /**
     * Runs on the cache's looper: preWrite once per flush, write for each queued operation,
     * postWrite at the end even when a write throws.
     */
    public interface CacheWriteCallback<K, V> {
        boolean preWrite();

        void write(AsyncCache<K, V> cache, CacheOperation<K, V> op);

        void postWrite();
    }

    public static class CacheOperation<K, V> {
        /** 1 insert or update, 2 delete. */
        public int type;
        public K key;
        public V values;

        CacheOperation(int type, K key, V values) {
            this.type = type;
            this.key = key;
            this.values = values;
        }
    }

    final CacheWriteCallback<K, V> callback;
    final Handler handler;
    final int maxPending;
    /**
     * Readers see a put's value at once, before the write has reached the callback.
     */
    final Map<K, V> values = new HashMap<>();
    List<CacheOperation<K, V>> pending = new ArrayList<>();

    public AsyncCache(CacheWriteCallback<K, V> callback, Looper looper, int maxPending) {
        this.callback = callback;
        this.handler = new Handler(looper);
        this.maxPending = maxPending;
    }

    public V get(K key) {
        synchronized (this) {
            return values.get(key);
        }
    }

    public void put(K key, V value) {
        boolean full;
        synchronized (this) {
            // The first write since the last flush posts a flush. That flush runs on the looper
            // after this lock is released, so it also takes this write and any later ones.
            if (pending.isEmpty()) {
                flush(false);
            }
            if (value == null) {
                values.remove(key);
                // The delete operation carries null values. Type 2 tells the callback to remove
                // key.
                pending.add(new CacheOperation<K, V>(2, key, null));
            } else {
                values.put(key, value);
                pending.add(new CacheOperation<K, V>(1, key, value));
            }
            full = pending.size() >= maxPending;
        }
        // Started outside the lock. flush(false) only posts, so put never waits for writing.
        if (full) {
            flush(false);
        }
    }

    /**
     * Writes the queued operations on the looper. With wait true the call returns only after
     * they are written; called on the looper itself it writes them directly.
     */
    public void flush(boolean wait) {
        // Waiting on the looper's own thread would deadlock, because the posted flush can't run
        // until this call returns.
        if (wait && Looper.myLooper() == handler.getLooper()) {
            writePending();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        // post fails once the looper has quit. Then nothing is written and the call doesn't wait.
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                writePending();
                done.countDown();
            }
        });
        if (wait && posted) {
            try {
                done.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The writes may still be pending when flush
                // returns.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Takes the queue only on the looper, so batches are written in the order they were queued.
     */
    void writePending() {
        List<CacheOperation<K, V>> ops;
        synchronized (this) {
            // Several flushes may be posted. The later ones find the queue empty and skip the
            // callback entirely.
            if (pending.isEmpty()) {
                return;
            }
            // Swapping the list lets put keep queuing while this batch is written outside the
            // lock.
            ops = pending;
            pending = new ArrayList<>();
        }
        writeAll(ops);
    }

    void writeAll(List<CacheOperation<K, V>> ops) {
        try {
            callback.preWrite();
            for (CacheOperation<K, V> op : ops) {
                callback.write(this, op);
            }
        } catch (Exception e) {
            Logger.e("AsyncCache", "write failed, " + e.getMessage());
        } finally {
            callback.postWrite();
        }
    }
}
