package com.lemon.app.util

import com.lemon.faceu.sdk.task.TaskExecutor

/**
 * Runs the task on the app's background pool and returns at once.
 */
fun runAsyncTask(task: () -> Unit) {
    // Every task runs under the same name, "async_task".
    TaskExecutor.execute(Runnable { task() }, "async_task")
}
