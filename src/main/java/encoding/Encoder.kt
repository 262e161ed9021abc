package encoding

import events.Metadata

// A transport backend's encoding of what it sends.
fun interface Encoder {
    fun a(metadata: Metadata): ByteArray
}
