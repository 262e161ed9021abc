package taskapi

interface TaskCompletion {
    fun b(value: Any?)
    fun a(error: Exception)
}

// Resolves with what work returns, or fails with what it throws.
fun TaskCompletion.completeWith(work: () -> Any?) {
    val result = try {
        work()
    } catch (e: Exception) {
        a(e)
        return
    }
    b(result)
}
