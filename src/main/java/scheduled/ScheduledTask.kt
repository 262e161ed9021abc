/*
 * Stores the job under its payload in the dispatcher's jobs, replacing any earlier job for that
 * payload.
 */
package scheduled

import events.EventPayload
import scheduling.Dispatcher

class ScheduledTask(
    val dispatcher: Dispatcher,
    val payload: EventPayload,
    val job: ByteArray,
    val kind: Int
) : Runnable {
    override fun run() {
        dispatcher.jobs[payload] = job
    }
}
