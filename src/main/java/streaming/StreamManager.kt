/*
 * SinkHolder pairs an event channel with its current sink; StreamManager's e closes its source.
 */
package streaming

import io.flutter.plugin.common.EventChannel

class SinkHolder(val a: EventChannel, var b: EventChannel.EventSink?)

class StreamManager(val b: SinkHolder, private val source: AutoCloseable) {
    fun e() = source.close()
}
