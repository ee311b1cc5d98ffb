package com.lemon.faceu.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs named background tasks on a shared pool; an IDLE task runs at the lowest thread priority.
 */
public class TaskExecutor {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task, String name) {
        execute(task, name, TaskPriority.NORMAL);
    }

    public static void execute(final Runnable task, final String name, final TaskPriority priority) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                // Pool threads are reused, so name and priority are set on every run; a reused
                // thread keeps the previous task's values until then.
                thread.setName(name);
                thread.setPriority(priority == TaskPriority.IDLE ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY);
                task.run();
            }
        });
    }
}
