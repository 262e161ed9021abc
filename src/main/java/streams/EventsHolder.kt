/*
 * Maps names to stream managers, alongside a SinkHolder for the channel.
 */
package streams

import streaming.SinkHolder
import streaming.StreamManager

class EventsHolder(val c: SinkHolder) {
    val g = HashMap<String, StreamManager>()
}
