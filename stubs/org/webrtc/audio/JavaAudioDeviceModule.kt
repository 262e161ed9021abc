// Stand-in for WebRTC's audio device module, a device: it only tracks whether it records.
package org.webrtc.audio

open class JavaAudioDeviceModule {
    var recording = true

    open fun requestStopRecording() {
        recording = false
    }
}
