/*
 * Data classes, so payloads with equal backend names find the same stored job.
 */
package events

data class EventPayload(val backend: String) {
    fun b() = backend
}

data class Metadata(val value: String)
