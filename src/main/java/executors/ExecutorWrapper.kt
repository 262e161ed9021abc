/*
 * Forwards each task to the wrapped Executor, which chooses the thread that runs it.
 */
package executors

import java.util.concurrent.Executor

class ExecutorWrapper(private val executor: Executor) {
    fun h(task: Runnable) = executor.execute(task)
}
