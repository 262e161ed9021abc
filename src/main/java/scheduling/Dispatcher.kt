package scheduling

import encoding.Encoder
import events.EventPayload
import executors.ExecutorWrapper
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger

class Dispatcher(val e: ExecutorWrapper) {
    val c = Backends()

    // The encoded job stored for each scheduled payload.
    val jobs = ConcurrentHashMap<EventPayload, ByteArray>()

    companion object {
        val f: Logger = Logger.getLogger(Dispatcher::class.java.name)
    }
}

// Transport backends by name.
class Backends {
    val registered = ConcurrentHashMap<String, Encoder>()

    fun a(name: String) = registered[name]
}
