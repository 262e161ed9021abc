package taskapi

interface TaskCompletion {
    fun b(value: Any?)
    fun a(error: Exception)
}
