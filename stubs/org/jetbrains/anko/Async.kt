// Stand-in for anko-commons' org.jetbrains.anko.doAsync (Anko is not served): runs the task on a
// background thread and returns its Future.
package org.jetbrains.anko

import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/**
 * Unlike Anko, there is no exceptionHandler, and an exception thrown by task stays inside the
 * returned Future.
 */
fun <T> T.doAsync(task: () -> Unit): Future<Unit> = executor.submit<Unit> { task() }
