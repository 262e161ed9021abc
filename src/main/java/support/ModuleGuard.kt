package support

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

object ModuleGuard {
    // Waits for the answer and throws its failure.
    fun a(answer: Future<*>): Any? = try {
        answer.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }
}
