// What a caller writes: builds the library's classes, runs kinds 2 and 16 and prints what came of each.
import app.dispatch.DispatchTask
import encoding.Encoder
import events.EventPayload
import events.Metadata
import executors.ExecutorWrapper
import gate.Gate
import priority.Priority
import scheduling.Dispatcher

/**
 * Kind 2 runs the second slot when the gate's j_2 is true and the third slot otherwise, so the
 * loop prints the open line first and the closed line second.
 */
fun main() {
    for (open in listOf(true, false)) {
        val second = Runnable { println("kind 2, gate open: ran the second slot") }
        val third = Runnable { println("kind 2, gate closed: ran the third slot") }
        DispatchTask(Gate(open) {}, second, third, 2).run()
    }
    // This executor runs each task inline, so a scheduled job is already in jobs when run returns.
    val dispatcher = Dispatcher(ExecutorWrapper { it.run() })
    dispatcher.c.registered["files"] = Encoder { it.value.toByteArray() }
    for (name in listOf("files", "radio")) {
        DispatchTask(dispatcher, EventPayload(name), Priority(1), Metadata("saved $name")).run()
        // 'radio' has no registered encoder, so nothing is stored for it and the line prints job =
        // null.
        val job = dispatcher.jobs[EventPayload(name)]?.let { String(it) }
        println("kind 16, backend '$name': stored job = $job")
    }
}
